/*
 * Pairs an identifier string with a CrashReport in two final fields.
 */
package crash.report;

class ReportWithId {
    public final String id;
    public final CrashReport report;

    public ReportWithId(String id, CrashReport report) {
        this.id = id;
        this.report = report;
    }
}
