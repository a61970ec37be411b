package lanratia.lapaapp;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FirstCompletionContinuation implements Continuation {
   public final AtomicBoolean called;
   public final TaskCompletionSource callback;

   public FirstCompletionContinuation(AtomicBoolean called, TaskCompletionSource callback) {
      this.called = called;
      this.callback = callback;
   }

   /**
    * The shared flag lets only the first completing task set the result. Later tasks have their
    * error read and dropped.
    */
   public Void then(Task task) {
      if (this.called.compareAndSet(false, true)) {
         this.callback.setResult(task);
      } else {
         task.getError();
      }

      return null;
   }
}
