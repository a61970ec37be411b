/*
 * Drives the log-in, sign-up and forgot-password screens through Robolectric against a backend
 * started for each test. It checks which screen opens next, what AppState holds afterwards and
 * which snackbar text each input produces. Each test builds a fresh activity with logIn, signUp or
 * resetPassword, fills its fields and clicks its button. It then reads the outcome from
 * TestApp.nextStarted or from awaitMessage, which idles the main looper until a snackbar appears.
 */
package lanratia.lapaapp.UI.login_signup_forget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static lanratia.lapaapp.TestApp.call;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import lanratia.lapaapp.AppState;
import lanratia.lapaapp.R;
import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.TestApp;
import lanratia.lapaapp.UI.MainActivity;
import lanratia.lapaapp.UI.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The e-mail account screens (log in, sign up, forgot password) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountJobsTest {
    @Before
    public void startServerAndApi() throws Exception {
        TestApp.startBackend();
        // Api is initialized against the application only after the backend is started, and
        // TestApp.reset runs after both; the tests reach the backend through Api.instance.
        Api.initialize(RuntimeEnvironment.getApplication(), false);
        TestApp.reset();
    }

    @After
    public void stop() {
        TestApp.stop();
    }

    @Test
    public void logInFetchesTheUsersLapasAndOpensHome() throws Exception {
        int ana = TestApp.account("Ana", "ana@example.org", "secret1");
        // The account is logged in and a lapa is added through the API before the screen is used,
        // so the screen's own log-in must fetch that lapa into AppState.lapas as owned.
        call(l -> Api.instance.store.userAgent.login("Ana", "secret1", "1.0", l));
        call(l -> Api.instance.api.userAgent.addLapa("LPA00A1B2", l));

        // This logs in with the e-mail, while the next test logs in with the user name, so the
        // login field is expected to take either.
        logIn("ana@example.org", "secret1");
        assertEquals(HomeActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
        assertEquals(ana, AppState.userId);
        assertEquals("Ana", AppState.userName);
        assertTrue(AppState.lapas.get("LPA00A1B2").isOwned);
    }

    @Test
    public void logInTellsAnEmptyUserNameAndAWrongPassword() throws Exception {
        // Each logIn call builds its own LoginActivity, so the two messages are read from
        // different screens and cannot be confused.
        assertEquals(text(R.string.login_toast_username_is_empty), awaitMessage(logIn("", "secret1")));
        TestApp.account("Ana", "ana@example.org", "secret1");
        assertEquals(text(R.string.login_toast_wrong_credentials), awaitMessage(logIn("Ana", "secret2")));
    }

    @Test
    public void signUpReturnsToWelcomeAndTheAccountWaitsForConfirmation() throws Exception {
        signUp("Ana", "ana@example.org", "secret1", "secret1");
        Intent welcome = TestApp.nextStarted();
        assertEquals(MainActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue(welcome.getBooleanExtra(SignupActivity.registerSuccessKey, false));
        // A log-in straight after sign-up is refused with the confirm message, which shows that
        // registering leaves the account unconfirmed.
        assertEquals(text(R.string.login_toast_confirm_your_account), awaitMessage(logIn("Ana", "secret1")));
    }

    @Test
    public void signUpChecksItsFieldsInOrder() throws Exception {
        // Each case breaks exactly one rule and keeps the earlier fields valid, which pins the
        // order of the checks: empty field, e-mail format, password length ("secr" is 4, under 6),
        // name characters ('!'), then a mismatched confirmation.
        assertEquals(text(R.string.string_g_please_fill_fields), awaitMessage(signUp("Ana", "", "secret1", "secret1")));
        assertEquals(text(R.string.string_g_invalid_email), awaitMessage(signUp("Ana", "ana@", "secret1", "secret1")));
        assertEquals(text(R.string.sign_up_password_name_must_have_6), awaitMessage(signUp("Ana", "ana@example.org", "secr", "secr")));
        assertEquals(text(R.string.sign_up_password_name_characters_invalid), awaitMessage(signUp("Ana!", "ana@example.org", "secret1", "secret1")));
        assertEquals(text(R.string.sign_up_password_invalid), awaitMessage(signUp("Ana", "ana@example.org", "secret1", "secret2")));
    }

    @Test
    public void forgotPasswordAnswersForAKnownAnUnknownAndAnInvalidEmail() throws Exception {
        // The account is registered through the API rather than the sign-up screen, so no welcome
        // screen is started here.
        call(l -> Api.instance.store.userAgent.register("Ana", "ana@example.org", "secret1", l));
        assertEquals(text(R.string.forgot_password_sent), resetPassword("ana@example.org"));
        assertEquals(text(R.string.forgot_password_unknown_email), resetPassword("bob@example.org"));
        assertEquals(text(R.string.string_g_invalid_email), resetPassword("ana@"));
    }

    /** The login screen hands the e-mail typed there to the forgot-password screen. */
    private String resetPassword(String email) throws InterruptedException {
        // The e-mail arrives only as the passSendEmailTriedKey extra; nothing is typed into the
        // screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgotPasswordActivity.class)
                .putExtra(ForgotPasswordActivity.passSendEmailTriedKey, email);
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        screen.resetButton.performClick();
        return awaitMessage(screen);
    }

    private static LoginActivity logIn(String login, String password) {
        // setup() takes the activity through create, start and resume, so its fields exist before
        // they are filled.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        screen.usernameField.setText(login);
        screen.passwordField.setText(password);
        screen.loginButton.performClick();
        return screen;
    }

    private static SignupActivity signUp(String name, String email, String password, String confirmation) {
        SignupActivity screen = Robolectric.buildActivity(SignupActivity.class).setup().get();
        screen.usernameField.setText(name);
        screen.emailField.setText(email);
        screen.passwordField.setText(password);
        screen.confirmPasswordField.setText(confirmation);
        screen.signupButton.performClick();
        return screen;
    }

    /** The snackbar's text once the screen shows one (the reply comes on the main looper; the clock
     * runs on, so a snackbar queued behind an earlier one of the test shows when that one times out). */
    private static String awaitMessage(Activity screen) throws InterruptedException {
        // The wait stops once the snackbar's text view exists; if it ends without one, the null
        // check below turns that into a readable assertion failure.
        TestApp.idleUntil(() -> screen.findViewById(R.id.snackbar_text) != null);
        TextView message = screen.findViewById(R.id.snackbar_text);
        if (message == null) throw new AssertionError("no message shown");
        return message.getText().toString();
    }

    private static String text(int id) {
        // Expected texts are resolved from the same resources the screens use, so the comparisons
        // follow the test's locale.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
