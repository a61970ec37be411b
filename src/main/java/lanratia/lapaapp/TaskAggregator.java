package lanratia.lapaapp;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

// Collects errors and cancellation of a group of tasks and completes the source when the last one finishes
public final class TaskAggregator implements qs<Object, Void> {
    /**
     * The lock guards the exception list, which every callback of the group shares; the flag and
     * counter are atomic.
     */
    public final Object lock;
    public final ArrayList exceptions;
    public final AtomicBoolean cancelled;
    public final AtomicInteger remaining;
    public final Ks completion;

    public TaskAggregator(Object lock, ArrayList exceptions, AtomicBoolean cancelled, AtomicInteger remaining, Ks completion) {
        this.lock = lock;
        this.exceptions = exceptions;
        this.cancelled = cancelled;
        this.remaining = remaining;
        this.completion = completion;
    }

    @Override
    public Void then(Js<Object> task) {
        if (task.i()) {
            synchronized (this.lock) {
                this.exceptions.add(task.d());
            }
        }

        if (task.g()) {
            this.cancelled.set(true);
        }

        // Only the callback that brings the count to zero completes the source. Errors win over
        // cancellation. A single exception is passed on unchanged, while several are wrapped
        // together with their count, e.g. "There were 3 exceptions."
        if (this.remaining.decrementAndGet() == 0) {
            if (this.exceptions.size() != 0) {
                if (this.exceptions.size() == 1) {
                    this.completion.a((Exception)this.exceptions.get(0));
                } else {
                    as error = new as(String.format("There were %d exceptions.", new Object[]{Integer.valueOf(this.exceptions.size())}), this.exceptions);
                    this.completion.a(error);
                }
            } else if (this.cancelled.get()) {
                this.completion.b();
            } else {
                this.completion.a((Object) null);
            }
        }

        return null;
    }
}
