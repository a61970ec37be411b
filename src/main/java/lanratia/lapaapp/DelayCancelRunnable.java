/*
 * Shares one TaskCompletionSource with DelayCompleteRunnable. run cancels the scheduled future,
 * interrupting it if it has started, and only then marks the source cancelled.
 */
package lanratia.lapaapp;

import java.util.concurrent.ScheduledFuture;

/**
 * Registered on a delay's cancellation token: stops the scheduled completion and cancels the task.
 */
public class DelayCancelRunnable implements Runnable {
    public final ScheduledFuture<?> scheduled;
    public final TaskCompletionSource<Void> completionSource;

    public DelayCancelRunnable(ScheduledFuture<?> scheduled, TaskCompletionSource<Void> completionSource) {
        this.scheduled = scheduled;
        this.completionSource = completionSource;
    }

    @Override
    public void run() {
        // Cancelling first stops the completion from being run after the task is already
        // cancelled.
        scheduled.cancel(true);
        completionSource.trySetCancelled();
    }
}
