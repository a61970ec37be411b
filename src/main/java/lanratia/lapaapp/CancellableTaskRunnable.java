package lanratia.lapaapp;

import bolts.CancellationToken;
import java.util.concurrent.CancellationException;

public final class CancellableTaskRunnable implements Runnable {
    public final CancellationToken cancelToken;
    public final TaskCompletionSource callback;
    public final Continuation task;
    public final Task input;

    public CancellableTaskRunnable(CancellationToken cancelToken, TaskCompletionSource callback, Continuation task, Task input) {
        this.cancelToken = cancelToken;
        this.callback = callback;
        this.task = task;
        this.input = input;
    }

    @Override
    public void run() {
        // A cancel requested before running skips the continuation entirely. A null token means it
        // cannot be cancelled.
        if (this.cancelToken != null && this.cancelToken.isCancellationRequested()) {
            this.callback.setCancelled();
        } else {
            try {
                Object result = task.then(this.input);
                this.callback.setResult(result);
            } catch (CancellationException e) {
                this.callback.setCancelled();
            } catch (Exception e) {
                this.callback.setError(e);
            }

        }
    }
}
