/*
 * Continues a bolts task chain only while a condition holds. Each call first checks cancellation
 * and then the condition; when the condition is true, it runs the continuation and then the
 * continuation held in continuationFactory, both on the given executor.
 */
package lanratia.lapaapp;

import bolts.CancellationToken;
import bolts.Capture;
import java.util.concurrent.Executor;

public class ConditionalContinuation implements Continuation<Void, Task<Void>> {

    public final Task task;
    public final CancellationToken cancellationToken;
    public final java.util.concurrent.Callable condition;
    public final Continuation continuation;
    public final Executor executor;
    public final Capture continuationFactory;

    public ConditionalContinuation(Task task, CancellationToken cancellationToken, java.util.concurrent.Callable condition, Continuation continuation, Executor executor, Capture continuationFactory) {
        this.task = task;
        this.cancellationToken = cancellationToken;
        this.condition = condition;
        this.continuation = continuation;
        this.executor = executor;
        this.continuationFactory = continuationFactory;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Task<Void> then(Task<Void> ignored) throws Exception {
        // Cancellation is checked before the condition, so a cancelled token yields a cancelled
        // task without calling the condition.
        if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
            return Task.cancelled();
        }
        // The condition must return a Boolean. A false result ends the chain with a completed task
        // holding null.
        if (((Boolean) condition.call())) {
            return Task.forResult((Void) null)
                    .onSuccessTaskOn(continuation, executor)
                    .onSuccessTaskOn((Continuation) continuationFactory.get(), executor);
        } else {
            return Task.forResult(null);
        }
    }
}
