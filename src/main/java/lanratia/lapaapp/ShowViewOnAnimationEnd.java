/*
 * Animation listener that makes a given view visible once the animation finishes, so the view
 * keeps its earlier visibility while the animation runs.
 */
package lanratia.lapaapp;

import android.view.View;
import android.view.animation.Animation;

import lanratia.lapaapp.UI.new_lapa.NewSyncLapaActivity;

public class ShowViewOnAnimationEnd implements Animation.AnimationListener {

	public final View _view;
	public final NewSyncLapaActivity activity;

	public ShowViewOnAnimationEnd(NewSyncLapaActivity activity, View view) {
		this.activity = activity;
		_view = view;
	}

	@Override
	public void onAnimationStart(Animation installAnimation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// This replaces GONE or INVISIBLE.
		_view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
