/*
 * Continuation that hands only the first finished task to the completion source; the AtomicBoolean
 * passed in decides which call wins. Later tasks only have their error read, and nothing else is
 * done with them.
 */
package lanratia.lapaapp;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FirstCompletionContinuation implements Continuation {
   public final AtomicBoolean called;
   public final TaskCompletionSource completionSource;

   public FirstCompletionContinuation(AtomicBoolean called, TaskCompletionSource completionSource) {
      this.called = called;
      this.completionSource = completionSource;
   }

   public Void then(Task task) {
      if (this.called.compareAndSet(false, true)) {
         this.completionSource.setResult(task);
      } else {
         task.getError();
      }

      return null;
   }
}
