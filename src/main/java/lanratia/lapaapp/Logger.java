package lanratia.lapaapp;

/**
 * Logging sink with info and error levels, each optionally carrying a throwable.
 */
public interface Logger {
    /** The app's root logger. */
    AppLogger ROOT = AppLogger.logger;

    void logInfo(String message);
    void logInfoWithThrowable(String message, Throwable throwable);
    void logError(String message);
    void logErrorWithThrowable(String message, Throwable throwable);

    /** A logger with its own tag, under the name the location code uses. */
    static AppLogger tag(String tag) {
        return AppLogger.forTag(tag);
    }
}
