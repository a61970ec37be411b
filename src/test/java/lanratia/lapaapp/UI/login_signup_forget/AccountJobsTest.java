package lanratia.lapaapp.UI.login_signup_forget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import lanratia.lapaapp.R;
import lanratia.lapaapp.SDK.ApiSDK.Api;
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
    public void forgotPasswordAnswersForAKnownAndAnUnknownEmail() throws Exception {
        register("Ana", "ana@example.org", "secret1");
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

    private void register(String name, String email, String password) throws InterruptedException {
        JSONArray[] reply = new JSONArray[1];
        Api.instance.store.userAgent.register(name, email, password, new Api.ResponseListener() {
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
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull(reply[0]);
    }

    /** The snackbar's text once the screen shows one (the reply comes on the main looper). */
    private static String awaitMessage(Activity screen) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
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
