package h4;

import java.io.InputStream;

/**
 * A crash report as a named stream of bytes, with the files it came from.
 */
public interface CrashReportSource {
    String getFileName();

    InputStream getStream();

    String[] getFiles();

    /**
     * The length in bytes, or -1 when it is not known.
     */
    long getLength();
}
