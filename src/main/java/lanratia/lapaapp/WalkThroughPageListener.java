/*
 * Only page selection does anything here; the scroll progress and scroll state callbacks are left
 * empty.
 */
package lanratia.lapaapp;

import androidx.viewpager.widget.ViewPager;

/**
 * The first-run walk-through's page listener (set on its indicator): it logs each page the user
 * reaches.
 */
public class WalkThroughPageListener implements ViewPager.OnPageChangeListener {
    public final HowToFragment fragment;

    public WalkThroughPageListener(HowToFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        // position is zero-based, so adding 1 gives a 1-based page number: the first page logs as
        // 1 of pageCount.
        AppLogger.forTag(HowToFragment.TAG).debug("walk-through page %s of %s", position + 1, HowToFragment.pageCount);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
