/*
 * Reads a whole file into a String for ReportFiles.Reader, through a buffered stream that is
 * closed quietly in finally whether reading succeeds or throws. A missing file surfaces as
 * FileNotFoundException from the FileInputStream constructor.
 */
package crash.report;

import d4.IoUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

class FileContentReader implements ReportFiles.Reader {
    FileContentReader() {
    }

    @Override
    public String readFile(File file) throws FileNotFoundException {
        return readContents(file.getPath());
    }

    private static String readContents(String path) throws FileNotFoundException {
        BufferedInputStream stream = null;
        try {
            stream = new BufferedInputStream(new FileInputStream(path));
            return IoUtils.readString(stream);
        } finally {
            IoUtils.closeQuietly(stream);
        }
    }
}
