/*
 * Runs on the first global layout after it is registered on the e-mail field's view tree and
 * starts ShareFragment.runButtonAnimation with 0 and 100.
 */
package lanratia.lapaapp;

import android.view.ViewTreeObserver;

/**
 * Waits for the share tab's e-mail field to be laid out once it opens, then moves the add button
 * below it (the closing path moves it back).
 */
public class ListHeightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ShareFragment fragment;

    public ListHeightLayoutListener(ShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // Removed before animating, so later layout passes do not start the animation again.
        fragment.emailInput.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ShareFragment.runButtonAnimation(fragment, 0, 100);
    }
}
