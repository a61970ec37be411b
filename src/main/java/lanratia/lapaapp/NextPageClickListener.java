/*
 * Click handler that moves the parent PagerScreen's viewPager one page past whichever page is
 * current.
 */
package lanratia.lapaapp;

import android.view.View;

public class NextPageClickListener implements View.OnClickListener {
    public final PagerScreen parent;
    public NextPageClickListener(PagerScreen parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(View v) {
        parent.viewPager.setCurrentItem(parent.viewPager.getCurrentItem()+1);
    }
}
