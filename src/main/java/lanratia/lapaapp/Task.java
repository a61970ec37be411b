/*
 * Implements a promise-style task: a result, error or cancellation is set once under the instance
 * lock, waiting threads are woken and queued continuations run in the order added. If the task is
 * still running, the continuation methods register a pending continuation; if it has already
 * finished, they hand the continuation straight to the executor. Either way they return a new task
 * fed by a TaskCompletionSource. Static factories start callables on an executor, build finished
 * tasks, delay, and combine collections with whenAll and whenAny. An error that nothing reads
 * through getError while continuations run can be passed to the unobserved-exception handler
 * through a CleanupHandle.
 */
package lanratia.lapaapp;

import bolts.CancellationToken;
import bolts.Capture;
import bolts.ExecutorException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class Task<TResult> {

    /**
     * Taken from TaskExecutors' shared instance: background for call, and immediate for the
     * overloads without an executor argument; UI_EXECUTOR comes from UiExecutors.
     */
    public static final ExecutorService BACKGROUND_EXECUTOR;
    public static final Executor IMMEDIATE_EXECUTOR;
    public static final Executor UI_EXECUTOR;

    /**
     * Only an unchecked cast of this same task and nothing is converted, so a wrong type parameter
     * shows up as a ClassCastException where the result is used.
     */
    public <TOut> Task<TOut> cast() {
        return (Task<TOut>) this;
    }

    static {
        // The shared finished tasks are built here, after the executors; their fields below have
        // no initializers, so these assignments stand.
        TaskExecutors executors = TaskExecutors.INSTANCE;
        BACKGROUND_EXECUTOR = executors.background;
        IMMEDIATE_EXECUTOR = executors.immediate;
        UI_EXECUTOR = UiExecutors.INSTANCE.uiThread;
        NULL_TASK = new Task<>(null);
        // A Boolean argument matches the result constructor without unboxing, so this task
        // completes with the result true rather than being cancelled.
        TRUE_TASK = new Task<>(Boolean.valueOf(true));
        FALSE_TASK = new Task<>(Boolean.valueOf(false));
        // A primitive true matches the boolean constructor exactly, which makes this the cancelled
        // task.
        CANCELLED_TASK = new Task<>(true);
    }

    public static volatile UnobservedExceptionHandler unobservedExceptionHandler;
    /**
     * These fields are read and written under lock; completed is set by whichever trySet call
     * comes first.
     */
    public boolean cancelled;
    public boolean completed;
    /**
     * Pending continuations; set to null once they have run, and added to only while the task is
     * not completed.
     */
    public List<Continuation<TResult, Void>> continuations;
    public Exception error;
    public boolean errorObserved;
    public final Object lock;
    public TResult result;
    public static Task<?> NULL_TASK;
    public static Task<Boolean> TRUE_TASK;
    public static Task<Boolean> FALSE_TASK;
    public static Task<?> CANCELLED_TASK;

    public Task(){
        this.lock = new Object();
        continuations = new ArrayList<>();
    }

    /**
     * Completes at once with the given result, so continuations added later run straight away.
     */
    public Task(TResult result) {
        this.lock = new Object();
        continuations = new ArrayList<>();
        trySetResult(result);
    }

    public Task(boolean cancelled) {
        this.lock = new Object();
        this.continuations = new ArrayList<>();
        if (cancelled) {
            trySetCancelled();
        } else {
            trySetResult(null);
        }
    }

    /**
     * Makes a new incomplete task and returns a Completer created with that task as its enclosing
     * instance.
     */
    public static <TResult> Task<TResult>.Completer create() {
        Task<TResult> task = new Task<>();
        return task.new Completer();
    }

    /**
     * Called with lock held, from the trySet methods. Each continuation runs on the completing
     * thread in the order added. A thrown exception, wrapped in RuntimeException if checked,
     * leaves the loop: later continuations do not run, and the exception reaches the trySet
     * caller.
     */
    private void runContinuations() {
        synchronized (lock) {
            for (Continuation<TResult, Void> continuation : continuations) {
                try {
                    continuation.then(this);
                } catch (RuntimeException runtimeException) {
                    throw runtimeException;
                } catch (Exception error) {
                    throw new RuntimeException(error);
                }
            }
            // Releases the list; later registrations see completed and run directly instead.
            continuations = null;
        }
    }

    /**
     * Reading a non-null error marks it observed and releases and drops any pending
     * unobserved-error notifier.
     */
    public Exception getError() {
        Exception error;
        synchronized (lock) {
            if (this.error != null) {
                this.errorObserved = true;
                if (unobservedErrorNotifier != null) {
                    this.unobservedErrorNotifier.release();
                    this.unobservedErrorNotifier = null;
                }
            }
            error = this.error;
        }
        return error;
    }

    public TResult getResult() {
        TResult result;
        synchronized (lock) {
            result = this.result;
        }
        return result;
    }

    public boolean isCancelled() {
        boolean cancelled;
        synchronized (lock) {
            cancelled = this.cancelled;
        }
        return cancelled;
    }

    public boolean isCompleted() {
        boolean completed;
        synchronized (lock) {
            completed = this.completed;
        }
        return completed;
    }

    /**
     * Goes through getError, so asking whether the task faulted also counts as observing its
     * error.
     */
    public boolean isFaulted() {
        boolean faulted;
        synchronized (lock) {
            faulted = getError() != null;
        }
        return faulted;
    }

    public CleanupHandle unobservedErrorNotifier;

    /**
     * Chains a VoidContinuation on the immediate executor; doWhile starts its loop from this task.
     */
    public Task<Void> makeVoid() {
        return continueWithTask(new VoidContinuation(this));
    }

    /**
     * Returns false and changes nothing if the task has already finished. Otherwise it marks the
     * task completed and cancelled, wakes waiters, then runs continuations.
     */
    public boolean trySetCancelled() {
        synchronized (lock) {
            if (this.completed) {
                return false;
            }
            this.completed = true;
            this.cancelled = true;
            lock.notifyAll();
            runContinuations();
            return true;
        }
    }

    /**
     * Waits once on the lock, which wait releases meanwhile, and returns after the first notify
     * from a trySet call.
     */
    public void waitForCompletion() throws InterruptedException {
        synchronized (lock) {
            if (!isCompleted()) {
                this.lock.wait();
            }
        }
    }

    /**
     * The delay is in milliseconds and runs on the shared scheduled executor.
     */
    public static Task<Void> delay(long delay) {
        return delayOn(delay, TaskExecutors.INSTANCE.scheduled, null);
    }

    public static Task<Void> delayWithToken(long delay, CancellationToken cancellationToken) {
        return delayOn(delay, TaskExecutors.INSTANCE.scheduled, cancellationToken);
    }

    public static <TResult> Task<TResult> call(Callable<TResult> callable) {
        return startCallOnWithToken(callable, BACKGROUND_EXECUTOR, null);
    }

    public static <TResult> Task<TResult> callWithToken(Callable<TResult> callable, CancellationToken ct) {
        return startCallOnWithToken(callable, BACKGROUND_EXECUTOR, ct);
    }

    /**
     * An empty collection gives the shared null task at once. Otherwise every continuation shares
     * one AtomicBoolean and one completion source, so the first task to finish decides the result.
     */
    public static Task<Task<?>> whenAny(Collection<? extends Task<?>> tasks) {
        if (tasks.size() == 0) {
            return Task.forResult(null);
        }
        TaskCompletionSource tcs = new TaskCompletionSource();
        AtomicBoolean isAnyTaskComplete = new AtomicBoolean(false);
        for (Task<?> task : tasks) {
            task.continueWith(new FirstCompletionContinuation(isAnyTaskComplete, tcs));
        }
        return tcs.getTask();
    }

    /**
     * ResultsContinuation runs only if whenAll succeeds; an error or cancellation in any input
     * passes through without it.
     */
    public static <TResult> Task<List<TResult>> whenAllResult(Collection<? extends Task<TResult>> tasks) {
        return Task.whenAll(tasks).onSuccess(new ResultsContinuation(tasks));
    }

    public <TContinuationResult> Task<TContinuationResult> continueWithTaskOn(Continuation<TResult, Task<TContinuationResult>> continuation, Executor executor) {
        return continueWithTaskOnToken(continuation, executor, null);
    }

    public static void setUnobservedExceptionHandler(UnobservedExceptionHandler we) {
        Task.unobservedExceptionHandler = we;
    }

    /**
     * The completion check and the enqueue happen under the same lock the trySet methods hold
     * while running continuations. So a continuation is either queued before completion or sees
     * the task completed; in that case it is executed after the lock is released.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWithTaskOnToken(Continuation<TResult, Task<TContinuationResult>> continuation, Executor executor, CancellationToken cancellationToken) {
        TaskCompletionSource<TContinuationResult> completionSource = new TaskCompletionSource();
        boolean completed;
        synchronized (lock) {
            completed = this.isCompleted();
            if (!completed) {
                this.continuations.add(new PendingTaskContinuation(this, completionSource, continuation, executor, cancellationToken));
            }
        }
        if (completed) {
            Task.executeContinuation(completionSource, continuation, this, executor, cancellationToken);
        }
        return completionSource.getTask();
    }

    /**
     * Returns whether the task finished within the timeout. A duration under one millisecond
     * converts to 0, and wait(0) waits with no timeout until a trySet call notifies.
     */
    public boolean waitForCompletion(long time, TimeUnit timeUnit) throws InterruptedException {
        synchronized (this.lock) {
            if (!this.isCompleted()) {
                this.lock.wait(timeUnit.toMillis(time));
            }
            return this.isCompleted();
        }
    }

    public static <TResult> Task<Task<TResult>> whenAnyResult(Collection<? extends Task<TResult>> tasks) {
        if (tasks.size() == 0) {
            return Task.forResult(null);
        }
        TaskCompletionSource tcs = new TaskCompletionSource();
        AtomicBoolean isAnyTaskComplete = new AtomicBoolean(false);
        for (Task<TResult> task : tasks) {
            task.continueWith(new FirstCompletionContinuation(isAnyTaskComplete, tcs));
        }
        return tcs.getTask();
    }

    public <TContinuationResult> Task<TContinuationResult> onSuccessOn(Continuation<TResult, TContinuationResult> continuation, Executor executor) {
        return onSuccessOnToken(continuation, executor, null);
    }

    public <TContinuationResult> Task<TContinuationResult> onSuccessOnToken(Continuation<TResult, TContinuationResult> continuation, Executor executor, CancellationToken cancellationToken) {
        return continueWithTaskOn(new SuccessContinuation(this, cancellationToken, continuation), executor);
    }

    /**
     * null and Boolean values reuse the shared finished tasks, so forResult(true) ==
     * forResult(true) holds; any other value gets a new completed task.
     */
    public static <TResult> Task<TResult> forResult(TResult value) {
        if (value == null) {
            return (Task<TResult>) Task.NULL_TASK;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? (Task<TResult>) Task.TRUE_TASK : (Task<TResult>) Task.FALSE_TASK;
        }
        TaskCompletionSource<TResult> tcs = new TaskCompletionSource<TResult>();
        tcs.setResult(value);
        return tcs.getTask();
    }

    public <TContinuationResult> Task<TContinuationResult> onSuccess(Continuation<TResult, TContinuationResult> continuation) {
        return onSuccessOnToken(continuation, IMMEDIATE_EXECUTOR, null);
    }

    public <TContinuationResult> Task<TContinuationResult> onSuccessToken(Continuation<TResult, TContinuationResult> continuation, CancellationToken cancellationToken) {
        return onSuccessOnToken(continuation, IMMEDIATE_EXECUTOR, cancellationToken);
    }

    /**
     * If the executor throws instead of accepting the runnable, the task fails with an
     * ExecutorException wrapping that exception, and nothing is thrown to the caller.
     */
    public static <TContinuationResult, TResult> void executeContinuation(TaskCompletionSource<TContinuationResult> tcs, Continuation<TResult, Task<TContinuationResult>> continuation, Task<TResult> task, Executor executor, CancellationToken ct) {
        try {
            executor.execute(new TaskContinuationRunnable(ct, tcs, continuation, task));
        } catch (Exception e) {
            tcs.setError(new ExecutorException(e));
        }
    }

    public <TContinuationResult> Task<TContinuationResult> continueWithTask(Continuation<TResult, Task<TContinuationResult>> continuation) {
        return continueWithTaskOnToken(continuation, IMMEDIATE_EXECUTOR, null);
    }

    public <TContinuationResult> Task<TContinuationResult> continueWithTaskToken(Continuation<TResult, Task<TContinuationResult>> continuation, CancellationToken cancellationToken) {
        return continueWithTaskOnToken(continuation, IMMEDIATE_EXECUTOR, cancellationToken);
    }

    public boolean trySetResult(TResult result) {
        synchronized (lock) {
            if (this.completed) {
                return false;
            }
            this.completed = true;
            this.result = result;
            lock.notifyAll();
            runContinuations();
            return true;
        }
    }

    public <TContinuationResult> Task<TContinuationResult> onSuccessTaskOn(Continuation<TResult, Task<TContinuationResult>> continuation, Executor executor) {
        return onSuccessTaskOnToken(continuation, executor, null);
    }

    public <TContinuationResult> Task<TContinuationResult> onSuccessTaskOnToken(Continuation<TResult, Task<TContinuationResult>> continuation, Executor executor, CancellationToken cancellationToken) {
        return continueWithTaskOn(new SuccessTaskContinuation(this, cancellationToken, continuation), executor);
    }

    /**
     * Each call makes a new failed task.
     */
    public static <TResult> Task<TResult> forError(Exception error) {
        TaskCompletionSource<TResult> tcs = new TaskCompletionSource<TResult>();
        tcs.setError(error);
        return tcs.getTask();
    }

    public <TContinuationResult> Task<TContinuationResult> onSuccessTask(Continuation<TResult, Task<TContinuationResult>> continuation) {
        return onSuccessTaskOn(continuation, IMMEDIATE_EXECUTOR);
    }

    public <TContinuationResult> Task<TContinuationResult> onSuccessTaskToken(Continuation<TResult, Task<TContinuationResult>> continuation, CancellationToken cancellationToken) {
        return onSuccessTaskOnToken(continuation, IMMEDIATE_EXECUTOR, cancellationToken);
    }

    public static <TContinuationResult, TResult> void executeWithResult(TaskCompletionSource<TContinuationResult> tcs, Continuation<TResult, TContinuationResult> continuation, Task<TResult> task, Executor executor, CancellationToken ct) {
        try {
            executor.execute(new CancellableTaskRunnable(ct, tcs, continuation, task));
        } catch (Exception e) {
            tcs.setError(new ExecutorException(e));
        }
    }

    public static <TResult> Task<TResult> cancelled() {
        return (Task<TResult>) Task.CANCELLED_TASK;
    }

    /**
     * A token that is already cancelled yields the shared cancelled task, and a delay of 0 or less
     * yields the shared null task, with nothing scheduled. Otherwise completion is scheduled delay
     * milliseconds later. When there is a token, a cancel action holding the scheduled future is
     * registered on it.
     */
    public static Task<Void> delayOn(long delay, ScheduledExecutorService executor, CancellationToken cancellationToken) {
        if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
            return (Task<Void>)CANCELLED_TASK;
        }
        if (delay <= 0L) {
            return forResult(null);
        }
        TaskCompletionSource<Void> tcs = new TaskCompletionSource<Void>();
        final ScheduledFuture<?> scheduled = executor.schedule(new DelayCompleteRunnable(tcs), delay, TimeUnit.MILLISECONDS);
        if (cancellationToken != null) {
            cancellationToken.register(new DelayCancelRunnable(scheduled, tcs));
            return tcs.getTask();
        }
        return tcs.getTask();
    }

    public static UnobservedExceptionHandler getUnobservedExceptionHandler() {
        return Task.unobservedExceptionHandler;
    }

    /**
     * errorObserved is reset, then continuations run, and any that calls getError marks the error
     * observed. Only if none did and a handler is set is a CleanupHandle attached to this task.
     */
    public boolean trySetError(Exception error) {
        synchronized (lock) {
            if (this.completed) {
                return false;
            }
            this.completed = true;
            this.error = error;
            this.errorObserved = false;
            lock.notifyAll();
            runContinuations();
            if (!errorObserved && getUnobservedExceptionHandler() != null) {
                this.unobservedErrorNotifier = new CleanupHandle(this);
            }
            return true;
        }
    }

    public static <TResult> Task<TResult> startCall(Callable<TResult> callable) {
        return Task.startCallOn(callable, Task.IMMEDIATE_EXECUTOR);
    }

    public static <TResult> Task<TResult> startCallOn(Callable<TResult> callable, Executor executor) {
        return startCallOnWithToken(callable, executor, null);
    }

    /**
     * The callable runs on the given executor; an executor that throws fails the returned task
     * with an ExecutorException rather than throwing.
     */
    public static <TResult> Task<TResult> startCallOnWithToken(Callable<TResult> callable, Executor executor, CancellationToken cancellationToken) {
        TaskCompletionSource<TResult> tcs = new TaskCompletionSource<TResult>();
        try {
            executor.execute(new CallableRunnable(cancellationToken, tcs, callable));
        }
        catch (Exception e) {
            tcs.setError(new ExecutorException(e));
        }
        return tcs.getTask();
    }

    public static <TResult> Task<TResult> startCallWithToken(Callable<TResult> callable, CancellationToken cancellationToken) {
        return Task.startCallOnWithToken(callable, Task.IMMEDIATE_EXECUTOR, cancellationToken);
    }

    /**
     * An empty collection gives the shared null task. Otherwise each input gets a TaskAggregator
     * that shares one error list and its lock, a cancel flag, and a counter starting at the input
     * count (3 for three tasks). The aggregators use these to finish the single returned task.
     */
    public static Task<Void> whenAll(Collection<? extends Task<?>> tasks) {
        if (tasks.size() == 0) {
            return Task.forResult(null);
        }
        TaskCompletionSource tcs = new TaskCompletionSource();
        ArrayList errors = new ArrayList();
        Object errorLock = new Object();
        AtomicInteger remaining = new AtomicInteger(tasks.size());
        AtomicBoolean isCancelled = new AtomicBoolean(false);
        for (Task<?> task : tasks) {
            ((Task<Object>) task).continueWith(new TaskAggregator(errorLock, errors, isCancelled, remaining, tcs));
        }
        return tcs.getTask();
    }

    public Task<Void> doWhile(Callable<Boolean> predicate, Continuation<Void, Task<Void>> continuation) {
        return doWhileOnWithToken(predicate, continuation, IMMEDIATE_EXECUTOR, null);
    }

    public Task<Void> doWhileWithToken(Callable<Boolean> predicate, Continuation<Void, Task<Void>> continuation, CancellationToken ct) {
        return doWhileOnWithToken(predicate, continuation, IMMEDIATE_EXECUTOR, ct);
    }

    public Task<Void> doWhileOn(Callable<Boolean> predicate, Continuation<Void, Task<Void>> continuation, Executor executor) {
        return doWhileOnWithToken(predicate, continuation, executor, null);
    }

    /**
     * The Capture holds the ConditionalContinuation, so it can reach itself through
     * continuationFactory to chain the next round after this task finishes.
     */
    public Task<Void> doWhileOnWithToken(Callable<Boolean> predicate, Continuation<Void, Task<Void>> continuation, Executor executor, CancellationToken ct) {
        Capture<Continuation<Void, Task<Void>>> continuationFactory = new Capture<>();
        continuationFactory.set(new ConditionalContinuation(this, ct, predicate, continuation, executor, continuationFactory));
        return makeVoid().continueWithTaskOn((Continuation<Void, Task<Void>>) continuationFactory.get(), executor);
    }

    public <TContinuationResult> Task<TContinuationResult> continueWithOn(Continuation<TResult, TContinuationResult> continuation, Executor executor) {
        return continueWithOnToken(continuation, executor, null);
    }

    /**
     * Same check-then-enqueue under lock as continueWithTaskOnToken, for a continuation that
     * returns a plain value.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWithOnToken(Continuation<TResult, TContinuationResult> continuation, Executor executor, CancellationToken cancellationToken) {
        TaskCompletionSource<TContinuationResult> tcs = new TaskCompletionSource<TContinuationResult>();
        boolean synchronousComplete;
        synchronized (this.lock) {
            synchronousComplete = this.isCompleted();
            if (!synchronousComplete) {
                this.continuations.add(new PendingContinuation(this, tcs, continuation, executor, cancellationToken));
            }
        }
        if (synchronousComplete) {
            Task.executeWithResult(tcs, continuation, this, executor, cancellationToken);
        }
        return tcs.getTask();
    }

    public <TContinuationResult> Task<TContinuationResult> continueWith(Continuation<TResult, TContinuationResult> continuation) {
        return continueWithOnToken(continuation, IMMEDIATE_EXECUTOR, null);
    }

    public <TContinuationResult> Task<TContinuationResult> continueWithToken(Continuation<TResult, TContinuationResult> continuation, CancellationToken cancellationToken) {
        return continueWithOnToken(continuation, IMMEDIATE_EXECUTOR, cancellationToken);
    }

    /**
     * Receives a task whose error was not observed, with the error wrapped in a WrapperException.
     */
    public interface UnobservedExceptionHandler {
        void onUnobservedException(Task<?> task, WrapperException exception);
    }

    public class Completer extends TaskCompletionSource<TResult>
    {}

}
