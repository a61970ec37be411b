/*
 * Links a finished task to a continuation that itself returns a task. The constructor captures the
 * completion source, the continuation, the executor and the cancellation token. When then is
 * called with the finished task, it passes them to Task.executeContinuation, so the source follows
 * the inner task's outcome.
 */
package lanratia.lapaapp;

import bolts.CancellationToken;
import java.util.concurrent.Executor;

/**
 * Queued on an unfinished task by continueWithTask: once it finishes, runs the continuation on the
 * executor and completes the source with the outcome of the task it returns.
 */
public class PendingTaskContinuation<TResult, TContinuationResult> implements Continuation<TResult, Void> {
    public final Task<TResult> task;
    public final TaskCompletionSource<TContinuationResult> completionSource;
    public final Continuation<TResult, Task<TContinuationResult>> continuation;
    public final Executor executor;
    public final CancellationToken cancellationToken;

    public PendingTaskContinuation(Task<TResult> task, TaskCompletionSource<TContinuationResult> completionSource, Continuation<TResult, Task<TContinuationResult>> continuation, Executor executor, CancellationToken cancellationToken) {
        this.task = task;
        this.completionSource = completionSource;
        this.continuation = continuation;
        this.executor = executor;
        this.cancellationToken = cancellationToken;
    }

    /**
     * The argument, not the task field, is what goes on to executeContinuation; the Void result is
     * always null.
     */
    @Override
    public Void then(Task<TResult> finished) {
        Task.executeContinuation(completionSource, continuation, finished, executor, cancellationToken);
        return null;
    }
}
