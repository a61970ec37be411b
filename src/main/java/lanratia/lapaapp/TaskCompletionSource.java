/*
 * Wraps one Task that it creates itself and never replaces. Consumers get it from getTask, while
 * the producer completes it once with a result, an error or a cancel.
 */
package lanratia.lapaapp;

/**
 * The producer side of a {@link Task}: sets its outcome once. The set methods throw
 * IllegalStateException when the task has already finished; the trySet ones return false.
 */
public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public boolean trySetCancelled() {
        return task.trySetCancelled();
    }

    public boolean trySetResult(TResult result) {
        return task.trySetResult(result);
    }

    public boolean trySetError(Exception error) {
        return task.trySetError(error);
    }

    /**
     * Each throwing variant turns a false from the matching trySet call into an
     * IllegalStateException, so any second completion of any kind fails.
     */
    public void setCancelled() {
        if (!trySetCancelled()) {
            throw new IllegalStateException("Cannot cancel a completed task.");
        }
    }

    public void setResult(TResult result) {
        if (!trySetResult(result)) {
            throw new IllegalStateException("Cannot set the result of a completed task.");
        }
    }

    public void setError(Exception error) {
        if (!trySetError(error)) {
            throw new IllegalStateException("Cannot set the error on a completed task.");
        }
    }
}
