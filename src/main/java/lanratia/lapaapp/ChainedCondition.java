package lanratia.lapaapp;

public class ChainedCondition implements ChainContinuation {
    public final ChainTask base;
    public final CancelToken condition;
    public final ChainContinuation next;

    public ChainedCondition(ChainTask base, CancelToken condition, ChainContinuation next) {
        this.base = base;
        this.condition = condition;
        this.next = next;
    }

    @Override
    public ChainTask then(ChainTask task) {
        // A cancel through the token wins over the task's own outcome. After that, a fault takes
        // precedence over the task being cancelled.
        if (condition != null && condition.isCancellationRequested()) {
            return ChainTask.CANCELLED_TASK;
        }
        if (task.isFaulted()) {
            return ChainTask.forError(task.getError());
        }
        if (task.isCancelled()) {
            return ChainTask.CANCELLED_TASK;
        }
        return task.continueWith(next);
    }
}
