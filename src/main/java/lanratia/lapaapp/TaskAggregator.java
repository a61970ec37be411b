/*
 * Each task in a group passes through then, sharing the same lock, error list, flag, counter and
 * completion source. The call that drops remaining to zero settles the source, so remaining has to
 * start at the group's task count. Example: three tasks, one faulted and one cancelled, count down
 * 3, 2, 1, 0; the last call finds one error and sets it, because errors win over cancellation.
 */
package lanratia.lapaapp;

import bolts.AggregateException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

// Collects errors and cancellation of a group of tasks and completes the source when the last one finishes
public final class TaskAggregator implements Continuation<Object, Void> {
    public final Object lock;
    public final ArrayList exceptions;
    public final AtomicBoolean cancelled;
    public final AtomicInteger remaining;
    public final TaskCompletionSource completion;

    public TaskAggregator(Object lock, ArrayList exceptions, AtomicBoolean cancelled, AtomicInteger remaining, TaskCompletionSource completion) {
        this.lock = lock;
        this.exceptions = exceptions;
        this.cancelled = cancelled;
        this.remaining = remaining;
        this.completion = completion;
    }

    @Override
    public Void then(Task<Object> task) {
        if (task.isFaulted()) {
            synchronized (this.lock) {
                this.exceptions.add(task.getError());
            }
        }

        if (task.isCancelled()) {
            this.cancelled.set(true);
        }

        // Several errors are wrapped in one AggregateException whose message gives their count; no
        // errors and no cancellation yields a null result.
        if (this.remaining.decrementAndGet() == 0) {
            if (this.exceptions.size() != 0) {
                if (this.exceptions.size() == 1) {
                    this.completion.setError((Exception)this.exceptions.get(0));
                } else {
                    AggregateException error = new AggregateException(String.format("There were %d exceptions.", this.exceptions.size()), this.exceptions);
                    this.completion.setError(error);
                }
            } else if (this.cancelled.get()) {
                this.completion.setCancelled();
            } else {
                this.completion.setResult(null);
            }
        }

        return null;
    }
}
