package crash.report;

/**
 * What a crash report keeps of a throwable: its class name, message, frames and cause chain.
 */
final class ExceptionInfo {
    final String name;
    final String reason;
    final StackTraceElement[] frames;
    final ExceptionInfo cause;

    ExceptionInfo(Throwable throwable) {
        this.name = throwable.getClass().getName();
        this.reason = throwable.getLocalizedMessage();
        this.frames = throwable.getStackTrace();
        this.cause = throwable.getCause() == null ? null : new ExceptionInfo(throwable.getCause());
    }
}
