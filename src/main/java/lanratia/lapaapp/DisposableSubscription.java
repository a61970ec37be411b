/*
 * Reactive Streams subscription that pairs an upstream Subscription with one extra Disposable
 * resource, so cancel and dispose tear down both. The class extends AtomicLong so the object
 * itself can count demand requested before the upstream arrives.
 */
package lanratia.lapaapp;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import org.reactivestreams.Subscription;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class DisposableSubscription extends AtomicLong implements Subscription, Disposable {

   public static final long SERIAL_ID = 7028635084060361255L;
   public final AtomicReference<Disposable> resource;
   public final AtomicReference<Subscription> subscription;

   public DisposableSubscription() {
      this.subscription = new AtomicReference();
      this.resource = new AtomicReference();
   }

   public DisposableSubscription(Disposable initialResource) {
      this();
      // lazySet stores the initial resource without a full memory barrier, which is enough during
      // construction.
      this.resource.lazySet(initialResource);
   }

   public void cancel() {
      this.dispose();
   }

   public void dispose() {
      SubscriptionHelper.cancel(this.subscription);
      DisposableHelper.dispose(this.resource);
   }

   /**
    * Only the subscription slot is checked; dispose marks it CANCELLED even if no upstream was
    * ever set.
    */
   public boolean isDisposed() {
      return this.subscription.get() == SubscriptionHelper.CANCELLED;
   }

   /**
    * Before setUpstream, requested amounts are added to this object's own count. Once the upstream
    * is set, they are forwarded directly.
    */
   public void request(long count) {
      SubscriptionHelper.deferredRequest(this.subscription, this, count);
   }

   /**
    * replace swaps in the new resource without disposing the old one, while setResource disposes
    * the previous one. Both dispose the new resource and return false once this object is
    * disposed.
    */
   public boolean replaceResource(Disposable newResource) {
      return DisposableHelper.replace(this.resource, newResource);
   }

   public boolean setResource(Disposable newResource) {
      return DisposableHelper.set(this.resource, newResource);
   }

   public void setUpstream(Subscription upstream) {
      // deferredSetOnce installs the upstream once and then forwards any demand accumulated so
      // far.
      SubscriptionHelper.deferredSetOnce(this.subscription, this, upstream);
   }
}
