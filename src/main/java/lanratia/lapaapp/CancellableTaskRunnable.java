/*
 * Runs a continuation on a finished task and settles the completion source. It is marked cancelled
 * if the token asks for cancellation before the run or the continuation throws
 * CancellationException. Any other exception becomes the error, and otherwise the result is set.
 */
package lanratia.lapaapp;

import bolts.CancellationToken;
import java.util.concurrent.CancellationException;

public final class CancellableTaskRunnable implements Runnable {
    public final CancellationToken cancelToken;
    public final TaskCompletionSource completionSource;
    public final Continuation continuation;
    public final Task task;

    public CancellableTaskRunnable(CancellationToken cancelToken, TaskCompletionSource completionSource, Continuation continuation, Task task) {
        this.cancelToken = cancelToken;
        this.completionSource = completionSource;
        this.continuation = continuation;
        this.task = task;
    }

    @Override
    public void run() {
        // Cancellation is checked once, before the continuation starts; later requests are seen
        // only through CancellationException.
        if (this.cancelToken != null && this.cancelToken.isCancellationRequested()) {
            this.completionSource.setCancelled();
        } else {
            try {
                Object result = continuation.then(this.task);
                this.completionSource.setResult(result);
            } catch (CancellationException e) {
                this.completionSource.setCancelled();
            } catch (Exception e) {
                this.completionSource.setError(e);
            }

        }
    }
}
