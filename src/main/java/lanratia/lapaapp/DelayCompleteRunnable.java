/*
 * Scheduled for the delay's end; run sets a null result, the only value a Void task can carry.
 */
package lanratia.lapaapp;

/**
 * Finishes a delay's task when its time has come, unless it was cancelled first.
 */
public class DelayCompleteRunnable implements Runnable {
    public final TaskCompletionSource<Void> completionSource;

    public DelayCompleteRunnable(TaskCompletionSource<Void> completionSource) {
        this.completionSource = completionSource;
    }

    @Override
    public void run() {
        completionSource.trySetResult(null);
    }
}
