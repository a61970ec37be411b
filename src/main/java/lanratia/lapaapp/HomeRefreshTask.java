package lanratia.lapaapp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;

/**
 * Rebuilds the home tabs from AppState and, when the activity was started from a notification,
 * opens the screen that notification asks for.
 */
public class HomeRefreshTask implements Runnable {

    public final HomeFragment homeFragment;

    public HomeRefreshTask(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void run() {
        // Any NullPointerException during the refresh is logged at debug level, and the rest of
        // the refresh is skipped, including the final page selection.
        try {
            // Nothing happens until the tabs adapter exists.
            if (HomeFragment.access$getTabsAdapter(homeFragment) != null) {
                // The three key lists are rebuilt from scratch on every run, so keys of removed
                // items never survive a refresh.
                HomeFragment.access$getMyLapas(homeFragment).clear();
                HomeFragment.access$getFriendsLapas(homeFragment).clear();
                HomeFragment.access$getPublicLapas(homeFragment).clear();

                // Each key is inserted at index 0, so the lists hold the reverse of the map's
                // iteration order. An item that is both mine and shared goes only to the mine
                // list.
                for (LapaItem lapaItem : AppState.lapas.values()) {
                    if (lapaItem.isMine) {
                        HomeFragment.access$getMyLapas(homeFragment).add(0, lapaItem.key);
                        continue;
                    }
                    if (lapaItem.isShared) {
                        HomeFragment.access$getFriendsLapas(homeFragment).add(0, lapaItem.key);
                    }
                }
                AppLogger.logger.info("Lapa - Home numMine Lapas %s", HomeFragment.access$getMyLapas(homeFragment).size());
                AppLogger.logger.info("Lapa - Home numShared Lapas %s", HomeFragment.access$getFriendsLapas(homeFragment).size());

                // A photo download is started for every public item on each refresh.
                for (LapaItem lapaItem : AppState.publicLapas.values()) {
                    new PhotoDownloader(HomeFragment.access$getHostContext(homeFragment), lapaItem)
                            .execute();
                    HomeFragment.access$getPublicLapas(homeFragment).add(0, lapaItem.key);
                }

                // The current page is kept so it can be restored after the titles change.
                int position = homeFragment.viewPager.getCurrentItem();
                ArrayList<String> newTabTitles = new ArrayList<>();
                // When the fragment is not attached no titles are built, because getString needs a
                // host. The first tab is always present when attached; the other two appear only
                // when their lists are non-empty. For example, no shared items and 3 public items
                // give two tabs.
                if (homeFragment.isAdded()) {
                    newTabTitles.add(homeFragment.getString(R.string.str_tab_my_lapas));
                    if (HomeFragment.access$getFriendsLapas(homeFragment).size() > 0)
                        newTabTitles.add(homeFragment.getString(R.string.str_tab_friends_lapas));
                    if (HomeFragment.access$getPublicLapas(homeFragment).size() > 0)
                        newTabTitles.add(homeFragment.getString(R.string.str_tab_public_lapas));
                }

                // Titles are replaced only when the number of tabs changes.
                if (newTabTitles.size() != HomeFragment.access$getTabTitles(homeFragment).size()) {
                    HomeFragment.access$setTabTitles(homeFragment, newTabTitles);
                    if (homeFragment.viewPager.getCurrentItem() > HomeFragment.access$getTabTitles(homeFragment).size())
                        position = HomeFragment.access$getTabTitles(homeFragment).size() - 1;

                    // With a single tab the tab strip is hidden.
                    if (HomeFragment.access$getTabTitles(homeFragment).size() == 1)
                        homeFragment.tabContainer.setVisibility(View.GONE);
                    else
                        homeFragment.tabContainer.setVisibility(View.VISIBLE);
                }

                HomeFragment.access$getTabsAdapter(homeFragment).updateTitles(HomeFragment.access$getTabTitles(homeFragment));
                // Content is matched to tabs by comparing localized title strings, so the three
                // titles must all differ.
                for (String title : HomeFragment.access$getTabTitles(homeFragment)) {
                    if (title.equals(homeFragment.getString(R.string.str_tab_my_lapas))) {
                        AppLogger.logger.debug("Lapa - Home refresh Mine");
                        HomeFragment.access$getTabsAdapter(homeFragment).updateTabContent(title, HomeFragment.access$getMyLapas(homeFragment));
                        continue;
                    }
                    if (title.equals(homeFragment.getString(R.string.str_tab_friends_lapas))) {
                        AppLogger.logger.debug("Lapa - Home refresh Sharing");
                        HomeFragment.access$getTabsAdapter(homeFragment).updateTabContent(title, HomeFragment.access$getFriendsLapas(homeFragment));
                        continue;
                    }
                    if (title.equals(homeFragment.getString(R.string.str_tab_public_lapas))) {
                        AppLogger.logger.debug("Lapa - Home refresh Public");
                        HomeFragment.access$getTabsAdapter(homeFragment).updateTabContent(title, HomeFragment.access$getPublicLapas(homeFragment));
                    }
                }
                HomeFragment.access$getTabsAdapter(homeFragment).refreshTabs();

                // Open the screen requested by the notification that started the activity.
                Activity parentActivity = homeFragment.getActivity();
                if (parentActivity != null && parentActivity.getIntent() != null) {
                    AppLogger.logger.debug("Lapa - Home parentActivity intent != null");
                    Bundle extras = parentActivity.getIntent().getExtras();
                    if (extras != null) {
                        AppLogger.logger.debug("Lapa - Home parentActivity extras != null ");
                        // A missing tag or token is read as an empty string, and an empty value
                        // means no notification.
                        String notificationTag = extras.getString(AppConstants2.EXTRA_TAG, "");
                        String notificationToken = extras.getString(AppConstants2.EXTRA_BLUETOOTH_ID, "");
                        int identifier = -1;
                        // Without a token, the numeric id is resolved to a key, searching the
                        // user's items before the public ones; -1 means no id.
                        if (notificationToken.length() == 0) {
                            identifier = extras.getInt(AppConstants2.EXTRA_ID, -1);

                            if (identifier > -1) {
                                for (LapaItem lapaItem : AppState.lapas.values()) {
                                    if (lapaItem.id == identifier) {
                                        notificationToken = lapaItem.key;
                                        break;
                                    }
                                }
                                if (notificationToken.length() == 0) {
                                    for (LapaItem lapaItem : AppState.publicLapas.values()) {
                                        if (lapaItem.id == identifier) {
                                            notificationToken = lapaItem.key;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        AppLogger.logger.debug("Lapa - Notification %s %s %s", notificationTag, notificationToken, identifier);
                        // A screen opens only when there is both a tag and a resolved key, and
                        // that key is still present in the map for that tag.
                        if (notificationTag.length() > 0 && notificationToken.length() > 0) {
                            String screens = "";
                            if (notificationTag.equals(AppConstants2.TAG_NEAR_PUBLIC)) {
                                if (AppState.publicLapas.containsKey(notificationToken)) {
                                    // Public items are shown on the last tab.
                                    if (HomeFragment.access$getTabTitles(homeFragment).size() > 0)
                                        position = HomeFragment.access$getTabTitles(homeFragment).size() - 1;
                                    screens = AppConstants2.DEFAULT_SCREEN_RADAR;
                                }
                            } else if (notificationTag.equals(AppConstants2.TAG_SAFETY_MODE)
                                    || notificationTag.equals(AppConstants2.TAG_NEAR_MY_LOST)
                                    || notificationTag.equals(AppConstants2.TAG_NEAR_SHARED_LOST)) {

                                if (AppState.lapas.containsKey(notificationToken)) {
                                    screens = AppConstants2.DEFAULT_SCREEN_RADAR;
                                }
                            } else if (notificationTag.equals(AppConstants2.TAG_LOCATION_UPDATE)
                                    || notificationTag.equals(AppConstants2.TAG_LOST_LOCATION_UPDATE)) {
                                if (AppState.lapas.containsKey(notificationToken)) {
                                    screens = AppConstants2.DEFAULT_SCREEN_MAP;
                                }
                            }

                            if (screens.length() > 0) {
                                // Posted to the handler so the screen opens after this refresh,
                                // including the page selection below, has returned.
                                new Handler().post(new NotificationScreenOpener(this, notificationToken, parentActivity, screens));
                            }
                        }
                    }
                }

                // Applied last so a notification can override the restored page.
                homeFragment.viewPager.setCurrentItem(position);
            }
        } catch (NullPointerException e) {
            AppLogger.logger.debug(e.getLocalizedMessage());
        }
    }
}
