package crash.report;

import java.io.File;
import java.util.Map;

interface CrashReport {
    ReportType getReportType();

    Map<String, String> getCustomAttributes();

    File[] getFiles();

    String getFileName();

    String getIdentifier();

    void remove();

    File getFile();
}
