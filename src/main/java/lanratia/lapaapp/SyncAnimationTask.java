/*
 * Each time the timer fires, it re-initialises the activity's spinner and starts a pulsing fade on
 * the activating message view. Each fade runs 500 ms between alpha 0.5 and 1.0 and keeps its end
 * value. Each fade's listener receives the opposite animation.
 */
package lanratia.lapaapp;

import android.os.Looper;
import android.view.animation.AlphaAnimation;

import java.util.TimerTask;

import lanratia.lapaapp.UI.new_lapa.NewSyncLapaActivity;

public class SyncAnimationTask extends TimerTask {
  public final NewSyncLapaActivity activity;
  public SyncAnimationTask(NewSyncLapaActivity activity) {
    super();
    this.activity = activity;
  }
  @Override
  public void run() {
    // TimerTask runs on the timer's background thread, so the view work is posted to the main
    // looper, where Android views must be touched.
    new android.os.Handler(Looper.getMainLooper()).post(() ->
    {
      NewSyncLapaActivity.callInitSpinner(activity);
      // for fading and visiblity
      final AlphaAnimation fadeInAnim = new AlphaAnimation(0.5f, 1.0f);
      fadeInAnim.setDuration(500);
      fadeInAnim.setFillAfter(true);
      final AlphaAnimation fadeOutAnim = new AlphaAnimation(1.0f, 0.5f);
      fadeOutAnim.setDuration(500);
      fadeOutAnim.setFillAfter(true);

      fadeInAnim.setAnimationListener(new FadeInListener(this,fadeOutAnim));
      fadeOutAnim.setAnimationListener(new FadeOutListener(this,fadeInAnim));
      activity.activatingMessageView.startAnimation(fadeInAnim);
    });
  }
}
