package crash.report;

import java.io.File;
import java.io.FileNotFoundException;

final class ReportFiles {
    private ReportFiles() {
    }

    interface Reader {
        String readFile(File file) throws FileNotFoundException;
    }
}
