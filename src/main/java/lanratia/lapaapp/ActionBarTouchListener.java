/*
 * A shared, stateless touch listener that passes each touch to LapaActionBar.handleTouchAlpha,
 * then returns false so the view still receives and handles the event normally.
 */
package lanratia.lapaapp;

import android.view.MotionEvent;
import android.view.View;

import lanratia.lapaapp.UI.widgets.LapaActionBar;

public final class ActionBarTouchListener implements View.OnTouchListener {
    // Get Instance;
    public static final ActionBarTouchListener instance = new ActionBarTouchListener();
    // Private Constructor
    private ActionBarTouchListener() {
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        LapaActionBar.handleTouchAlpha(v, e);
        return false;
    }
}
