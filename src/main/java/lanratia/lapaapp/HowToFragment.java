/*
 * Shows a paged walk-through with a circle indicator, optionally as a first-launch screen with a
 * skip button. newInstance stores the first-time flag in the arguments, and onCreate copies it
 * into showSkipButton. onCreateView uses that flag to decide whether the skip button shows and
 * whether a WalkThroughPageListener is attached. Pressing skip saves the first-time preference as
 * false, logs a finish or close analytics event from the current page, then removes the fragment
 * and hides its container.
 */
package lanratia.lapaapp;

import androidx.viewpager.widget.PagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.viewpagerindicator.CirclePageIndicator;

public class HowToFragment extends Fragment implements View.OnClickListener {
    public PagerAdapter adapter;
    public ViewPager viewPager;
    public Button skipButton;
    public boolean firstTime = true;
    public FirebaseAnalytics analytics;
    public boolean showSkipButton = false;


    /**
     * Arguments keys
     */
    public static final String TAG = "lanratia.lapaapp.Hta";
    public static final String IS_FIRST_TIME_KEY = TAG + "isFirstTime";

    /**
     * Constants
     */
    public static int pageCount = 6;


    public HowToFragment() {
    }

    /**
     * Arguments keep the flag across fragment re-creation, where a constructor parameter would be
     * lost.
     */
    public static HowToFragment newInstance(boolean isFirstTime) {
        HowToFragment fragment = new HowToFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_FIRST_TIME_KEY, isFirstTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments showSkipButton stays false: the skip button is hidden and no page
        // listener is attached.
        if (getArguments() != null) {
            showSkipButton = getArguments().getBoolean(IS_FIRST_TIME_KEY);
        }
        // analytics stays null without a context, and trackWalkThroughClosed then logs nothing.
        if (getContext() != null)
            analytics = FirebaseAnalytics.getInstance(getContext());
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_how_to, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // Each pager position gets a new ScreenSlidePageFragment for that index.
        adapter = new WalkThroughAdapter(getFragmentManager());
        viewPager.setAdapter(adapter);
        skipButton = (Button) view.findViewById(R.id.buttonSkip);
        skipButton.setOnClickListener(this);
        // Must follow the skipButton assignment, since it reads that field.
        hideSkipIfNeeded();
        CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        if (getContext() != null) {
            indicator.setPageColor(ContextCompat.getColor(getContext(),R.color.lapa_gray_80));
            indicator.setFillColor(ContextCompat.getColor(getContext(),R.color.lapa_blue));
        }
        indicator.setSnap(false);
        // A color of 0 is fully transparent, so the indicator circles have no visible stroke.
        indicator.setStrokeColor(0);
        if (showSkipButton)
            indicator.setOnPageChangeListener(new WalkThroughPageListener(this));
        return view;
    }


    private void hideSkipIfNeeded() {
        if (!showSkipButton) {
            skipButton.setVisibility(View.GONE);
        }
    }

    /**
     * Removes this fragment and hides its container when it was shown on first launch
     */
    private void hideFirstTimeView() {
        // Does nothing when not shown as the first-time screen or when detached from its activity.
        if (showSkipButton && getActivity() != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();

            View topLabel = getActivity().findViewById(R.id.fragmentHowToFirstTime);
            topLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are handled only for the skip button on the first-time screen.
        if (v.getId() == skipButton.getId() && showSkipButton && getContext() != null) {
            // Skip clicked: clear the first-time flag and close the walk through
            AppPreferences.saveFirstTime(getContext(), "isFirstTime", false);
            // Logged before the fragment is removed, while viewPager still reports the page the
            // user stopped on.
            trackWalkThroughClosed();
            hideFirstTimeView();
        }
    }

    private class WalkThroughAdapter extends FragmentStatePagerAdapter {
        public WalkThroughAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Reads the static pageCount, which also sets the last-page index checked in
            // trackWalkThroughClosed.
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            return ScreenSlidePageFragment.newInstance(position);
        }
    }

    /**
     * Tracks finishing or closing the walk through with Firebase Analytics
     */
    private void trackWalkThroughClosed() {
        if (analytics != null && viewPager != null) {
            int currentItemPosition = viewPager.getCurrentItem();
            // Check if user stopped at last step - if yes, he completed walk through, otherwise he closed it without completing.
            if (currentItemPosition == pageCount - 1) {
                AnalyticsLogger.logEvent(analytics, 1, "finish_walk_through", "walk_through", AppState.userId);
            } else {
                AnalyticsLogger.logEvent(analytics, 2, "close_walk_through_without_completing", "walk_through", AppState.userId);
            }
        }
    }
}
