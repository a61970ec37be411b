/*
 * Drives the welcome screen's Facebook login under Robolectric through each branch it can take: a
 * new profile is signed up and reaches Home, a profile whose email already has an account is
 * offered an association dialog, going offline at that dialog ends the login, and a profile
 * without an email is sent to sign-up. Before each test, start marks the first run as done and
 * sets the system properties that supply the Facebook profile's name and email. After each test,
 * stop clears those properties, logs the Facebook manager out and clears the saved session, so
 * every test begins signed out. tapFacebookLogin is the shared entry point: it launches
 * MainActivity and clicks its Facebook text view.
 */
package lanratia.lapaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.UI.MainActivity;
import lanratia.lapaapp.UI.home.HomeActivity;
import lanratia.lapaapp.UI.login_signup_forget.SignupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Log in with Facebook (the stand-in's account) on the welcome screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    private final Context app = TestApp.app();

    @Before
    public void start() throws Exception {
        TestApp.start();
        AppPreferences.saveFirstTime(app, "isFirstTime", false);
        System.setProperty("lapa.facebook.name", "Ana Lima");
        System.setProperty("lapa.facebook.email", "ana@example.org");
    }

    @After
    public void stop() {
        TestApp.stop();
        // The properties are cleared after TestApp.stop so that a test that removed the email,
        // such as accountWithoutAnEmailIsAskedToRegisterWithOne, leaves nothing behind for the
        // next one.
        System.clearProperty("lapa.facebook.name");
        System.clearProperty("lapa.facebook.email");
        // Logging out and clearing the session together ensure the next test's tap finds neither a
        // cached Facebook login nor a signed-in user.
        FacebookLoginManager.getInstance().logOut();
        AppState.clearSession(app);
    }

    private MainActivity tapFacebookLogin() {
        MainActivity main = TestApp.launch(new Intent(app, MainActivity.class));
        main.facebookLoginTextView.performClick();
        return main;
    }

    @Test
    public void newFacebookUserIsSignedUpAndReachesHome() throws Exception {
        MainActivity main = tapFacebookLogin();
        // The first activity started after the tap must be Home, with no dialog in between,
        // because no account yet holds the profile's email.
        assertEquals(HomeActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // A positive id shows that the backend created and returned a new account for the profile.
        assertTrue(AppState.userId > 0);
        assertEquals("ana@example.org", app.getSharedPreferences("default", Context.MODE_PRIVATE).getString("user_email", ""));
        assertTrue(app.getSharedPreferences("default", Context.MODE_PRIVATE).getBoolean("is_facebook_account", false));
    }

    @Test
    public void emailOfAnAccountAsksToAssociateItThenBringsItsLapasHome() throws Exception {
        // This account shares the Facebook profile's email, and that shared email is what makes
        // the login ask to associate instead of signing up.
        int id = TestApp.account("Ana", "ana@example.org", "secret1");
        // Logging in as the account first makes the next addLapa attach LAPA-0001 to it, so the
        // lapa can later be seen coming home with the association.
        TestApp.call(l -> Api.instance.store.userAgent.login("Ana", "secret1", "1.0", l));
        TestApp.call(l -> Api.instance.api.userAgent.addLapa("LAPA-0001", l));
        tapFacebookLogin();
        // The dialog opens only after an asynchronous reply, so the looper runs until it exists
        // instead of being checked at once.
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.associate_your_account, "ana@example.org"), shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(HomeActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
        // Associating reuses the existing account: the signed-in id equals the one created above,
        // not a new id.
        assertEquals(id, AppState.userId);
        assertTrue(AppState.lapas.containsKey("LAPA-0001"));
    }

    @Test
    public void offlineAtTheAssociateButtonEndsTheLoginSoItCanBeTappedAgain() throws Exception {
        TestApp.account("Ana", "ana@example.org", "secret1");
        MainActivity main = tapFacebookLogin();
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Going offline only after the dialog is shown makes the association request, not the
        // first lookup, the call that fails.
        TestApp.offline();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A hidden shade and a cleared loading flag together show the failed attempt was fully
        // ended rather than left waiting.
        assertEquals(View.GONE, main.shadeView.getVisibility());
        assertFalse(main.loading);
    }

    @Test
    public void accountWithoutAnEmailIsAskedToRegisterWithOne() throws Exception {
        // Removing the email before the tap makes the profile reach the app without one, which
        // selects the register-with-email branch.
        System.clearProperty("lapa.facebook.email");
        tapFacebookLogin();
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.register_with_email), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(SignupActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
    }
}
