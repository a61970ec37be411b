package lanratia.lapaapp.UI.login_signup_forget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import lanratia.lapaapp.AppState;
import lanratia.lapaapp.R;
import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.UI.MainActivity;
import lanratia.lapaapp.UI.home.HomeActivity;
import lanratia.lapaapp.backend.BackendServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The e-mail account screens (J4 log in, J5 sign up, J6 forgot password) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountJobsTest {
    private BackendServer server;

    @Before
    public void startServerAndApi() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("lapa.api.url", server.apiUrl());
        Api.instance = null;
        Api.token = "";
        Api.ready = false;
        Api.initLatch = new CountDownLatch(1);
        Api.initialize(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void stop() {
        Api.requestQueue.stop();
        server.stop();
    }

    @Test
    public void logInFetchesTheUsersLapasAndOpensHome() throws Exception {
        int ana = call(l -> Api.instance.store.userAgent.register("Ana", "ana@example.org", "secret1", l)).getInt(0);
        server.confirm("ana@example.org");
        call(l -> Api.instance.store.userAgent.login("Ana", "secret1", "1.0", l));
        call(l -> Api.instance.api.userAgent.addLapa("LPA00A1B2", l));

        LoginActivity screen = logIn("ana@example.org", "secret1");
        assertEquals(HomeActivity.class.getName(), awaitStarted(screen).getComponent().getClassName());
        assertEquals(ana, AppState.userId);
        assertEquals("Ana", AppState.userName);
        assertTrue(AppState.lapas.get("LPA00A1B2").isOwned);
    }

    @Test
    public void logInTellsAnEmptyUserNameAndAWrongPassword() throws Exception {
        assertEquals(text(R.string.login_toast_username_is_empty), awaitMessage(logIn("", "secret1")));
        call(l -> Api.instance.store.userAgent.register("Ana", "ana@example.org", "secret1", l));
        server.confirm("ana@example.org");
        assertEquals(text(R.string.login_toast_wrong_credentials), awaitMessage(logIn("Ana", "secret2")));
    }

    @Test
    public void signUpReturnsToWelcomeAndTheAccountWaitsForConfirmation() throws Exception {
        SignupActivity screen = signUp("Ana", "ana@example.org", "secret1", "secret1");
        Intent welcome = awaitStarted(screen);
        assertEquals(MainActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue(welcome.getBooleanExtra(SignupActivity.registerSuccessKey, false));
        assertEquals(text(R.string.login_toast_confirm_your_account), awaitMessage(logIn("Ana", "secret1")));
    }

    @Test
    public void signUpChecksItsFieldsInOrder() throws Exception {
        assertEquals(text(R.string.string_g_please_fill_fields), awaitMessage(signUp("Ana", "", "secret1", "secret1")));
        assertEquals(text(R.string.string_g_invalid_email), awaitMessage(signUp("Ana", "ana@", "secret1", "secret1")));
        assertEquals(text(R.string.sign_up_password_name_must_have_6), awaitMessage(signUp("Ana", "ana@example.org", "secr", "secr")));
        assertEquals(text(R.string.sign_up_password_name_characters_invalid), awaitMessage(signUp("Ana!", "ana@example.org", "secret1", "secret1")));
        assertEquals(text(R.string.sign_up_password_invalid), awaitMessage(signUp("Ana", "ana@example.org", "secret1", "secret2")));
    }

    @Test
    public void forgotPasswordAnswersForAKnownAndAnUnknownEmail() throws Exception {
        call(l -> Api.instance.store.userAgent.register("Ana", "ana@example.org", "secret1", l));
        assertEquals(text(R.string.forgot_password_sent), resetPassword("ana@example.org"));
        assertEquals(text(R.string.forgot_password_unknown_email), resetPassword("bob@example.org"));
    }

    @Test
    public void forgotPasswordRefusesAnInvalidEmail() throws Exception {
        assertEquals(text(R.string.string_g_invalid_email), resetPassword("ana@"));
    }

    /** The login screen hands the e-mail typed there to the forgot-password screen. */
    private String resetPassword(String email) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgotPasswordActivity.class)
                .putExtra(ForgotPasswordActivity.passSendEmailTriedKey, email);
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        screen.resetButton.performClick();
        return awaitMessage(screen);
    }

    private static LoginActivity logIn(String login, String password) {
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

    private static JSONArray call(Consumer<Api.ResponseListener> request) throws InterruptedException {
        JSONArray[] reply = new JSONArray[1];
        request.accept(new Api.ResponseListener() {
            @Override
            public void onSuccess(JSONArray response) {
                reply[0] = response;
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        for (int i = 0; i < 1000 && reply[0] == null; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertNotNull(reply[0]);
        return reply[0];
    }

    private static Intent awaitStarted(Activity screen) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Intent started = shadowOf(screen).getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(10);
        }
        throw new AssertionError("no screen started");
    }

    /** The snackbar's text once the screen shows one (the reply comes on the main looper; the clock
     * runs on, so a snackbar queued behind an earlier one shows when that one times out). */
    private static String awaitMessage(Activity screen) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            TextView message = screen.findViewById(R.id.snackbar_text);
            if (message != null) return message.getText().toString();
            Thread.sleep(10);
        }
        throw new AssertionError("no message shown");
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
