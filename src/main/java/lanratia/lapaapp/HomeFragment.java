/*
 * Hosts the home screen, a ViewPager of lapa-list tabs built from three name lists (own, friends',
 * public). onResume registers a ChangeReceiver for seven actions and may refresh tabs, post a
 * 30-second task, download photos, send the messaging token and fetch lists; onPause unregisters
 * the receiver and cancels the task. Every tab refresh goes through refreshTabs, which runs
 * refreshRunnable at once or debounces it on a main-thread handler. The static accessors let
 * helper classes in the package read and change the fragment's lists, adapter and context.
 */
package lanratia.lapaapp;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.UI.new_lapa.SelectLapaActivity;

public class HomeFragment extends BaseFragment {

	public ViewPager viewPager;
	public FirebaseAnalytics analytics;
	/**
	 * Application context taken in onCreate; it stays null if the fragment had no activity then,
	 * and photo downloads, the network check and openAddLapa all use it.
	 */
	public Context context;
	public ChangeReceiver changeReceiver;
	public ArrayList<String> tabTitles = new ArrayList<>();
	public ArrayList<String> myLapas = new ArrayList<>();
	public ArrayList<String> friendsLapas = new ArrayList<>();
	public ArrayList<String> publicLapas = new ArrayList<>();
	/**
	 * Static, so every HomeFragment instance shares it: it records whether clearRunnable is posted
	 * on handler and keeps it from being posted twice.
	 */
	public static boolean refreshScheduled;
	public LinearLayout tabContainer;
	public LapaTabsAdapter tabsAdapter;
	/**
	 * Main-looper handler that runs clearRunnable 30 seconds after onResume posts it.
	 */
	public Handler handler = new HomeHandler(this, Looper.getMainLooper());
	public final Runnable clearRunnable = new HomeRefreshTask(this);

	/**
	 * refreshTabs either runs this directly or posts it on refreshHandler, removing any pending
	 * post first, so a burst of requests ends in one run.
	 */
	public Runnable refreshRunnable = new HomeTabsRefresher(this);
	public Handler refreshHandler = new Handler(Looper.getMainLooper());

	public HomeFragment() {
	}

	public static Context getAppContext(HomeFragment fragment) {
		return fragment.context;
	}

	/**
	 * Returns the same field as getAppContext, the application context rather than the activity.
	 */
	public static Context getHostContext(HomeFragment fragment) {
		return fragment.context;
	}

	public static LapaTabsAdapter getTabsAdapter(HomeFragment fragment) {
		return fragment.tabsAdapter;
	}

	public static ArrayList<String> getMyLapas(HomeFragment fragment) {
		return fragment.myLapas;
	}

	public static ArrayList<String> getFriendsLapas(HomeFragment fragment) {
		return fragment.friendsLapas;
	}

	public static ArrayList<String> getPublicLapas(HomeFragment fragment) {
		return fragment.publicLapas;
	}

	public static ArrayList<String> getTabTitles(HomeFragment fragment) {
		return fragment.tabTitles;
	}

	/**
	 * Replaces the fragment's list and returns the argument so a caller can assign and use it in
	 * one expression; the adapter keeps its own reference to the old list.
	 */
	public static ArrayList<String> setTabTitles(HomeFragment fragment, ArrayList<String> tabTitles) {
		fragment.tabTitles = tabTitles;
		return tabTitles;
	}

