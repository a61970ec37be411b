package lanratia.lapaapp;

import bolts.CancellationToken;

public class ChainedCondition implements Continuation {
    public final Task base;
    public final CancellationToken condition;
    public final Continuation next;

    public ChainedCondition(Task base, CancellationToken condition, Continuation next) {
        this.base = base;
        this.condition = condition;
        this.next = next;
    }

    @Override
    public Task then(Task task) {
        // A cancel through the token wins over the task's own outcome. After that, a fault takes
        // precedence over the task being cancelled.
        if (condition != null && condition.isCancellationRequested()) {
            return Task.CANCELLED_TASK;
        }
        if (task.isFaulted()) {
            return Task.forError(task.getError());
        }
        if (task.isCancelled()) {
            return Task.CANCELLED_TASK;
        }
        return task.continueWith(next);
    }
}
