/*
 * Settings screen that applies and shows app-wide options held in AppState and opens outside
 * pages. onCreate stores the host activity as context and gets an analytics instance.
 * onCreateView, which runs after it, syncs the boot receiver with AppState.startOnBoot, draws the
 * long safety-mode sound toggle, fills in the app version and wires each label. The toggle choice
 * is saved to the "default" preferences file and mirrored in AppState. Account deletion passes
 * through a confirmation dialog, a loading dialog and an API request, and sign-out clears the
 * session and restarts at MainActivity.
 */
package lanratia.lapaapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.Services.receiver.BootUpReceiver;
import lanratia.lapaapp.UI.MainActivity;

public class SettingsFragment extends BaseFragment {
	/**
	 * Set once in onCreate. onCreateView and every listener use it without a null check, so they
	 * need onCreate to have found an activity.
	 */
	public Context context;
	public TextView lapaWebsiteLabel;
	public TextView privacyPolicyLabel;
	public TextView facebookPageLabel;
	public TextView ratePageLabel;
	public TextView deleteAccountLabel;
	public TextView contactUsLabel;
	public Button safetyModeOnButton;
	public Button safetyModeOffButton;
	/**
	 * Stays null when onCreate had no activity, in which case logEvent skips analytics.
	 */
	public FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Static route into the private sign-out flow for callers outside this class.
	 */
	public static void signOut(SettingsFragment fragment) {
		fragment.signOutAndGoToMain();
	}

	public static Context contextOf(SettingsFragment fragment) {
		return fragment.context;
	}