	public static HomeFragment newInstance() {
		return new HomeFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// analytics and context stay null when the fragment has no context or activity at this
		// point; onOptionsItemSelected checks analytics for null before logging.
		if (getContext() != null) {
			analytics = FirebaseAnalytics.getInstance(getContext());
		}
		if (getActivity() != null) {
			context = getActivity().getApplicationContext();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.home_menu_home, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The add item logs a debug line and, when analytics exists, an analytics event before
		// opening the add screen, and returns true to mark the item handled; other items return
		// false.
		if (item.getItemId() == R.id.add_menu) {
			AppLogger.logger.debug("Click add Lapa");
			if (analytics != null) {
				AnalyticsLogger.logEvent(analytics, 17, "click_add_lapa", "add_lapa", AppState.userId);
			}
			openAddLapa();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);

		// The adapter holds the same tabTitles list object as the fragment, so changes made to
		// that list show up in the tab count and titles.
		tabsAdapter = new LapaTabsAdapter(getChildFragmentManager(), tabTitles);

		viewPager = view.findViewById(R.id.pager);

		viewPager.setAdapter(tabsAdapter);

		TabLayout tabLayout = view.findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		tabContainer = view.findViewById(R.id.linearLayoutTab);

		// The "protected_apps" flag in the private "default" preferences records that the
		// background-run prompt was handled, so each prompt below is skipped once it is set.
		SharedPreferences prefs = getContext() != null ? getContext().getSharedPreferences("default", Context.MODE_PRIVATE) : null;
		SharedPreferences.Editor editor = prefs.edit();

		// On Asus devices whose model contains one of four prefixes, a dialog asks for auto-start;
		// tapping OK or dismissing it sets the flag, so it appears once.
		if ("asus".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
			if (Build.MODEL.contains("ASUS_Z") || Build.MODEL.contains("ASUS_T") ||
					Build.MODEL.contains("ASUS_X") || Build.MODEL.contains("ASUS_A")) {
				if (!prefs.getBoolean("protected_apps", false)) {
					AlertDialog.Builder builder =
							new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
					builder.setTitle("Auto-Start Required")
							.setMessage("Please open Asus Auto-start Manager and ensure that Lapa App is allowed. Otherwise, RingPhone, SafetyMode and LastSeenLocation will not work properly.")
							.setPositiveButton("OK", (dialog, i) -> editor.putBoolean("protected_apps", true).apply())
							.setOnDismissListener(dialog -> editor.putBoolean("protected_apps", true).apply())
							.create().show();
				}
			}
		} else if ("huawei".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
			// On Huawei devices the prompt appears only when the protected-apps screen resolves to
			// an activity; only Check & Allow sets the flag, so closing the dialog another way
			// shows it again on the next view creation.
			Intent intent = new Intent();
			intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
			List<ResolveInfo> lis = getContext().getPackageManager().queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			if (lis.size() > 0) {
				if (!prefs.getBoolean("protected_apps", false)) {
					try {
						AlertDialog.Builder builder =
								new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
						builder
								.setTitle("Protected Apps")
								.setMessage("In order for Lapa to work correctly running on background must be allowed.")
								.setPositiveButton("Check & Allow", (dialog, i) -> {
									startActivity(intent);
									editor.putBoolean("protected_apps", true).apply();
								})
								.create()
								.show();

					} catch (IllegalStateException e) {
						// An IllegalStateException from building or showing the dialog is
						// swallowed, and the view is still returned.
						e.getMessage();
					}
				}
			}
		}

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering once and clearing the field makes a second onPause without onResume do
		// nothing; cancelling the timed task keeps it from running while paused.
		if (changeReceiver != null && getActivity() != null) {
			getActivity().unregisterReceiver(changeReceiver);
			changeReceiver = null;
		}
		cancelPendingRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();

		LapaService.instance.resetConnections();

		AppLogger.logger.debug("Lapa - onResume");
		// A new receiver is made on every resume and registered with one filter per action; the
		// single unregisterReceiver call in onPause removes all seven registrations.
		changeReceiver = new ChangeReceiver();
		if (getActivity() != null) {
			getActivity().registerReceiver(changeReceiver, new IntentFilter("BATTERY_CHANGED"));
			getActivity().registerReceiver(changeReceiver, new IntentFilter("PUBLIC_LAPAS_CHANGED"));
			getActivity().registerReceiver(changeReceiver, new IntentFilter("SHARED_LAPAS_CHANGED"));
			getActivity().registerReceiver(changeReceiver, new IntentFilter("DownloadImageAsyncTask"));
			getActivity().registerReceiver(changeReceiver, new IntentFilter("OUTRANGE"));
			getActivity().registerReceiver(changeReceiver, new IntentFilter("INRANGE"));
			getActivity().registerReceiver(changeReceiver, new IntentFilter("ACTION_PHOTO_DOWNLOADED"));
		}

		// A userId of -1 or below skips all user-dependent work; here the refresh runs at once,
		// since false means no delay.
		if (AppState.userId > -1) {
			refreshTabs(false);
		}
		// The periodic refresh (tiles brighten or dim as lapas come in and out of range); onPause
		// stops it.
		if (!refreshScheduled) {
			// Setting the static flag before posting means another instance resuming will not post
			// a second copy.
			refreshScheduled = true;
			handler.postDelayed(clearRunnable, 30000);
		}
		// The rest runs only with a valid user and a network connection; without a connection none
		// of it is retried on this resume.
		if (AppState.userId > -1 && NetworkUtils.isConnected(context)) {
			AppLogger.logger.debug("Lapa - Home refreshHome onResume");
			// refreshPhotos is cleared before downloads start, so they run once per set flag; each
			// lapa with a photo gets its own PhotoDownloader.
			if (AppState.refreshPhotos) {
				AppState.refreshPhotos = false;
				for (LapaItem lapaItem : AppState.lapas.values()) {
					if (lapaItem.hasPhoto) {
						new PhotoDownloader(context, lapaItem).execute();
					}
				}
			}
			// The token arrives asynchronously; the success listener sends it with the user id and
			// time zone, and TokenUpdateCallback gets both the fragment and the token.
			FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
				final String token = instanceIdResult.getToken();
				AppLogger.logger.debug("Lapa - Home token received");
				Api.instance.deviceStore.deviceApi.updateToken(AppState.userId, token, TimeUtils.getTimeZone(context), new TokenUpdateCallback(this, token));
			});
			// needsInitialSync is cleared first, so the version report and lapa fetch happen once
			// until it is set again, even if the requests fail.
			if (AppState.needsInitialSync) {
				AppState.needsInitialSync = false;
				String version;
				try {
					PackageInfo info = context.getPackageManager().getPackageInfo(context.
							getPackageName(), 0);
					version = info.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					AppLogger.logger.info("Lapa - Facebook Error - %s", e.getLocalizedMessage());
					// The version falls back to an empty string so sendAppVersion still runs.
					version = "";
				}
				Api.instance.installStore.installApi.sendAppVersion(AppState.userId, version, new InstallationFlagsCallback(this));
				AppLogger.logger.info("Lapa - Home getMyLapas %s", AppState.userId);
				Api.instance.myLapasStore.myLapasApi.fetchMyLapas(AppState.userId, new MyLapasCallback(this));
			}
		}
	}


	/**
	 * Removes the pending clearRunnable and clears the flag; when the flag is already false,
	 * nothing is removed.
	 */
	private void cancelPendingRefresh() {
		if (refreshScheduled) {
			refreshScheduled = false;
			handler.removeCallbacks(clearRunnable);
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing SelectLapaActivity in the
	 * task rather than placing another copy on top.
	 */
	public void openAddLapa() {
		Intent intent = new Intent(context,
				SelectLapaActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * refreshTabsOf and refreshHome behave the same: both pass their flag to refreshTabs as its
	 * delay argument, so true means a 250 ms debounced refresh and false an immediate one.
	 */
	public static void refreshTabsOf(HomeFragment fragment, boolean refreshContent) {
		fragment.refreshTabs(refreshContent);
	}

	public static void refreshHome(HomeFragment fragment, boolean refreshContent) {
		fragment.refreshTabs(refreshContent);
	}

	/**
	 * Pager adapter whose page count and titles come from tabTitles; it records each list fragment
	 * it builds under its title in tabFragments so updateTabContent can push new lists to it.
	 */
	public class LapaTabsAdapter extends PagerAdapterBase {
		public LinkedHashMap<String, LapaListFragment> tabFragments = new LinkedHashMap<>();
		public ArrayList<String> tabTitles;

		public LapaTabsAdapter(FragmentManager fm, ArrayList<String> tabTitles) {
			super(fm);
			this.tabTitles = tabTitles;
		}

		/**
		 * True when any title in compareList is absent from the current titles; removals alone
		 * give false. Example: current [A, B] with new [A] gives false, new [A, C] gives true.
		 */
		private boolean hasNewTitles(ArrayList<String> compareList) {
			for (String item : compareList) {
				if (!this.tabTitles.contains(item)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Sets the tab titles.
		 *
		 * @param tabTitles new tab titles
		 * @return whether {@code tabTitles} holds a title missing from the current titles
		 */
		public boolean updateTitles(ArrayList<String> tabTitles) {
			// The new list is stored either way; the return value only tells the caller whether a
			// title was added.
			if (hasNewTitles(tabTitles)) {
				this.tabTitles = tabTitles;
				return true;
			}
			this.tabTitles = tabTitles;
			return false;
		}

		@Override
		public BaseFragment getItem(int position) {
			// Page 0 is always the own-lapas tab. Page 1 is friends' lapas when that list is
			// non-empty, else public lapas when that is non-empty, else null; any later page is
			// the public tab. Example: friends empty, public non-empty gives public on page 1.
			if (position == 0) {
				LapaListFragment baseListFragment =
						LapaListFragment.newInstance(getString(R.string.str_tab_my_lapas), getMyLapas(HomeFragment.this));
				// Keying by the title string replaces any earlier fragment recorded for that tab.
				tabFragments.put(getString(R.string.str_tab_my_lapas), baseListFragment);
				return baseListFragment;
			} else if (position == 1) {
				if (getFriendsLapas(HomeFragment.this).size() > 0) {
					LapaListFragment friendsListFragment =
							LapaListFragment.newInstance(getString(R.string.str_tab_friends_lapas), getFriendsLapas(HomeFragment.this));
					tabFragments.put(getString(R.string.str_tab_friends_lapas), friendsListFragment);
					return friendsListFragment;
				}
				if (getPublicLapas(HomeFragment.this).size() > 0) {
					LapaListFragment publicListFragment =
							LapaListFragment.newInstance(getString(R.string.str_tab_public_lapas), getPublicLapas(HomeFragment.this));
					tabFragments.put(getString(R.string.str_tab_public_lapas), publicListFragment);
					return publicListFragment;
				} else {
					return null;
				}
			} else {
				LapaListFragment baseListFragment =
						LapaListFragment.newInstance(getString(R.string.str_tab_public_lapas), getPublicLapas(HomeFragment.this));
				tabFragments.put(getString(R.string.str_tab_public_lapas), baseListFragment);
				return baseListFragment;
			}
		}

		@Override
		public int getCount() {
			// The count comes from the title list alone, whichever lapa lists are empty.
			return tabTitles.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles.get(position);
		}

		public void updateTabContent(final String screen, ArrayList<String> newLapaList) {
			// Only tabs whose title is current and whose fragment getItem has built receive the
			// new list; others ignore it.
			if (tabTitles.contains(screen)) {
				LapaListFragment fragment = tabFragments.get(screen);
				if (fragment != null) {
					fragment.updateLapas(newLapaList);
				}
			}
		}

		@Override
		public int getItemPosition(@NonNull Object object) {
			// position none: every page is rebuilt when the data changes
			return -2;
		}
	}

	/**
	 * Maps each registered action to a tab refresh: most pass true for the debounced path, while
	 * SHARED_LAPAS_CHANGED passes false and refreshes at once.
	 */
	private class ChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("BATTERY_CHANGED".equals(action)) {
				refreshTabsOf(HomeFragment.this, true);
			} else if ("DownloadImageAsyncTask".equals(action)) {
				refreshTabsOf(HomeFragment.this, true);
			} else if ("PUBLIC_LAPAS_CHANGED".equals(action)) {
				AppLogger.logger.debug("Lapa - Home ACTION_PUBLIC_LAPAS_CHANGED");
				refreshTabsOf(HomeFragment.this, true);
			} else if ("SHARED_LAPAS_CHANGED".equals(action)) {
				refreshTabsOf(HomeFragment.this, false);
			} else if ("OUTRANGE".equals(action) ||
					"INRANGE".equals(action)) {
				// Range changes refresh only for a name found in lapas or publicLapas.
				String lapaName = intent.getStringExtra("name");
				if (AppState.lapas.containsKey(lapaName) || AppState.publicLapas.containsKey
						(lapaName)) {
					refreshTabsOf(HomeFragment.this, true);
				}
			} else if("ACTION_PHOTO_DOWNLOADED".equals(action)){
				refreshTabsOf(HomeFragment.this, true);
			}
		}
	}

	private void refreshTabs(boolean delay) {
		// Requests from a fragment that is not added are dropped after a debug log.
		if (!isAdded()) {
			AppLogger.logger.debug("Removed %s", HomeFragment.class.getSimpleName());
			return;
		}
		AppLogger.logger.info("Lapa - Home numPublic Lapas %s", publicLapas.size());

		// Removing any pending post first makes calls within 250 ms collapse into one run, and a
		// direct run also cancels a pending one. Example: three delayed calls 100 ms apart run the
		// task once, 250 ms after the last.
		refreshHandler.removeCallbacks(refreshRunnable);
		if (!delay) {
			refreshRunnable.run();
		} else {
			refreshHandler.postDelayed(refreshRunnable, 250);
		}
	}
}
