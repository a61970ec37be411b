package lanratia.lapaapp;

import android.os.SystemClock;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A Future filled by request callbacks. Waiting threads block on this object's monitor and wake
 * through notifyAll.
 */
public class ResultFuture<T> implements Future<T>, Result.ValueListener<T>, Result.ErrorListener {
  public static <E> ResultFuture<E> create() {
    return new ResultFuture<>();
  }

  public com.android.volley.Request<?> request;
  public boolean done = false;
  public ExceptionBase error;
  public T result;

  @Override
  public synchronized boolean cancel(boolean mayInterruptIfRunning) {
    // Without an attached request, cancel does nothing and returns false.
    if (request == null) {
      return false;
    }

    if (!isDone()) {
      request.cancel();
      // Wakes the threads waiting in get, which then throw CancellationException.
      notifyAll();
      return true;
    }

    return false;
  }

  @Override
  public T get() throws InterruptedException, ExecutionException {
    try {
      return awaitResult(null);
    } catch (TimeoutException e) {
      // A null timeout waits until done (cancelled included), so TimeoutException cannot occur
      // here.
      throw new AssertionError(e);
    }
  }

  @Override
  public boolean isCancelled() {
    if (request == null) {
      return false;
    }
    return request.isCanceled();
  }

  @Override
  public synchronized boolean isDone() {
    // An error or a cancelled request also counts as done.
    return done || error != null || isCancelled();
  }

  public void setRequest(com.android.volley.Request<?> request) {
    this.request = request;
  }

  /**
   * A null timeout waits until done, a value of 0 or less checks once, and a positive value waits
   * until the deadline. An error takes precedence over a result. Ending with neither result nor
   * error throws CancellationException when the request was cancelled, else TimeoutException.
   */
  private synchronized T awaitResult(Long timeoutMs)
          throws InterruptedException, ExecutionException, TimeoutException {
    if (error != null) {
      throw new ExecutionException(error);
    }
    if (done) {
      return result;
    } else if (timeoutMs == null) {
      while (!isDone()) {
        wait(0);
      }
    } else if (timeoutMs <= 0) {
      // Do nothing.
    } else {
      final long now = SystemClock.uptimeMillis();
      final long deadline = now + timeoutMs;
      // wait can return early, so the remaining time is recomputed after each wake. For 500 ms, a
      // wake at 200 ms leaves 300.
      long remaining = deadline - now;

      while (!isDone() && remaining > 0) {
        wait(remaining);
        remaining = deadline - SystemClock.uptimeMillis();
      }
    }

    if (error != null) {
      throw new ExecutionException(error);
    }
    if (done) {
      return result;
    }
    if (isCancelled()) {
      throw new CancellationException();
    }
    throw new TimeoutException();
  }

  @Override
  public T get(long timeout, TimeUnit unit)
          throws InterruptedException, ExecutionException, TimeoutException {
    return awaitResult(TimeUnit.MILLISECONDS.convert(timeout, unit));
  }

  @Override public synchronized void onValue(T result) {
    done = true;
    this.result = result;
    notifyAll();
  }

  /**
   * Sets only error; isDone still becomes true through the error check.
   */
  @Override public synchronized void onError(ExceptionBase error) {
    this.error = error;
    notifyAll();
  }
}
