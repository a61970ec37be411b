/*
 * One method with no arguments and no result, so it can be written as a lambda.
 */
package lanratia.lapaapp;

/**
 * Work that a {@link TaskRunnable} runs on whichever thread picks it up.
 */
public interface BackgroundTask {
    void execute();
}
