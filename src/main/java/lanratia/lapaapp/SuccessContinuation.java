/*
 * One step of a task chain that forwards a cancellation or error as a new finished task and passes
 * only a successful task on to next through continueWith.
 */
package lanratia.lapaapp;

import bolts.CancellationToken;

public class SuccessContinuation implements Continuation {
    public final Task base;
    public final CancellationToken cancellationToken;
    public final Continuation next;

    public SuccessContinuation(Task base, CancellationToken cancellationToken, Continuation next) {
        this.base = base;
        this.cancellationToken = cancellationToken;
        this.next = next;
    }

    @Override
    public Task then(Task task) {
        // A cancel through the token wins over the task's own outcome. After that, a fault takes
        // precedence over the task being cancelled.
        if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
            return Task.CANCELLED_TASK;
        }
        if (task.isFaulted()) {
            return Task.forError(task.getError());
        }
        if (task.isCancelled()) {
            return Task.CANCELLED_TASK;
        }
        // Reached only when the task succeeded and no cancel was requested; the task continueWith
        // returns is the step's result.
        return task.continueWith(next);
    }
}
