/*
 * Holds, in one shared instance, the executor that callers use to hop back onto the main thread.
 */
package lanratia.lapaapp;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the main thread, through bolts' executor for the main looper.
 */
public final class UiExecutors {
    public static final UiExecutors INSTANCE = new UiExecutors();

    public final Executor uiThread = bolts.Task.UI_THREAD_EXECUTOR;
}
