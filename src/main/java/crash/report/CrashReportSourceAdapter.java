/*
 * Adapts a ReportData to CrashReportSource by forwarding its name, stream and file list. The
 * length is always reported as -1 rather than measured.
 */
package crash.report;

import h4.CrashReportSource;

import java.io.InputStream;

class CrashReportSourceAdapter implements CrashReportSource {
    private final ReportData reportData;

    public CrashReportSourceAdapter(ReportData reportData) {
        this.reportData = reportData;
    }

    @Override
    public String getFileName() {
        return this.reportData.getFileName();
    }

    @Override
    public InputStream getStream() {
        return this.reportData.getStream();
    }

    @Override
    public String[] getFiles() {
        return this.reportData.getFiles();
    }

    @Override
    public long getLength() {
        return -1L;
    }
}
