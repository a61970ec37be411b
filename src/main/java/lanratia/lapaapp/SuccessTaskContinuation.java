/*
 * Works like SuccessContinuation, but chains a success with continueWithTask and builds cancelled
 * results with Task.cancelled() rather than the shared constant.
 */
package lanratia.lapaapp;

import bolts.CancellationToken;

/**
 * onSuccessTask's step: a cancelled token or task gives a cancelled task, an error is passed on,
 * and only a success runs the continuation.
 */
public class SuccessTaskContinuation implements Continuation {
    public final Task base;
    public final CancellationToken cancellationToken;
    public final Continuation next;

    public SuccessTaskContinuation(Task base, CancellationToken cancellationToken, Continuation next) {
        this.base = base;
        this.cancellationToken = cancellationToken;
        this.next = next;
    }

    @Override
    public Task then(Task task) {
        // The token is checked before the task's outcome, so a requested cancel hides even an
        // error.
        if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
            return Task.cancelled();
        }
        if (task.isFaulted()) {
            return Task.forError(task.getError());
        }
        if (task.isCancelled()) {
            return Task.cancelled();
        }
        return task.continueWithTask(next);
    }
}
