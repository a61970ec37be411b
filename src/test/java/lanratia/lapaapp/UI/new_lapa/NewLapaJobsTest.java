/*
 * Drives the add-a-lapa and edit screens under Robolectric against a test backend started before
 * each test, and checks each outcome in two places: the app's shared AppState and the backend's
 * list for the logged-in user (myLapas). Each test begins as Ana, logged in, with location and
 * notification access granted and GPS switched on. Other accounts are made and entered through
 * account and login, and both overwrite AppState's user fields. Background work is waited on with
 * await, which advances the main looper in 50 ms steps, and started screens are picked out with
 * awaitStarted. The service's activeLapa must be set before EditLapaActivity is built.
 */
package lanratia.lapaapp.UI.new_lapa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static lanratia.lapaapp.TestApp.call;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import lanratia.lapaapp.AppInitializer;
import lanratia.lapaapp.AppState;
import lanratia.lapaapp.CryptoUtils;
import lanratia.lapaapp.LapaItem;
import lanratia.lapaapp.PhotoStorage;
import lanratia.lapaapp.R;
import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.TestApp;
import lanratia.lapaapp.UI.home.HomeActivity;
import lanratia.lapaapp.tag.LapaTag;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Add a lapa and edit it (name, photo, delete, leave a shared one), with the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewLapaJobsTest {
    /**
     * Bluetooth id of the first simulated tag and the AppState.lapas key in every test;
     * assertNamingScreen matches it against the backend's bluetooth_id.
     */
    private static final String NAME = "LPA00A1B2";
    private Application app;
    private Api api;
    /**
     * Ana's user id from the login in start, used later to query her sent invitations after
     * switching back to her.
     */
    private int ana;

    @Before
    public void start() throws Exception {
        TestApp.startBackend();
        app = RuntimeEnvironment.getApplication();
        api = Api.initialize(app, false);
        FirebaseApp.initializeApp(app);
        AppInitializer.initialize(app);
        // Also called in stop, so every test both starts and ends from the reset state.
        TestApp.reset();
        // Notification-policy access and the three location permissions are granted before any
        // screen or service is created, so they find them already granted.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Ana is created last, so AppState holds her as the current user when a test body begins.
        ana = account("Ana", "ana@example.org");
    }

    @After
    public void stop() {
        TestApp.reset();
        TestApp.stop();
        // Drops the Firebase instances so that the next test's initializeApp does not meet an
        // existing default app, which would throw.
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void modelCardsOpenTheSyncScreenForModel1And2() {
        SelectLapaActivity select = Robolectric.buildActivity(SelectLapaActivity.class).setup().get();
        select.findViewById(R.id.containerLapa1).performClick();
        // Each getNextStartedActivity call takes the intent off the shadow's list, so the read
        // after the second click sees only that click's intent.
        Intent first = shadowOf(select).getNextStartedActivity();
        assertEquals(NewSyncLapaActivity.class.getName(), first.getComponent().getClassName());
        // The two reads use opposite defaults (false here, true below), so a missing extra fails
        // either check instead of passing.
        assertTrue(first.getBooleanExtra(NewSyncLapaActivity.EXTRA_IS_LAPA_1, false));
        select.findViewById(R.id.containerLapa2).performClick();
        assertFalse(shadowOf(select).getNextStartedActivity().getBooleanExtra(NewSyncLapaActivity.EXTRA_IS_LAPA_1, true));
    }

    @Test
    public void bothModelsReachTheNamingScreenRegistered() throws Exception {
        LapaTag tag1 = LapaTag.create(NAME, "C0:FF:EE:00:A1:B2");
        // The service is created before the sync screen; assertNamingScreen later reads
        // LapaService.instance.
        LapaService.getOrCreate(app);
        // model 1: the new tag lying next to the phone
        ActivityController<NewSyncLapaActivity> model1 = sync(true);
        tag1.near(-55);
        Intent naming = awaitStarted(model1.get(), EditLapaActivity.class);
        assertNamingScreen(naming, NAME);
        // The first sync screen is paused and stopped and its tag taken away, so only the second
        // tag is near when the model 2 screen starts.
        model1.pause().stop();
        tag1.far();
        // named there, it joins the user's lapas
        EditLapaActivity edit = Robolectric.buildActivity(EditLapaActivity.class, naming).setup().get();
        edit.nameField.setText("Keys");
        edit.saveButton.performClick();
        awaitStarted(edit, HomeActivity.class);
        assertEquals("Keys", AppState.lapas.get(NAME).name);
        assertEquals("Keys", myLapas().getJSONObject(0).getString("name"));
        // The description was never filled in and must come back empty.
        assertEquals("", myLapas().getJSONObject(0).getString("description"));

        // model 2: the new tag whose button is pressed
        ActivityController<NewSyncLapaActivity> model2 = sync(false);
        LapaTag tag2 = LapaTag.create("LPB00C3D4", "C0:FF:EE:00:C3:D4").near(-55);
        // The press is held back until the tag reports notifications on its button, and
        // pressButton's result must be true.
        await(() -> tag2.isNotifying(LapaTag.BUTTON));
        assertTrue(tag2.pressButton());
        assertNamingScreen(awaitStarted(model2.get(), EditLapaActivity.class), "LPB00C3D4");
    }

    @Test
    public void tagOwnedByAnotherUserIsAlreadyRegistered() throws Exception {
        // Bob is created and logged in, registers NAME under his account, then Ana logs back in,
        // so the pairing below runs as Ana.
        account("Bob", "bob@example.org");
        call(l -> api.api.userAgent.addLapa(NAME, l));
        login("Ana");
        LapaTag tag = LapaTag.create(NAME, "C0:FF:EE:00:A1:B2");
        LapaService.getOrCreate(app);
        NewSyncLapaActivity screen = sync(true).get();
        tag.near(-55);

        String message = text(R.string.new_lapa_lapa_already_registered);
        // The latest dialog must carry exactly the already-registered message; String.valueOf
        // turns the CharSequence message into a String for the comparison.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // No screen may start and Ana's backend list must stay empty.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(0, myLapas().length());
    }

    @Test
    public void savedNameShowsOnTheTileAndAnEmptyNameIsRefused() throws Exception {
        EditLapaActivity edit = edit(ownLapa());
        // The owner's block shows because ownLapa's lapa belongs to the logged-in Ana.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.relativeLayoutLapaDetailMine).getVisibility());
        assertEquals("Keys", edit.nameField.getText().toString());

        edit.nameField.setText("");
        // The test sends IME_ACTION_DONE straight to the screen instead of typing; the asserts
        // after it check the save button's clickable state.
        edit.onEditorAction(edit.nameField, EditorInfo.IME_ACTION_DONE, null);
        assertFalse(edit.saveButton.isClickable());
        // performClick runs the listener even though the button is not clickable, and the screen
        // answers with the fill-fields snackbar.
        edit.saveButton.performClick();
        assertEquals(text(R.string.string_g_please_fill_fields), awaitMessage(edit));

        edit.nameField.setText("Wallet");
        edit.onEditorAction(edit.nameField, EditorInfo.IME_ACTION_DONE, null);
        assertTrue(edit.saveButton.isClickable());
        edit.saveButton.performClick();
        Intent home = awaitStarted(edit, HomeActivity.class);
        assertEquals("Wallet", AppState.lapas.get(NAME).name);
        assertEquals("Wallet", myLapas().getJSONObject(0).getString("name"));
        // Home is built from the intent the edit screen started, then polled until some TextView
        // in its tree reads Wallet.
        HomeActivity homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        await(() -> hasText(homeScreen.getWindow().getDecorView(), "Wallet"));
    }

    @Test
    public void croppedPhotoIsStoredServedAndCachedForTheTile() throws Exception {
        EditLapaActivity edit = edit(ownLapa());
        // Tapping the default image starts the cropper for a result; that request is then run as a
        // real CropImageActivity, which in turn asks for a picture.
        edit.findViewById(R.id.image_view_default_lapa).performClick();
        Intent cropRequest = shadowOf(edit).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        // The picture's answer is the PNG from picture(); the cropper must finish with RESULT_OK
        // before its result intent is handed back to the edit screen.
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(edit).receiveResult(cropRequest, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // The new photo alone, with the name unchanged, makes save clickable.
        assertTrue(edit.saveButton.isClickable());

        edit.saveButton.performClick();
        awaitStarted(edit, HomeActivity.class);
        String photo = AppState.photoFileName(NAME);
        // The cropped file is stored in photoDirectory under the lapa's photo file name with a c_
        // prefix and must not be empty.
        assertTrue(new File(AppState.photoDirectory, "c_" + photo).length() > 0);
        assertTrue(AppState.lapas.get(NAME).hasPhoto);
        assertTrue(myLapas().getJSONObject(0).getBoolean("has_photo"));
        // PhotoStorage must hold a date for the same photo name.
        assertNotNull(PhotoStorage.getPhotoDate(app, photo));
        // the store's keys are kept, encrypted, for the next start
        SharedPreferences prefs = app.getSharedPreferences("default", Context.MODE_PRIVATE);
        assertEquals(AppState.s3AccessKey, CryptoUtils.decrypt(prefs.getString("s3_access_key", null)));
    }

    @Test
    public void deletedLapaLeavesHomeAndTheBackend() throws Exception {
        EditLapaActivity edit = edit(ownLapa());
        edit.deleteButton.performClick();
        // The confirm dialog is a field of the screen, so its positive button is clicked directly.
        edit.deleteDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitStarted(edit, HomeActivity.class);
        assertFalse(AppState.lapas.containsKey(NAME));
        assertEquals(0, myLapas().length());
    }

    @Test
    public void leavingASharedLapaEndsTheShareOnBothSides() throws Exception {
        int lapaId = call(l -> api.api.userAgent.addLapa(NAME, l)).getInt(0);
        // Ana shares by email before Bob's account exists; Bob is then created and logged in and
        // accepts, so myLapas returns the lapa as Bob sees it.
        call(l -> api.services.socialApi.shareByEmail(lapaId, "bob@example.org", l));
        int bob = account("Bob", "bob@example.org");
        call(l -> api.sharingStore.service.answerSharingInvitation(bob, lapaId, true, l));
        LapaItem shared = LapaItem.fromJson(myLapas().getJSONObject(0));
        // The shared item is put in AppState under NAME, as ownLapa does for an owned one.
        AppState.lapas.put(NAME, shared);

        EditLapaActivity edit = edit(shared);
        // As a non-owner Bob gets no save button, the not-owner block and a line naming Ana as
        // owner.
        assertEquals(View.GONE, edit.saveButton.getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.relativeLayoutLapaDetailNotOwner).getVisibility());
        assertEquals(app.getString(R.string.edit_lapa_belongs_to, "Ana"), edit.belongsText.getText().toString());
        edit.deleteShareButton.performClick();
        edit.deleteShareDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        awaitStarted(edit, HomeActivity.class);
        assertFalse(AppState.lapas.containsKey(NAME));
        assertEquals(0, myLapas().length());
        // Ana logs back in and her sent invitations are queried; leaving must have removed the one
        // to Bob.
        login("Ana");
        assertEquals(0, call(l -> api.services.socialApi.getSentShareInvitations(ana, l)).length());
    }

    // ---- helpers

    private ActivityController<NewSyncLapaActivity> sync(boolean lapa1) {
        // Builds and fully sets up a sync screen for model 1 (true) or model 2 (false); the
        // controller is returned so a test can pause and stop it.
        Intent intent = new Intent(app, NewSyncLapaActivity.class).putExtra(NewSyncLapaActivity.EXTRA_IS_LAPA_1, lapa1);
        return Robolectric.buildActivity(NewSyncLapaActivity.class, intent).setup();
    }

    /**
     * Checks the intent opens the screen in add mode, that the service's activeLapa is the named
     * tag and Ana's, and that the backend lists a lapa with that bluetooth_id and the same id;
     * throws AssertionError if no entry matches.
     */
    private void assertNamingScreen(Intent started, String name) throws Exception {
        assertTrue(started.getBooleanExtra(EditLapaActivity.EXTRA_ADD_NEW_LAPA, false));
        LapaItem adding = LapaService.instance.activeLapa;
        assertEquals(name, adding.key);
        assertTrue(adding.isMine);
        JSONArray mine = myLapas();
        for (int i = 0; i < mine.length(); i++) {
            if (mine.getJSONObject(i).getString("bluetooth_id").equals(name)) {
                assertEquals(mine.getJSONObject(i).getInt("id"), (int) adding.id);
                return;
            }
        }
        throw new AssertionError(name + " not registered");
    }

    /** Ana's lapa "Keys", in the app's state and active, as the detail screen leaves it. */
    private LapaItem ownLapa() throws Exception {
        // addLapa answers with the new id first; updateLapa then names it Keys for Ana, and the
        // item is read back from the backend so it carries the server's values.
        int id = call(l -> api.api.userAgent.addLapa(NAME, l)).getInt(0);
        call(l -> api.lapas.client.updateLapa(id, "Keys", "blue ring", "keys", ana, false, l));
        LapaItem lapa = LapaItem.fromJson(myLapas().getJSONObject(0));
        AppState.lapas.put(NAME, lapa);
        return lapa;
    }

    private EditLapaActivity edit(LapaItem lapa) throws Exception {
        // No intent is given to the built screen, so the lapa to edit is set on the service
        // beforehand.
        LapaService.getOrCreate(app).activeLapa = lapa;
        // the service's BLE engine starts a moment after the service
        await(() -> LapaService.instance.connectionManager.connectionManager != null);
        return Robolectric.buildActivity(EditLapaActivity.class).setup().get();
    }

    private File picture() throws Exception {
        // A 400x300 single-colour PNG written to the cache directory; each call overwrites
        // picked.png.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private int account(String name, String email) throws Exception {
        // Every account uses the password secret1, and login makes the new account the current
        // user.
        TestApp.account(name, email, "secret1");
        return login(name);
    }

    private int login(String name) throws Exception {
        // The login answer is read by position: 0 id, 1 name, 3 email; AppState's current user is
        // replaced, which is why tests call login again to switch back.
        JSONArray user = call(l -> api.store.userAgent.login(name, "secret1", "1.0", l));
        AppState.userId = user.getInt(0);
        AppState.userName = user.getString(1);
        AppState.userEmail = user.getString(3);
        return AppState.userId;
    }

    private JSONArray myLapas() throws Exception {
        // Takes no user argument, so the list follows whoever logged in last.
        return call(l -> api.lapaStore.lapaClient.getMyLapas(l));
    }

    /** Runs the main looper (and the clock) in steps, giving the network threads time, until done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 3000 rounds of 50 ms looper time plus 10 ms real sleep: 150 s of looper clock
        // and at least 30 s of wall time before timing out.
        for (int i = 0; i < 3000; i++) {
            // The condition is tested before any idling, so one already true returns without
            // moving the clock.
            if (done.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The next screen of this kind started (the global list also holds the pickers' requests). */
    private static Intent awaitStarted(Activity screen, Class<? extends Activity> kind) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> {
            // Drains the list each round: intents of other kinds, such as picker requests, are
            // dropped, and a match stops the drain, leaving any later intents queued.
            for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
                // An intent with no component is skipped.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(kind.getName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        // Never null here: await throws if no match arrives.
        return started[0];
    }

    private static String awaitMessage(Activity screen) throws InterruptedException {
        // Waits until a view with the snackbar's text id is attached to the screen's tree, then
        // returns its text.
        await(() -> screen.findViewById(R.id.snackbar_text) != null);
        return ((TextView) screen.findViewById(R.id.snackbar_text)).getText().toString();
    }

    private static boolean hasText(View view, String text) {
        // Depth-first search for a TextView whose text equals the given string exactly;
        // contentEquals compares against the CharSequence without converting it first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private String text(int id) {
        return app.getString(id);
    }
}
