/*
 * Uncaught-exception handler that passes each crash, with the settings provider and reportAll
 * flag, to an ExceptionListener. It then always chains to the default handler given at
 * construction. An AtomicBoolean marks the window in which this runs, so other code can query it
 * through isHandlingException.
 */
package crash.report;

import b4.LogProvider;
import j4.SettingsData;

import java.util.concurrent.atomic.AtomicBoolean;

class CrashUncaughtHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final ExceptionListener exceptionListener;
    private final AtomicBoolean handlingException;
    private final boolean reportAll;
    private final SettingsProvider settingsProvider;

    interface ExceptionListener {
        void handleException(SettingsProvider settingsProvider, Thread thread, Throwable ex, boolean reportAll);
    }

    interface SettingsProvider {
        SettingsData getSettings();
    }

    public CrashUncaughtHandler(ExceptionListener exceptionListener, SettingsProvider settingsProvider, boolean reportAll, Thread.UncaughtExceptionHandler defaultHandler) {
        this.exceptionListener = exceptionListener;
        this.settingsProvider = settingsProvider;
        this.reportAll = reportAll;
        this.defaultHandler = defaultHandler;
        this.handlingException = new AtomicBoolean(false);
    }

    boolean isHandlingException() {
        return this.handlingException.get();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Set before the listener runs and cleared only after the default handler returns, so the
        // flag spans the whole chain.
        this.handlingException.set(true);
        try {
            this.exceptionListener.handleException(this.settingsProvider, thread, ex, this.reportAll);
        } catch (Exception e) {
            LogProvider.getLogger().error("CrashlyticsCore", "An error occurred in the uncaught exception handler", e);
        } finally {
            LogProvider.getLogger().info("CrashlyticsCore", "Crashlytics completed exception processing. Invoking default exception handler.");
            this.defaultHandler.uncaughtException(thread, ex);
            this.handlingException.set(false);
        }
    }
}
