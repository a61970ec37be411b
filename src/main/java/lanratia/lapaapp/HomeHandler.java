/*
 * Binds a Handler to whichever Looper its creator passes in, and keeps the HomeFragment that work
 * posted to it can reach through the public field.
 */
package lanratia.lapaapp;

import android.os.Handler;
import android.os.Looper;

/**
 * Home's handler, on which Home's periodic refresh (HomeRefreshTask) runs.
 */
public class HomeHandler extends Handler {
    public final HomeFragment fragment;

    public HomeHandler(HomeFragment fragment, Looper looper) {
        super(looper);
        this.fragment = fragment;
    }
}
