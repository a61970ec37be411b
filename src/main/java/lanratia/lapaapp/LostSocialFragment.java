/*
 * Shows the options for reporting the active lapa as lost, or for withdrawing that report, and can
 * also share a Facebook post. onCreateView builds the option list, and selectedOptions holds the
 * checked state that item taps flip. Accept calls setLapaAsLost, which shows a wait dialog and
 * calls the lost-report API with a ReportAsLostCallback. The fragment closes through the parent's
 * toggleShareFragment. shareOnFacebook builds an Open Graph post from the lapa's last known
 * address and image. Static helpers make the activity, the share and the dismissal available to
 * other classes.
 */
package lanratia.lapaapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.util.List;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.UI.lapa_detail.LapaDetailActivity;
import lanratia.lapaapp.Utils.BarNotifications;

public class LostSocialFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG_LOWER = "fragmentLostSocial";
    public static final String TAG = "FragmentLostSocial";
    /**
     * One flag per share option, sized from the title array in onCreateView and null until then.
     */
    public boolean[] selectedOptions;
    public Context context;
    public LapaDetailActivity detailActivity;
    public FirebaseAnalytics analytics;
    public ProgressDialog progressDialog = null;
    public Api api = Api.instance;
    public SocialShare socialShare = null;
    public AlertDialog alertDialog = null;
    public ReportAsLostFragment callback;
    public boolean reportRequested;

    /**
     * The application context comes from the activity; if it is null, analytics stays null and
     * logAnalyticsEvent does nothing.
     */
    public LostSocialFragment(LapaDetailActivity socialDetailActivity, ReportAsLostFragment callbackParent) {
        this.callback = callbackParent;
        this.context = socialDetailActivity.getApplicationContext();
        this.detailActivity = socialDetailActivity;
        Context context = this.context;
        if (context != null) {
            this.analytics = FirebaseAnalytics.getInstance(context);
        }
    }

    public static LapaDetailActivity getDetailActivity(LostSocialFragment fragment) {
        return fragment.detailActivity;
    }

    public static void shareOnFacebookFromOutside(LostSocialFragment fragment) {
        fragment.shareOnFacebook();
    }

    public static void dismissFromOutside(LostSocialFragment fragment) {
        fragment.dismissFragment();
    }

    private void shareOnFacebook() {
        String address;
        // The last stored location is looked up by the active lapa's key and used to prefix the
        // description. With no entry, the prefix is empty.
        if (AppState.lapaLocations.containsKey(LapaService.instance.activeLapa.key)) {
            LapaService.LocationEntry lapaLoc = AppState.lapaLocations.get(LapaService.instance.activeLapa.key);
            address = getString(R.string.description_with_last_location_facebook, reverseGeocode(lapaLoc.latitude, lapaLoc.longitude));
        } else {
            address = "";
        }
        // Nothing is posted when the share dialog cannot show this content type; socialShare must
        // already have been set by onCreateView.
        if (SocialShare.canShow(ShareableContent.class)) {
            Uri.Builder shareLinkBuilder = Uri.parse(getString(R.string.facebook_share_link)).buildUpon();
            String desc = StringUtils.builder(address).append(getString(R.string.description_download_app_facebook)).toString();
            OpenGraphObject object = new OpenGraphObject.Builder().putString("og:type", "product")
                    .putString("og:title", getString(R.string.title_facebook, LapaService.instance.activeLapa.name))
                    .putString("og:image", buildLapaImageUrl(this.context, LapaService.instance.activeLapa))
                    .putString("og:description", desc).build();
            OpenGraphAction action = new OpenGraphAction.Builder().setActionType("og.likes").putObject("object", object).build();
            OpenGraphContent content = new OpenGraphContent.Builder().setPreviewPropertyName("object").setAction(action).setContentUrl(shareLinkBuilder.build()).build();
            this.socialShare.show(content);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_cancel) {
            logAnalyticsEvent(49, "click_cancel_options_report_lapa");
            dismissFragment();
        }
        if (v.getId() == R.id.bt_accept) {
            logAnalyticsEvent(50, "click_save_options_report_lapa");
            // Index 1 is the Facebook option and index 2 the public option, which matches the
            // analytics logged for list positions 1 and 2.
            boolean shareFacebook = this.selectedOptions.length >= 1 && this.selectedOptions[1];
            boolean sharePublic = this.selectedOptions.length >= 2 && this.selectedOptions[2];
            setLapaAsLost(this.context, sharePublic, shareFacebook);
            // When sharing on Facebook the fragment is left open for the share dialog (ReportAsLostCallback
            // and the share's listener close it); in every other case it closes right after the request.
            if (!shareFacebook) {
                dismissFragment();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_share_social, container, false);
        this.socialShare = createSocialShare();
        ListView listView = (ListView) v.findViewById(R.id.listViewShareSocial);
        int selectOptions = getResources().getStringArray(R.array.array_share_social_title).length;
        this.selectedOptions = new boolean[selectOptions];
        int i = 0;
        while (i < this.selectedOptions.length) {
            // Only the first option starts out selected.
            this.selectedOptions[i] = i == 0;
            i++;
        }
        listView.setAdapter(new ShareOptionsAdapter(this.context, getResources().getStringArray(R.array.array_share_social_title), getResources().getStringArray(R.array.array_share_social_description), this.selectedOptions));
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            ImageView image = (ImageView) itemView.findViewById(R.id.item_option_image);
            if (position == 1) {
                logAnalyticsEvent(47, "click_report_lost_facebook");
            } else if (position == 2) {
                logAnalyticsEvent(48, "click_report_lost_public");
            }
            // The row image's tag holds 1 when checked and 0 when not, and is parsed from its
            // string form. A tag that is not a number makes parseInt throw.
            if (Integer.parseInt(image.getTag().toString()) == 1) {
                image.setTag(Integer.valueOf(0));
                image.setImageResource(R.drawable.ic_checkbox_resting);
                // The position indexes selectedOptions directly, so the flag and the row image
                // change together.
                this.selectedOptions[position] = false;
            } else {
                image.setTag(Integer.valueOf(1));
                image.setImageResource(R.drawable.ic_checkbox_selected);
                this.selectedOptions[position] = true;
            }
        });
        Button btAccept = (Button) v.findViewById(R.id.bt_accept);
        Button btCancel = (Button) v.findViewById(R.id.bt_cancel);
        btAccept.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        return v;
    }

    /**
     * Closing is left to the parent fragment; with no parent, nothing happens.
     */
    private void dismissFragment() {
        if (this.callback != null) {
            this.callback.toggleShareFragment(false);
        }
    }

    /**
     * Logs the app-link target if the launching intent has one. The share is stored in socialShare
     * before its Facebook listener is registered, so the field and the return value are the same
     * object.
     */
    private SocialShare createSocialShare() {
        Uri targetUri = AppLinkHelper.getTargetUrl(this.context, getActivity().getIntent());
        if (targetUri != null) {
            AppLogger.logger.debug("App Link Target URL: %s", targetUri.toString());
        }
        CallbackManagerImpl callbackManager = new CallbackManagerImpl();
        this.socialShare = new SocialShare(this);
        this.socialShare.registerCallback(callbackManager, new FacebookShareListener(this));
        return this.socialShare;
    }

    /**
     * Picks the preview image. If the external App/images folder has a file named <id>_<lowercased
     * name>.jpg, that name on the image host is used. Otherwise a stock tag image is chosen by
     * colour (the two black-like colours, blue, or else white) and by whether the model is 0 or
     * another value.
     */
    public String buildLapaImageUrl(Context context, LapaItem item) {
        String name = item.id + "_" + Api.instance.getHelper().lookupName(item.id).toLowerCase() + ".jpg";
        if (new File(Environment.getExternalStorageDirectory() + "/App/images", name).exists()) {
            return StringUtils.concat("https://images.example/", name);
        }
        if (item.color.equals(context.getResources().getString(R.string.lapa_color_bl)) || item.color.equals(context.getResources().getString(R.string.lapa_color_k))) {
            if (LapaItem.getModel(item.id) == 0) {
                return "https://images.example/home_tag_black.jpg";
            }
            return "https://images.example/home_tag2_black.jpg";
        } else if (item.color.equals(context.getResources().getString(R.string.lapa_color_b))) {
            if (LapaItem.getModel(item.id) == 0) {
                return "https://images.example/home_tag_blue.jpg";
            }
            return "https://images.example/home_tag2_blue.jpg";
        } else if (LapaItem.getModel(item.id) == 0) {
            return "https://images.example/home_tag_white.jpg";
        } else {
            return "https://images.example/home_tag2_white.png";
        }
    }

    /**
     * Calls DownloadDialogs with the first flag false and empty texts, the reverse of the call in
     * setLapaAsLost. It then refreshes the parent's report button. It does nothing without an
     * activity.
     */
    public void refreshLostState(LapaDetailActivity detailActivity) {
        if (detailActivity != null) {
            DownloadDialogs.show(false, false, false, false, "", "", "", detailActivity.getWindow().getContext());
            ReportAsLostFragment.updateReportButton(detailActivity.getApplicationContext());
        }
    }

    /**
     * Does nothing when offline. Otherwise it shows a wait dialog whose text depends on whether
     * the lapa is already reported lost, then logs the request and asks the API to set the
     * opposite state.
     */
    public void setLapaAsLost(Context context, boolean isPublic, boolean withFacebookPost) {
        if (NetworkUtils.isConnected(context)) {
            if (getActivity() != null) {
                DownloadDialogs.show(true, false, false, false, LapaService.instance.activeLapa.reportedLost ? this.callback.getResources().getString(R.string.str_report_lost_disabling) : this.callback.getResources().getString(R.string.str_report_lost_enabling), this.detailActivity.getString(R.string.string_g_wait_a_few_moments), "", this.detailActivity.getWindow().getContext());
            }
            if (LapaService.instance.activeLapa.reportedLost) {
                // Withdrawing a report also cancels this lapa's lost notification in the
                // notification bar.
                BarNotifications.cancelNotification(context, LapaService.instance.activeLapa.id);
            }
            Api api = this.api;
            Object[] args = new Object[2];
            LapaItem lapaItem = LapaService.instance.activeLapa;
            args[0] = lapaItem.id;
            args[1] = Boolean.valueOf(lapaItem.reportedLost);
            AppLogger.logger.log("Tracker - set_lapa_report_as_lost %s %s", args);
            ApiServices.LapaApi lapaApi = api.services.lapaApi;
            LapaItem lapaItem2 = LapaService.instance.activeLapa;
            // Sends !reportedLost, so one call both reports and withdraws; withFacebookPost goes
            // to the callback together with this fragment and the context.
            lapaApi.reportAsLost(lapaItem2.id, !lapaItem2.reportedLost, isPublic, new ReportAsLostCallback(this, context, withFacebookPost));
        }
    }

    /**
     * Returns the first match's address as text, or null when the geocoder finds nothing or throws
     * IOException.
     */
    public String reverseGeocode(double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(this.context);
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.size() <= 0) {
                return null;
            }
            Address address = addresses.get(0);
            StringBuilder addressText = new StringBuilder();
            if (address.getMaxAddressLineIndex() > 0) {
                // The maximum line index is inclusive.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    addressText.append(address.getAddressLine(i)).append("\n");
                }
            } else {
                try {
                    addressText.append(address.getAddressLine(0));
                } catch (Exception ignored) {
                }
            }
            return addressText.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Logged with the screen label inside_lapa and the current user id; does nothing without
     * analytics.
     */
    private void logAnalyticsEvent(int id, String item) {
        if (this.analytics != null) {
            AnalyticsLogger.logEvent(this.analytics, id, item, "inside_lapa", AppState.userId);
        }
    }
}
