/*
 * Static logging front that sends every call to one replaceable Logger, which starts as
 * AppLogger.logger; debug messages go to logInfo and warnings to logErrorWithThrowable.
 */
package lanratia.lapaapp;

public class AppLog {
    public static Logger logger = AppLogger.logger;

    /**
     * Swaps the target Logger for every later call from any caller.
     */
    public static void setLogger(Logger logger) {
        AppLog.logger = logger;
    }

    public static void logDebug(String message) {
        logger.logInfo(message);
    }

    public static void logInfo(String message) {
        logger.logInfo(message);
    }

    public static void logError(String message, Throwable error) {
        logger.logErrorWithThrowable(message, error);
    }

    public static void logWarning(String message, Throwable error) {
        logger.logErrorWithThrowable(message, error);
    }
}
