/*
 * Adapter that runs a Callable and settles a TaskCompletionSource with exactly one outcome.
 */
package lanratia.lapaapp;

import bolts.CancellationToken;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

/**
 * Runs a callable for Task.call: its value completes the source, a CancellationException or a
 * token cancelled beforehand cancels it, any other exception becomes its error.
 */
public class CallableRunnable<TResult> implements Runnable {
    public final CancellationToken cancellationToken;
    public final TaskCompletionSource<TResult> completionSource;
    public final Callable<TResult> callable;

    public CallableRunnable(CancellationToken cancellationToken, TaskCompletionSource<TResult> completionSource, Callable<TResult> callable) {
        this.cancellationToken = cancellationToken;
        this.completionSource = completionSource;
        this.callable = callable;
    }

    @Override
    public void run() {
        // The token is checked once, before the call; a cancel requested while the callable runs
        // is only seen if the callable throws CancellationException.
        if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
            completionSource.setCancelled();
            return;
        }
        try {
            completionSource.setResult(callable.call());
        } catch (CancellationException e) {
            completionSource.setCancelled();
        } catch (Exception e) {
            // Checked and runtime exceptions become the error; Errors are not caught and leave the
            // source unsettled.
            completionSource.setError(e);
        }
    }
}
