/*
 * Runs a continuation that returns a further Task and settles completionSource from it. A
 * cancellation requested before the run, or a CancellationException, cancels it, and other
 * exceptions set it as an error. A null Task gives a null result, and any other Task is chained to
 * a ForwardResultContinuation built from this runnable.
 */
package lanratia.lapaapp;

import bolts.CancellationToken;
import java.util.concurrent.CancellationException;

public final class TaskContinuationRunnable implements Runnable {
    public final CancellationToken cancellationToken;
    public final TaskCompletionSource completionSource;
    public final Continuation continuation;
    public final Task task;

    public TaskContinuationRunnable(CancellationToken cancellationToken, TaskCompletionSource completionSource, Continuation continuation, Task task) {
        this.cancellationToken = cancellationToken;
        this.completionSource = completionSource;
        this.continuation = continuation;
        this.task = task;
    }

    @Override
    public void run() {
        // With a null token, cancellation is never checked before running.
        if (this.cancellationToken != null && this.cancellationToken.isCancellationRequested()) {
            this.completionSource.setCancelled();
            return;
        }
        try {
            final Task task1 = (Task)continuation.then(task);
            if (task1 == null) {
                completionSource.setResult(null);
            } else {
                task1.continueWith(new ForwardResultContinuation(this));
            }
        } catch (final CancellationException e) {
            completionSource.setCancelled();
        } catch (final Exception e) {
            completionSource.setError(e);
        }
    }
}
