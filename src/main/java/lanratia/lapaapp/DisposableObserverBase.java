/*
 * Base RxJava observer that keeps its upstream Disposable in an atomic reference. This lets
 * callers dispose the observer itself, and onStart runs when the first subscription is accepted.
 */
package lanratia.lapaapp;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.util.EndConsumerHelper;
import androidx.annotation.NonNull;
import java.util.concurrent.atomic.AtomicReference;

public abstract class DisposableObserverBase<T> implements Observer<T>, Disposable {
   public final AtomicReference<Disposable> disposable = new AtomicReference();

   public final void dispose() {
      DisposableHelper.dispose(this.disposable);
   }

   public final boolean isDisposed() {
      return this.disposable.get() == DisposableHelper.DISPOSED;
   }

   public final void onSubscribe(@NonNull Disposable upstream) {
      // setOnce accepts only the first upstream. A second one is disposed and reported through
      // EndConsumerHelper, so onStart never runs twice.
      if (EndConsumerHelper.setOnce(this.disposable, upstream, this.getClass())) {
         this.onStart();
      }

   }

   /**
    * Subclass hook that runs once the upstream is set; it does nothing by default.
    */
   public void onStart() {
   }
}
