/*
 * Chained after a task, it turns any Task<TResult> into a Task<Void> for callers that only need to
 * know how the task ended.
 */
package lanratia.lapaapp;

/**
 * Keeps a task's outcome but drops its result: cancelled stays cancelled, an error is passed on,
 * a success becomes a null result.
 */
public class VoidContinuation<TResult> implements Continuation<TResult, Task<Void>> {
    /** The task made void; then() receives it once it has finished. */
    public final Task<TResult> source;

    public VoidContinuation(Task<TResult> source) {
        this.source = source;
    }

    @Override
    public Task<Void> then(Task<TResult> task) {
        if (task.isCancelled()) {
            return Task.cancelled();
        }
        if (task.isFaulted()) {
            // The original exception object is handed on unchanged, so the caller sees the same
            // error the source task failed with.
            return Task.forError(task.getError());
        }
        return Task.forResult(null);
    }
}
