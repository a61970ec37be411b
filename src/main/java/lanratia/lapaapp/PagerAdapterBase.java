/*
 * Base for the app's tab pagers. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the shown page
 * reaches resumed; the others stop at started. Subclasses supply the pages and the count.
 */
package lanratia.lapaapp;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * A pager of fragments, one per page, whose pages can be rebuilt when their data changes.
 */
public abstract class PagerAdapterBase extends FragmentStatePagerAdapter {

    public PagerAdapterBase(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /** Rebuilds the tabs and their pages (getItemPosition decides which pages are made again). */
    public void refreshTabs() {
        notifyDataSetChanged();
    }
}
