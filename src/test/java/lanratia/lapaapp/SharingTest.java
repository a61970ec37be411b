/*
 * Runs the lapa detail screen's share, safety-mode and report-lost tabs, and the silent-spot list,
 * against the server reached through Api, with a tag connected through TestApp wherever the tag
 * must follow. Before each test two accounts are made. The first signs in and adds one tag named
 * NAME, which is loaded as the LapaItem kept in AppState.lapas. Replies arrive on Volley's
 * threads, so tests advance the main looper with waitFor until a condition holds rather than after
 * a fixed pause. showTab opens the detail screen on a tab, and submit types an address into the
 * share tab.
 */
package lanratia.lapaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static lanratia.lapaapp.TestApp.call;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.Services.NetworkSchedulerService;
import lanratia.lapaapp.UI.lapa_detail.LapaDetailActivity;
import lanratia.lapaapp.UI.new_lapa.ContainerFragmentOnActivity;
import lanratia.lapaapp.tag.LapaTag;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Share a lapa, report it lost, safety mode and silent spots, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharingTest {
    /**
     * The tag added for the first account in start(). It is the key in AppState.lapas and
     * AppState.sharesByLapa.
     */
    private static final String NAME = "LPA00A1B2";
    private Application app;
    private Api api;
    /**
     * User ids of the two accounts. The second's id lists its incoming invitations; the first's
     * lists sent ones.
     */
    private int ana, bob;
    private LapaItem lapa;
    /**
     * Set by showTab. assertShows searches this activity's views.
     */
    private LapaDetailActivity detail;

    @Before
    public void start() throws Exception {
        TestApp.startBackend();
        app = RuntimeEnvironment.getApplication();
        // All server calls below go through this instance's agents and clients.
        api = Api.initialize(app, false);
        TestApp.reset();
        ana = TestApp.account("Ana", "ana@example.org", "secret1");
        bob = TestApp.account("Bob", "bob@example.org", "secret2");
        // The first element of the login reply is the user id, stored as the session user.
        AppState.userId = call(l -> api.store.userAgent.login("Ana", "secret1", "1.0", l)).getInt(0);
        AppState.userEmail = "ana@example.org";
        call(l -> api.api.userAgent.addLapa(NAME, l));
        // The server's list holds only this tag at this point, so element 0 is it.
        lapa = LapaItem.fromJson(call(l -> api.lapaStore.lapaClient.getMyLapas(l)).getJSONObject(0));
        AppState.lapas.put(NAME, lapa);
    }

    @After
    public void stop() {
        // The system property and the static posts list outlive the test, so they are cleared
        // here.
        System.clearProperty("lapa.facebook.name");
        SocialShare.posts.clear();
        TestApp.reset();
        TestApp.stop();
    }

    @Test
    @Config(qualifiers = "xhdpi")   // a phone's density: the button moves 100 px
    public void sharingByEmailListsThePendingFriendAndTheFriendIsInvited() throws Exception {
        ShareFragment share = (ShareFragment) showTab(2);
        // Waits for the tab's first load, shown by its progress dialog, to end.
        waitFor(() -> share.progressDialog == null);

        // An address without @ fails the format check. The signed-in account's own address is
        // refused as the owner's.
        submit(share, "bob.example.org");
        assertShows(app.getString(R.string.lapa_edit_error_valid_email));
        // open, the field is below the label and the button moved down beside it, still in its row
        View addFriend = share.getView().findViewById(R.id.relativeLayoutAddFriend);
        assertTrue(share.addButton.getBottom() + share.addButton.getTranslationY() <= addFriend.getHeight());
        submit(share, "ana@example.org");
        assertShows(app.getString(R.string.share_lapa_you_owner_of_your_lapa));

        // An existing account's address creates one row with a visible pending status. Sending the
        // same address again gives the already-exists message followed by the address.
        submit(share, "bob@example.org");
        waitFor(() -> share.invitationAdapter.getCount() == 1);
        View row = share.invitationAdapter.getView(0, null, share.invitationList);
        assertEquals("bob@example.org", ((TextView) row.findViewById(R.id.email)).getText().toString());
        TextView status = row.findViewById(R.id.share_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(app.getString(R.string.share_invite_pending), status.getText().toString());
        submit(share, "bob@example.org");
        assertShows(app.getString(R.string.share_already_exists) + " bob@example.org");

        // The store agent holds one session. It logs in as the second account to list its
        // invitations, then back as the owner before the tap.
        call(l -> api.store.userAgent.login("bob@example.org", "secret2", "1.0", l));
        JSONArray invitations = call(l -> api.sharingStore.service.getSharingInvitations(bob, l));
        assertEquals(NAME, LapaItem.fromJson(invitations.getJSONObject(0)).key);

        // the owner takes the invitation back: tap on its row, confirm
        call(l -> api.store.userAgent.login("Ana", "secret1", "1.0", l));
        share.invitationList.performItemClick(row, 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> share.invitationAdapter.getCount() == 0);
        // The confirmed removal empties the list and leaves the server with no sent invitations
        // for the owner.
        assertEquals(0, call(l -> api.services.socialApi.getSentShareInvitations(ana, l)).length());
    }

    @Test
    public void shareRequestNeedsTheNetwork() throws Exception {
        ShareFragment share = (ShareFragment) showTab(2);
        waitFor(() -> share.progressDialog == null);
        // Goes offline only after the tab has loaded, so only the share request itself meets the
        // missing network.
        TestApp.offline();

        submit(share, "bob@example.org");
        assertShows(app.getString(R.string.string_warning_internet_require));
        // The tab's load has left a share map for NAME. The refused request adds no entry for the
        // address.
        assertNull(AppState.sharesByLapa.get(NAME).get("bob@example.org"));
    }

    @Test
    public void deletingAShareOfflineWarnsAndLeavesTheScreenFree() throws Exception {
        ShareFragment share = (ShareFragment) showTab(2);
        waitFor(() -> share.progressDialog == null);
        submit(share, "bob@example.org");
        waitFor(() -> share.invitationAdapter.getCount() == 1);
        TestApp.offline();

        share.invitationList.performItemClick(share.invitationAdapter.getView(0, null, share.invitationList), 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertShows(app.getString(R.string.string_warning_internet_require));
        // The warning leaves no progress dialog open, and the row is still listed.
        assertNull(share.progressDialog);
        assertEquals(1, share.invitationAdapter.getCount());
    }

    @Test
    public void anEmailSubmittedOnceTheLapaIsNoLongerActiveSendsNothing() throws Exception {
        ShareFragment share = (ShareFragment) showTab(2);
        waitFor(() -> share.progressDialog == null);
        // The lapa stops being the active one while the tab is still showing. The later submit
        // opens no progress dialog and the server records no invitation.
        LapaService.instance.deactivateActive();

        submit(share, "bob@example.org");
        assertNull(share.progressDialog);
        assertEquals(0, call(l -> api.services.socialApi.getSentShareInvitations(ana, l)).length());
    }

    @Test
    public void reportLostTurnsTheButtonRedAndTheLapaPublicAndCancelTurnsItBack() throws Exception {
        // Tab 4 holds the report button. In the option list, row 2 is the public choice, and
        // accept sends the report.
        showTab(4);
        ReportAsLostFragment.reportButton.performClick();
        idle(Duration.ofSeconds(1));
        LostSocialFragment panel = (LostSocialFragment) detail.getSupportFragmentManager().findFragmentByTag("fragmentLostSocial");
        ListView options = panel.getView().findViewById(R.id.listViewShareSocial);
        View publicRow = options.getAdapter().getView(2, null, options);
        options.performItemClick(publicRow, 2, 2);
        panel.getView().findViewById(R.id.bt_accept).performClick();

        // The flag is awaited on the LapaItem from start(), the same object kept in
        // AppState.lapas.
        waitFor(() -> lapa.reportedLost);
        TextView button = ReportAsLostFragment.reportButton;
        assertEquals(app.getString(R.string.str_bt_disabled_reported_as_lost), button.getText().toString());
        assertEquals(app.getColor(R.color.lapa_color_lost), ((ColorDrawable) button.getBackground()).getColor());
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("fragmentLostSocial"));
        // After the public report, the second and third values of the fetched status both read 1,
        // and both return to 0 after cancelling. The social-post test checks that the third one
        // stays 0.
        JSONArray status = call(l -> api.client.lapaEndpoint.fetch(lapa.id, l));
        assertEquals(1, status.getInt(1));
        assertEquals(1, status.getInt(2));

        // Tapping the red button again cancels the report.
        button.performClick();
        waitFor(() -> !lapa.reportedLost);
        assertEquals(app.getString(R.string.str_bt_enabled_report_as_lost), button.getText().toString());
        status = call(l -> api.client.lapaEndpoint.fetch(lapa.id, l));
        assertEquals(0, status.getInt(1));
        assertEquals(0, status.getInt(2));
    }

    @Test
    public void reportWithFacebookPostsTheLostLapaAndKeepsItPrivate() throws Exception {
        // Sets the account name the post code reads; the post is then found in SocialShare.posts.
        System.setProperty("lapa.facebook.name", "Ana");
        showTab(4);
        ReportAsLostFragment.reportButton.performClick();
        idle(Duration.ofSeconds(1));
        LostSocialFragment panel = (LostSocialFragment) detail.getSupportFragmentManager().findFragmentByTag("fragmentLostSocial");
        ListView options = panel.getView().findViewById(R.id.listViewShareSocial);
        // Row 1 of the option list is the social-post choice.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        panel.getView().findViewById(R.id.bt_accept).performClick();

        waitFor(() -> SocialShare.posts.size() == 1);
        OpenGraphContent post = (OpenGraphContent) SocialShare.posts.get(0);
        assertEquals(app.getString(R.string.title_facebook, lapa.name), post.getPreviewObject().getString("og:title"));
        assertEquals(app.getString(R.string.description_download_app_facebook), post.getPreviewObject().getString("og:description"));
        // The success toast appears a second later. After it the panel is gone and the lapa is
        // reported lost, but its third status value stays 0.
        idle(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.facebook_share_message_successful), ShadowToast.getTextOfLatestToast());
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("fragmentLostSocial"));
        assertTrue(lapa.reportedLost);
        assertEquals(0, call(l -> api.client.lapaEndpoint.fetch(lapa.id, l)).getInt(2));
    }

    @Test
    public void safetyModeOnAndOffReachesTheTagAndTheServer() throws Exception {
        // A tag connected through TestApp under NAME, whose safety state the buttons must reach.
        LapaTag tag = TestApp.connectedTag(NAME);
        SafetyModeFragment safety = (SafetyModeFragment) showTab(3);

        safety.safetyOnButton.performClick();
        // The LapaItem flag changes at once on the click. The tag and the server follow
        // asynchronously, so both are awaited.
        assertTrue(lapa.safetyMode);
        waitFor(tag::isSafetyMode);
        // getBoolean's result is boxed through Boolean.valueOf, which returns the shared TRUE and
        // FALSE objects, so == works. A failed call gives null and keeps the wait going.
        waitFor(() -> serverSafetyMode() == Boolean.TRUE);

        safety.safetyOffButton.performClick();
        assertFalse(lapa.safetyMode);
        waitFor(() -> !tag.isSafetyMode());
        waitFor(() -> serverSafetyMode() == Boolean.FALSE);
    }

    @Test
    public void aJoinedWifiNetworkIsSwitchedToASilentSpotAndRenamed() throws Exception {
        // With safety mode on, joining a Wi-Fi network at first leaves the tag in safety mode;
        // only marking the network as a silent spot turns it off.
        lapa.safetyMode = true;
        LapaTag tag = TestApp.connectedTag(NAME);
        // Starts the job service with null job parameters before the Wi-Fi change is reported.
        Robolectric.setupService(NetworkSchedulerService.class).onStartJob(null);
        TestApp.wifi("Home", NetworkInfo.State.CONNECTED);
        idle(Duration.ofSeconds(3));
        assertTrue(tag.isSafetyMode());

        ContainerFragmentOnActivity screen = Robolectric.buildActivity(ContainerFragmentOnActivity.class).setup().get();
        idle(Duration.ofSeconds(1));
        ListView list = screen.findViewById(R.id.list_silent_spots);
        // The first row is the joined network, shown with its check label visible.
        View row = list.getChildAt(0);
        assertEquals("Home", ((TextView) row.findViewById(R.id.network_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.label_check).getVisibility());
        SwitchCompat toggle = row.findViewById(R.id.switch_silent_spot);
        // Switching the row on asks for a name in a dialog. The entered name then replaces the
        // network name on the row.
        toggle.performClick();
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.editSilentSpotName)).setText("Flat");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ofSeconds(3));

        // The spot stays keyed by the network name Home after the rename. Its lapaName holds the
        // new name, and the saved paired_lapas preference contains it.
        LapaService.PairedLapa spot = AppState.pairedLapas.get("Home");
        assertTrue(spot.isActive);
        assertEquals("Flat", spot.lapaName);
        assertEquals("Flat", ((TextView) row.findViewById(R.id.network_name)).getText().toString());
        assertTrue(app.getSharedPreferences("default", Context.MODE_PRIVATE).getString("paired_lapas", "").contains("Flat"));
        assertFalse(tag.isSafetyMode());

        // Switching off deactivates the spot, and the tag returns to safety mode.
        toggle.performClick();
        idle(Duration.ofSeconds(3));
        assertFalse(spot.isActive);
        assertTrue(tag.isSafetyMode());
    }

    /** The detail screen of the lapa (as a home tile opens it) on one of its tabs. */
    private Fragment showTab(int id) {
        // Makes NAME the active lapa before the screen is built, then selects the tab by its menu
        // item id.
        LapaService.getOrCreate(app).activate(NAME, null);
        detail = Robolectric.buildActivity(LapaDetailActivity.class).setup().get();
        LapaDetailActivity.bottomNavigation.setSelectedItemId(id);
        idle(Duration.ofSeconds(1));
        return detail.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The e-mail typed in the share tab's field and sent with the add button (the first tap opens the field). */
    private void submit(ShareFragment share, String email) {
        // The field opens on the first tap only; the second tap sends the typed text.
        if (!share.emailInputOpen) share.addButton.performClick();
        share.emailInput.setText(email);
        share.addButton.performClick();
        idle(Duration.ofMillis(100));
    }

    /** Waits (the main looper's clock running) until the screen shows the text: a snackbar may queue behind an earlier one. */
    private void assertShows(String text) throws InterruptedException {
        waitFor(() -> contains(detail.getWindow().getDecorView(), text));
    }

    private static boolean contains(View view, String text) {
        // Searches the view tree depth first for a TextView whose text equals the string exactly.
        // A partial match does not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private Boolean serverSafetyMode() {
        try {
            // Reads safety_mode of the only lapa in the server's list. Any failure gives null, so
            // waitFor keeps polling.
            return call(l -> api.lapaStore.lapaClient.getMyLapas(l)).getJSONObject(0).getBoolean("safety_mode");
        } catch (Exception e) {
            return null;
        }
    }

    private static void idle(Duration duration) {
        // Advances the paused main looper's clock by the duration, running every task that falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper (and its clock) until the condition holds: replies come from Volley's threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round runs 100 ms of looper time, then sleeps 10 ms of real time so the network
        // threads can deliver. The final assertion fails the test if the condition never held
        // within 30 real seconds.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);   // real time: loaded machines are slow
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            idle(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
