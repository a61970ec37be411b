/*
 * Reads AppState.lapas and AppState.publicLapas and refills the fragment's three key lists. It
 * derives the tab titles from which lists are non-empty, then pushes the titles and each tab's key
 * list into tabsAdapter, and finally restores or overrides the ViewPager page. The notification
 * branch reads the host activity's intent extras and resolves an item key from either a token or a
 * numeric id. It then picks a screen from the tag and posts a NotificationScreenOpener. All state
 * passes through HomeFragment's public fields, and new Handler() needs a Looper on the calling
 * thread, so this must run on a thread that has one, such as the UI thread.
 */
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
public class HomeTabsRefresher implements Runnable {

    /**
     * The fragment whose public fields carry all of the state. The key lists are cleared and
     * refilled in place rather than replaced, so anything else holding those list objects sees
     * each refresh.
     */
    public final HomeFragment homeFragment;

    public HomeTabsRefresher(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void run() {
        // Any NullPointerException during the refresh is logged at debug level, and the rest of
        // the refresh is skipped, including the final page selection.
        try {
            // Nothing happens until the tabs adapter exists.
            if (homeFragment.tabsAdapter != null) {
                // The three key lists are rebuilt from scratch on every run, so keys of removed
                // items never survive a refresh.
                homeFragment.myLapas.clear();
                homeFragment.friendsLapas.clear();
                homeFragment.publicLapas.clear();

                // Each key is inserted at index 0, so the lists hold the reverse of the map's
                // iteration order. An item that is both mine and shared goes only to the mine
                // list.
                for (LapaItem lapaItem : AppState.lapas.values()) {
                    if (lapaItem.isMine) {
                        homeFragment.myLapas.add(0, lapaItem.key);
                        continue;
                    }
                    if (lapaItem.isShared) {
                        homeFragment.friendsLapas.add(0, lapaItem.key);
                    }
                }
                AppLogger.logger.info("Lapa - Home numMine Lapas %s", homeFragment.myLapas.size());
                AppLogger.logger.info("Lapa - Home numShared Lapas %s", homeFragment.friendsLapas.size());

                // A photo download is started for every public item on each refresh.
                for (LapaItem lapaItem : AppState.publicLapas.values()) {
                    // Each run creates a new PhotoDownloader and calls execute before the key is
                    // added, so downloads start even when the fragment is not attached and no
                    // public tab is shown.
                    new PhotoDownloader(homeFragment.context, lapaItem)
                            .execute();
                    homeFragment.publicLapas.add(0, lapaItem.key);
                }

                // The current page is kept so it can be restored after the titles change.
                int position = homeFragment.viewPager.getCurrentItem();
                // A fresh list on every run, so the comparison below is by content through equals,
                // not by identity.
                ArrayList<String> newTabTitles = new ArrayList<>();
                // When the fragment is not attached no titles are built, because getString needs a
                // host. The first tab is always present when attached; the other two appear only
                // when their lists are non-empty. For example, no shared items and 3 public items
                // give two tabs.
                if (homeFragment.isAdded()) {
                    newTabTitles.add(homeFragment.getString(R.string.str_tab_my_lapas));
                    if (homeFragment.friendsLapas.size() > 0)
                        newTabTitles.add(homeFragment.getString(R.string.str_tab_friends_lapas));
                    if (homeFragment.publicLapas.size() > 0)
                        newTabTitles.add(homeFragment.getString(R.string.str_tab_public_lapas));
                }

                // Titles are replaced only when the tabs change.
                if (!newTabTitles.equals(homeFragment.tabTitles)) {
                    // From here tabTitles holds the new list; when the titles are unchanged, the
                    // old list object is kept.
                    homeFragment.tabTitles = newTabTitles;
                    // The saved page is moved to the last index only when the current item is
                    // greater than the new tab count. For example, current item 3 with two titles
                    // gives position 1.
                    if (homeFragment.viewPager.getCurrentItem() > homeFragment.tabTitles.size())
                        position = homeFragment.tabTitles.size() - 1;

                    // With a single tab the tab strip is hidden.
                    if (homeFragment.tabTitles.size() == 1)
                        homeFragment.tabContainer.setVisibility(View.GONE);
                    else
                        homeFragment.tabContainer.setVisibility(View.VISIBLE);
                }

                // updateTitles and the content updates run on every refresh, even when the titles
                // did not change, so items added since the last run still reach the adapter.
                homeFragment.tabsAdapter.updateTitles(homeFragment.tabTitles);
                // Content is matched to tabs by comparing localized title strings, so the three
                // titles must all differ.
                for (String title : homeFragment.tabTitles) {
                    // When the fragment is not attached, tabTitles has just become empty, so this
                    // loop does not run and its getString calls, which need a host, are never
                    // made.
                    if (title.equals(homeFragment.getString(R.string.str_tab_my_lapas))) {
                        AppLogger.logger.debug("Lapa - Home refresh Mine");
                        homeFragment.tabsAdapter.updateTabContent(title, homeFragment.myLapas);
                        continue;
                    }
                    if (title.equals(homeFragment.getString(R.string.str_tab_friends_lapas))) {
                        AppLogger.logger.debug("Lapa - Home refresh Sharing");
                        homeFragment.tabsAdapter.updateTabContent(title, homeFragment.friendsLapas);
                        continue;
                    }
                    if (title.equals(homeFragment.getString(R.string.str_tab_public_lapas))) {
                        AppLogger.logger.debug("Lapa - Home refresh Public");
                        homeFragment.tabsAdapter.updateTabContent(title, homeFragment.publicLapas);
                    }
                }
                // Called once, after every updateTabContent call has been made.
                homeFragment.tabsAdapter.refreshTabs();

                // Open the screen requested by the notification that started the activity.
                Activity parentActivity = homeFragment.getActivity();
                // getActivity returns null when the fragment is detached, and the intent is also
                // checked before its extras are read.
                if (parentActivity != null && parentActivity.getIntent() != null) {
                    AppLogger.logger.debug("Lapa - Home parentActivity intent != null");
                    Bundle extras = parentActivity.getIntent().getExtras();
                    if (extras != null) {
                        AppLogger.logger.debug("Lapa - Home parentActivity extras != null ");
                        // A missing tag or token is read as an empty string, and an empty value
                        // means no notification.
                        String notificationTag = extras.getString(AppKeys.EXTRA_TAG, "");
                        String notificationToken = extras.getString(AppKeys.EXTRA_BLUETOOTH_ID, "");
                        // Stays -1 when a token was given, so the log line below shows -1 in that
                        // case.
                        int identifier = -1;
                        // Without a token, the numeric id is resolved to a key, searching the
                        // user's items before the public ones; -1 means no id.
                        if (notificationToken.length() == 0) {
                            identifier = extras.getInt(AppKeys.EXTRA_ID, -1);

                            if (identifier > -1) {
                                for (LapaItem lapaItem : AppState.lapas.values()) {
                                    // The first item with a matching id wins, and ids are compared
                                    // as ints.
                                    if (lapaItem.id == identifier) {
                                        notificationToken = lapaItem.key;
                                        break;
                                    }
                                }
                                // The public map is searched only when the user's items gave no
                                // key, so the user's item wins when both maps hold the same id.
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
                            // screens stays empty unless the tag is known and its map holds the
                            // key, so an unknown tag or a stale key opens nothing.
                            String screens = "";
                            if (notificationTag.equals(AppKeys.TAG_NEAR_PUBLIC)) {
                                // For example, with three tabs the page becomes 2. With no tabs,
                                // the saved position is left as it is.
                                if (AppState.publicLapas.containsKey(notificationToken)) {
                                    // Public items are shown on the last tab.
                                    if (homeFragment.tabTitles.size() > 0)
                                        position = homeFragment.tabTitles.size() - 1;
                                    screens = AppKeys.DEFAULT_SCREEN_RADAR;
                                }
                            } else if (notificationTag.equals(AppKeys.TAG_SAFETY_MODE)
                                    || notificationTag.equals(AppKeys.TAG_NEAR_MY_LOST)
                                    || notificationTag.equals(AppKeys.TAG_NEAR_SHARED_LOST)) {

                                // Safety-mode and lost-item tags are checked only against the
                                // user's items, never the public ones.
                                if (AppState.lapas.containsKey(notificationToken)) {
                                    screens = AppKeys.DEFAULT_SCREEN_RADAR;
                                }
                            } else if (notificationTag.equals(AppKeys.TAG_LOCATION_UPDATE)
                                    || notificationTag.equals(AppKeys.TAG_LOST_LOCATION_UPDATE)) {
                                // Location-update tags open the map screen instead of the radar,
                                // again only for a key found in the user's items.
                                if (AppState.lapas.containsKey(notificationToken)) {
                                    screens = AppKeys.DEFAULT_SCREEN_MAP;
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
