package b4;

import android.util.Log;

/**
 * Hands out the crash reporter's logger, which writes to Android's log.
 */
public final class LogProvider {
    private static final Logger LOGGER = new Logger();

    private LogProvider() {
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    public static final class Logger {
        public void info(String tag, String message) {
            Log.i(tag, message);
        }

        public void error(String tag, String message, Throwable error) {
            Log.e(tag, message, error);
        }
    }
}
