/*
 * Resets the progress of the spinner that ScanFragment.getSpinner returns for the fragment given
 * at construction, each time an animation ends. The other callbacks only pass through to the
 * adapter's default handling.
 */
package lanratia.lapaapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class OverlayAnimatorListener extends AnimatorListenerAdapter
{
	public final ScanFragment overlayView;

	public OverlayAnimatorListener(ScanFragment view)
	{
		super();
		overlayView = view;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		super.onAnimationCancel(animation);
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// This also runs after a cancel, because an Android Animator calls onAnimationEnd after
		// onAnimationCancel, so the spinner returns to zero either way.
		ScanFragment.getSpinner(overlayView).setProgress(0f);
	}

	@Override
	public void onAnimationPause(Animator animation) {
		super.onAnimationPause(animation);
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		super.onAnimationRepeat(animation);
	}

	@Override
	public void onAnimationResume(Animator animation) {
		super.onAnimationResume(animation);
	}

	@Override
	public void onAnimationStart(Animator animation) {
		super.onAnimationStart(animation);
	}
}