	public static BaseFragment newInstance() {
		return new SettingsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		if (context != null) {
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		// The receiver's enabled state is applied again from AppState.startOnBoot each time the
		// view is built. DONT_KILL_APP keeps the app process running across the change.
		ComponentName receiver = new ComponentName(context, BootUpReceiver.class);
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(receiver, AppState.startOnBoot ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
				: PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		// Both toggle listeners share this one editor. apply() updates the in-memory preferences
		// at once and writes to disk in the background.
		SharedPreferences sharedPreferences = context.getSharedPreferences("default", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		privacyPolicyLabel = rootView.findViewById(R.id.privacy_policy_label);
		lapaWebsiteLabel = rootView.findViewById(R.id.lapa_website_label);
		facebookPageLabel = rootView.findViewById(R.id.facebook_page_label);
		ratePageLabel = rootView.findViewById(R.id.rate_page_label);
		deleteAccountLabel = rootView.findViewById(R.id.delete_account_label);
		contactUsLabel = rootView.findViewById(R.id.contact_us_label);
		TextView versionNumberLabel = rootView.findViewById(R.id.lapa_app_version);
		safetyModeOnButton = rootView.findViewById(R.id.button_safety_mode_on);
		safetyModeOffButton = rootView.findViewById(R.id.button_safety_mode_off);
		// The two buttons form one toggle: the button that matches longSafetyModeSound gets a
		// checked drawable and the other gets a not-checked one.
		if (AppState.longSafetyModeSound) {
			safetyModeOnButton.setTextColor(Color.WHITE);
			safetyModeOnButton.setBackground(ColorResolver.getDrawable(context, R.drawable.button_round_checked_on));

			safetyModeOffButton.setTextColor(ColorResolver.getColor(context, R.color.white));
			safetyModeOffButton.setBackground(ColorResolver.getDrawable(context,
					R.drawable.button_round_not_checked_off));
		} else {
			safetyModeOnButton.setTextColor(ColorResolver.getColor(context, R.color.white));
			safetyModeOnButton.setBackground(ColorResolver.getDrawable(context, R.drawable.button_round_not_checked_on));

			safetyModeOffButton.setTextColor(Color.WHITE);
			safetyModeOffButton.setBackground(ColorResolver.getDrawable(context, R.drawable.button_round_checked_off));
		}

		safetyModeOnButton.setOnClickListener(v -> {
			// Tapping the button that is already selected does nothing, so no analytics event or
			// preference write is repeated. Otherwise the preference is saved first, then AppState
			// is updated and both buttons are restyled.
			if (!AppState.longSafetyModeSound) {
				logEvent(58, "click_active_long_beep", "settings");
				editor.putBoolean("long_safety_mode_sound", true);
				editor.apply();
				AppState.longSafetyModeSound = true;
				safetyModeOnButton.setTextColor(Color.WHITE);
				safetyModeOnButton.setBackground(ColorResolver.getDrawable(context, R.drawable.button_round_checked_on));
				safetyModeOffButton.setTextColor(ColorResolver.getColor(context, R.color.white));
				safetyModeOffButton.setBackground(ColorResolver.getDrawable(context,
						R.drawable.button_round_not_checked_off));
			}
		});

		// Mirror of the on button: it acts only while the flag is true.
		safetyModeOffButton.setOnClickListener(v -> {
			if (AppState.longSafetyModeSound) {
				logEvent(59, "click_disable_long_beep", "settings");
				editor.putBoolean("long_safety_mode_sound", false);
				editor.apply();
				AppState.longSafetyModeSound = false;
				safetyModeOffButton.setTextColor(Color.WHITE);
				safetyModeOffButton.setBackground(ColorResolver.getDrawable(context,
						R.drawable.button_round_checked_off));
				safetyModeOnButton.setTextColor(ColorResolver.getColor(context, R.color.white));
				safetyModeOnButton.setBackground(ColorResolver.getDrawable(context, R.drawable.button_round_not_checked_on));
			}
		});
		PackageManager manager = context.getPackageManager();
		PackageInfo packageInfo = null;
		// On NameNotFoundException the error is logged and the version label keeps the text from
		// the layout.
		try {
			packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			AppLogger.logger.error("error - %s", e.getLocalizedMessage());
		}
		if (packageInfo != null && packageInfo.versionName != null) {
			versionNumberLabel.setText(context.getResources().getString(R.string.lapa_app_version_and_copy, packageInfo.versionName));
		}

		// Dims the label to 40% while it is pressed and restores it on release or cancel.
		// Returning false leaves the event unconsumed, so the click listener below still fires.
		// The website, Facebook, rate and contact labels repeat this pattern.
		privacyPolicyLabel.setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				privacyPolicyLabel.setAlpha(0.4f);
			} else if (event.getAction() == MotionEvent.ACTION_UP ||
					event.getAction() == MotionEvent.ACTION_CANCEL) {
				privacyPolicyLabel.setAlpha(1);
			}
			return false;
		});

		lapaWebsiteLabel.setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				lapaWebsiteLabel.setAlpha(0.4f);
			} else if (event.getAction() == MotionEvent.ACTION_UP ||
					event.getAction() == MotionEvent.ACTION_CANCEL) {
				lapaWebsiteLabel.setAlpha(1);
			}
			return false;
		});

		facebookPageLabel.setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				facebookPageLabel.setAlpha(0.4f);
			} else if (event.getAction() == MotionEvent.ACTION_UP ||
					event.getAction() == MotionEvent.ACTION_CANCEL) {
				facebookPageLabel.setAlpha(1);
			}
			return false;
		});
		ratePageLabel.setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ratePageLabel.setAlpha(0.4f);
			} else if (event.getAction() == MotionEvent.ACTION_UP ||
					event.getAction() == MotionEvent.ACTION_CANCEL) {
				ratePageLabel.setAlpha(1);
			}
			return false;
		});

		contactUsLabel.setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				contactUsLabel.setAlpha(0.4f);
			} else if (event.getAction() == MotionEvent.ACTION_UP ||
					event.getAction() == MotionEvent.ACTION_CANCEL) {
				contactUsLabel.setAlpha(1);
			}
			return false;
		});

		// Each link label logs its own event id, then opens a URL taken from string resources with
		// ACTION_VIEW.
		privacyPolicyLabel.setOnClickListener(v -> {
			logEvent(62, "click_privacy_police", "settings");
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(context.getResources().getString(R.string.privacy_policy_url))));
		});

		lapaWebsiteLabel.setOnClickListener(v -> {
			logEvent(63, "click_website", "settings");
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(context.getResources().getString(R.string.lapa_website_url))));
		});

		// If no app can handle the view intent, the ActivityNotFoundException is logged instead of
		// propagating.
		facebookPageLabel.setOnClickListener(v -> {
			try {
				logEvent(64, "click_facebook", "settings");
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(context.getResources().getString(R.string.facebook_page_url))));
			} catch (ActivityNotFoundException e) {
				AppLogger.logger.log(e.getLocalizedMessage());
			}
		});

		ratePageLabel.setOnClickListener(v -> {
			logEvent(65, "click_rate_app", "settings");
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(context.getResources().getString(R.string.rate_url))));
		});

		// Event 66 is logged on every tap. Event 68 and the deletion happen only on Yes, and
		// Cancel just dismisses the dialog.
		deleteAccountLabel.setOnClickListener(v -> {
			logEvent(66, "click_delete_account", "settings");

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(),
					R.style.AlertDialogStyle);
			alertDialog.setTitle(R.string.string_g_delete_account);
			alertDialog.setMessage(R.string.delete_account_message);

			alertDialog.setPositiveButton(R.string.string_g_yes,
					(dialog, which) -> {
						dialog.dismiss();
						logEvent(68, "click_confirm_delete_account",
								"settings");
						deleteAccount();

					});
			alertDialog.setNegativeButton(R.string.string_g_cancel,
					(dialog, which) -> {
						dialog.dismiss();
					});

			alertDialog.show();
		});

		contactUsLabel.setOnClickListener(v -> {
			logEvent(67, "click_contact_us", "settings");

			// The chooser lets the user pick the sending app. It is started from context, the host
			// activity, rather than from the fragment.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_EMAIL,
					new String[]{context.getResources().getString(R.string.support_email)});
			intent.putExtra(Intent.EXTRA_SUBJECT,
					context.getResources().getString(R.string.support_email_subject));
			context.startActivity(Intent.createChooser(intent, "Send mail..."));
		});
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Steps run in this order: Facebook logout when the preferences flag a Facebook account,
	 * session cleared through the application context while attached, LapaService reset with true
	 * when an instance exists, and last MainActivity started and the host activity finished so it
	 * leaves the back stack.
	 */
	private void signOutAndGoToMain() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("default", Context.MODE_PRIVATE);
		boolean isFacebook = sharedPreferences.getBoolean("is_facebook_account", false);
		if (isFacebook) {
			FacebookLoginManager.getInstance().logOut();
		}
		if (getContext() != null) {
			AppState.clearSession(getContext().getApplicationContext());
		}
		LapaService lapaService = LapaService.instance;
		if (lapaService != null) {
			lapaService.resetAll(true);
		}
		Intent intent = new Intent(getContext(), MainActivity.class);
		startActivity(intent);
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	/**
	 * Sends the event together with the current AppState.userId. Without an analytics instance the
	 * call does nothing.
	 */
	private void logEvent(int id, String name, String screen) {
		if (mFirebaseAnalytics != null) {
			AnalyticsLogger.logEvent(mFirebaseAnalytics, id, name, screen, AppState.userId);
		}
	}

	/**
	 * Shows the loading dialog first. The request result goes to DeleteAccountCallback, which
	 * holds this fragment.
	 */
	private void deleteAccount() {
		// getContext() is dereferenced three times here, so the fragment must still be attached
		// when Yes is pressed.
		DownloadDialogs.show(true, false, false, false,
				getContext().getResources().getString(R.string.string_g_delete_dialog_title),
				getContext().getResources().getString(R.string.string_delete_account_message),
				"", getContext());
		// The request carries the user id and account token held in AppState.
		Api.instance.accountStore.userAgent.deleteAccount(AppState.userId, AppState.accountToken,
				new DeleteAccountCallback(SettingsFragment.this));
	}
}
