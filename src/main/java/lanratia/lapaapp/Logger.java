/*
 * Declares a logging contract with info and error levels, each with and without a throwable.
 */
package lanratia.lapaapp;

public interface Logger {

    void logInfo(String message);
    void logInfoWithThrowable(String message, Throwable throwable);
    void logError(String message);
    void logErrorWithThrowable(String message, Throwable throwable);
}
