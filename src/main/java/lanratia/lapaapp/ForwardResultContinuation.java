package lanratia.lapaapp;

/**
 * Passes the outcome of a finished operation on to the completion source,
 * or cancels it when cancellation was requested.
 */
public class ForwardResultContinuation implements Continuation {
    public final TaskContinuationRunnable parent;

    public ForwardResultContinuation(TaskContinuationRunnable taskContinuationRunnable) {
        this.parent = taskContinuationRunnable;
    }

    @Override
    public Void then(Task task) {
        // A requested cancellation is checked before the task's own outcome, so it wins even when
        // the task succeeded or faulted.
        if (this.parent.cancellationToken != null && this.parent.cancellationToken.isCancellationRequested()) {
            this.parent.completionSource.setCancelled();
        } else if (task.isCancelled()) {
            this.parent.completionSource.setCancelled();
        } else if (task.isFaulted()) {
            this.parent.completionSource.setError(task.getError());
        } else {
            this.parent.completionSource.setResult(task.getResult());
        }
        // Always null: the continuation only forwards the outcome.
        return null;
    }
}
