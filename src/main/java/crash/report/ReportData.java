package crash.report;

import java.io.InputStream;

/**
 * A report's bytes and names, handed in by the code that sends reports.
 */
interface ReportData {
    String getFileName();

    InputStream getStream();

    String[] getFiles();
}
