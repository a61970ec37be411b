/*
 * Holds only the ViewPager field, which stays null until assigned.
 */
package lanratia.lapaapp;

import androidx.viewpager.widget.ViewPager;

/**
 * A screen built around a ViewPager; NextPageClickListener moves it to its next page.
 */
public class PagerScreen {
    public ViewPager viewPager;
}
