package crash.report;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The log file whose text goes with the next crash event.
 */
class LogSource {
    private final File file;

    LogSource(File file) {
        this.file = file;
    }

    /**
     * The log's bytes, or null when there is no log.
     */
    ByteString getLogBytes() {
        if (file.length() == 0) {
            return null;
        }
        try {
            return ByteString.fromString(new FileContentReader().readFile(file));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    void clear() {
        file.delete();
    }
}
