/*
 * Plain JUnit tests, with no Robolectric, for the package's Task and TaskCompletionSource. They
 * cover continuations on pending and finished tasks, how faults and cancellation pass along a
 * chain, the whenAll and whenAny joins, and doWhile loops. Bolts' CancellationTokenSource and
 * AggregateException are used alongside them. Most results are read straight off the task without
 * waiting. The Task.call case is the exception: it runs its callable off the test thread and is
 * waited for.
 */
package lanratia.lapaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bolts.AggregateException;
import bolts.CancellationTokenSource;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

/** The task copy's continuation rules: chaining, error and cancel propagation, joins, loops. */
public class TaskTest {

    @Test
    public void continuationsChainAndRunWhenAPendingTaskCompletes() throws Exception {
        TaskCompletionSource<Integer> source = new TaskCompletionSource<>();
        // The chain stays incomplete until setResult, because continuations on a pending task are
        // only queued. Trace: 2 goes through onSuccess to 2 × 3 = 6, and continueWithTask adds 1
        // to give 7.
        Task<Integer> chained = source.getTask()
                .onSuccess(task -> task.getResult() * 3)
                .continueWithTask(task -> Task.forResult(task.getResult() + 1));
        assertFalse(chained.isCompleted());
        source.setResult(2);
        // The result is read right after setResult with no wait, so the queued continuations must
        // already have run on the completing call.
        assertEquals(Integer.valueOf(7), chained.getResult());

        // Task.call's callable runs off the test thread, so the chain is waited for (up to 5 s)
        // before reading 5 × 2 = 10.
        Task<Integer> background = Task.call(() -> 5).onSuccessTask(task -> Task.forResult(task.getResult() * 2));
        assertTrue(background.waitForCompletion(5, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(10), background.getResult());
    }

    @Test
    public void errorsSkipOnSuccessAndThrowsBecomeErrors() {
        IllegalStateException boom = new IllegalStateException("boom");
        AtomicInteger ran = new AtomicInteger();
        // onSuccess skips its function on a faulted task and passes the very same exception object
        // along, so the counter stays 0.
        Task<Object> skipped = Task.forError(boom).onSuccess(task -> ran.incrementAndGet());
        assertSame(boom, skipped.getError());
        assertEquals(0, ran.get());

        // An exception thrown inside a continuation does not escape the call. It becomes the error
        // of the task that continueWith returns.
        Task<Object> thrown = Task.forResult("x").continueWith(task -> {
            throw boom;
        });
        assertTrue(thrown.isFaulted());
        assertSame(boom, thrown.getError());
    }

    @Test
    public void cancellationAndSecondOutcome() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setCancelled();
        // Cancellation passes through onSuccess unchanged, and the function never runs.
        assertTrue(source.getTask().onSuccess(task -> "never").isCancelled());
        // A finished source rejects a second outcome in two ways: trySetResult returns false, and
        // setResult throws IllegalStateException.
        assertFalse(source.trySetResult("late"));
        try {
            source.setResult("late");
            fail("a finished task took a second outcome");
        } catch (IllegalStateException expected) {
        }

        CancellationTokenSource cts = new CancellationTokenSource();
        cts.cancel();
        // Because the token is already cancelled, both tasks come back cancelled at once; the 10 s
        // delay is never waited out.
        assertTrue(Task.forResult(1).continueWithToken(task -> 2, cts.getToken()).isCancelled());
        assertTrue(Task.delayWithToken(10_000, cts.getToken()).isCancelled());
    }

    @Test
    public void whenAllCollectsErrorsAndResults() {
        Exception first = new Exception("a");
        // When exactly one task fails, whenAll's error is that exception itself. The next case
        // shows that two failures are wrapped in an AggregateException whose message gives the
        // count.
        Task<Void> one = Task.whenAll(Arrays.asList(Task.forResult(1), Task.forError(first)));
        assertSame(first, one.getError());

        Task<Void> two = Task.whenAll(Arrays.asList(Task.forError(first), Task.forError(new Exception("b"))));
        assertTrue(two.getError() instanceof AggregateException);
        assertEquals("There were 2 exceptions.", two.getError().getMessage());

        assertEquals(Arrays.asList(1, 2), Task.whenAllResult(Arrays.asList(Task.forResult(1), Task.forResult(2))).getResult());
        // The first task never completes, yet whenAny completes with the finished one and exposes
        // that task as its result.
        Task<Task<?>> any = Task.whenAny(Arrays.asList(new TaskCompletionSource<Integer>().getTask(), Task.forResult(9)));
        assertEquals(9, any.getResult().getResult());
    }

    @Test
    public void doWhileLoopsUntilTheConditionFails() {
        AtomicInteger count = new AtomicInteger();
        // The condition is checked before each pass: the count is 0, 1 and 2 on three passes, then
        // 3 fails it. The body therefore runs three times and the loop ends without an error.
        Task<Void> loop = Task.forResult(null).doWhile(() -> count.get() < 3, task -> {
            count.incrementAndGet();
            return null;
        });
        assertTrue(loop.isCompleted());
        assertNull(loop.getError());
        assertEquals(3, count.get());
    }
}
