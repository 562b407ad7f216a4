package crash.report;

enum ReportType {
    JAVA
}
