/*
 * Robolectric tests that launch the app through SplashScreenActivity and check which activity it
 * routes to, and that cover MainActivity's welcome buttons and its first-run walk-through. Each
 * test gets a fresh backend and app start from TestApp.start. TestApp.restart reruns start-up on
 * whatever preferences the test has written, so a test can change the stored user and start again
 * as a new process would. Routing is read from the next started intent, which TestApp.nextStarted
 * polls for while it runs the main looper.
 */
package lanratia.lapaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.concurrent.TimeUnit;

import lanratia.lapaapp.UI.MainActivity;
import lanratia.lapaapp.UI.SplashScreenActivity;
import lanratia.lapaapp.UI.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The start: start-up, the launch routing and the welcome screen with its walk-through. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit makes a new instance for every test, so this application reference belongs to the
     * current test's Robolectric environment.
     */
    private final Context app = TestApp.app();

    @Before
    public void start() throws Exception {
        TestApp.start();
    }

    @After
    public void stop() {
        TestApp.stop();
        AppState.clearSession(app);
    }

    /**
     * Returns the intent the splash screen starts, waiting up to idleUntil's 30 s of real time. It
     * is null if nothing starts in that time, and callers dereference it at once.
     */
    private Intent launchApp() throws InterruptedException {
        TestApp.launch(new Intent(app, SplashScreenActivity.class));
        return TestApp.nextStarted();
    }

    @Test
    public void freshInstallReachesWelcomeScreenWithItsThreeButtons() throws Exception {
        Intent next = launchApp();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records started activities, so the routed intent has to be launched to
        // get a live MainActivity.
        MainActivity main = TestApp.launch(next);
        assertEquals(app.getString(R.string.main_facebook_login), main.facebookLoginTextView.getText().toString());
        assertEquals(app.getString(R.string.login_title), main.loginTextView.getText().toString());
        assertEquals(app.getString(R.string.sign_up_title), main.signupTextView.getText().toString());
        assertTrue(main.facebookLoginTextView.isShown() && main.loginTextView.isShown() && main.signupTextView.isShown());
    }

    @Test
    public void firstRunShowsTheWalkThroughPagesAndSkipClosesThemForGood() throws Exception {
        MainActivity main = TestApp.launch(new Intent(app, MainActivity.class));
        View walkThrough = main.findViewById(R.id.fragmentHowToFirstTime);
        ViewPager pager = walkThrough.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, walkThrough.getVisibility());
        // With six pages the last index is 5. Passing false to setCurrentItem jumps there without
        // the scroll animation, and the looper idle lets the pager lay out before the title is
        // read.
        assertEquals(6, pager.getAdapter().getCount());
        pager.setCurrentItem(5, false);
        ShadowLooper.idleMainLooper();
        String[] titles = app.getResources().getStringArray(R.array.title_array_pager);
        assertEquals(titles[5], currentPageTitle(pager));

        // Skip must do more than hide the view: the flag assertion and the second launch check
        // that a new MainActivity reads the stored flag and starts with the walk-through gone.
        walkThrough.findViewById(R.id.buttonSkip).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, walkThrough.getVisibility());
        assertFalse(AppPreferences.isFirstTime(app, "isFirstTime"));
        main = TestApp.launch(new Intent(app, MainActivity.class));
        assertEquals(View.GONE, main.findViewById(R.id.fragmentHowToFirstTime).getVisibility());
    }

    /**
     * ViewPager keeps the neighbouring pages as children, so the page on screen is the child whose
     * left edge equals the pager's scroll offset. At width w, page 5 has left 5w and the jump sets
     * scrollX to 5w. Returns null if no child lines up, for example before layout.
     */
    private static String currentPageTitle(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) return ((TextView) page.findViewById(R.id.textViewTitle)).getText().toString();
        }
        return null;
    }

    @Test
    public void storedUserResumesTheSessionAtTheBackendThenGoesHomeOnce() throws Exception {
        // The account exists on the server, and storeUser then saves it as the signed-in user.
        // restart runs start-up on those preferences, so the session can be resumed at the
        // backend.
        int id = TestApp.account("Ana", "ana@example.org", "secret1");
        TestApp.storeUser(id, "Ana", "ana@example.org", false);
        TestApp.restart();
        assertEquals(HomeActivity.class.getName(), launchApp().getComponent().getClassName());
        // The splash routes in onCreate and again in onResume, yet Home opens once.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(2);
        // The looper runs against real time for 2 s, so a second route from onResume would be
        // recorded by then. A null next activity therefore means Home was started exactly once.
        TestApp.idleUntil(() -> System.nanoTime() > end);
        assertNull(shadowOf(TestApp.app()).getNextStartedActivity());
        assertTrue(AppPreferences.isUserSessionRegistered(app));
    }

    @Test
    public void storedUserGoesStraightHomeWhenOffline() throws Exception {
        // Id 42 is never registered on the server. With no active network, start-up still routes
        // to Home but never reaches the backend, so the session stays unregistered.
        TestApp.storeUser(42, "Ana", "ana@example.org", false);
        TestApp.restart();
        TestApp.offline();
        assertEquals(HomeActivity.class.getName(), launchApp().getComponent().getClassName());
        assertFalse(AppPreferences.isUserSessionRegistered(app));
    }

    @Test
    public void startUpMovesOldKeysAndTreatsAUserWithoutEmailAsSignedOut() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("default", Context.MODE_PRIVATE);
        // The keys are written the old way: the id as the string "7" and the name and e-mail under
        // the facebook keys. restart has to convert the id to an int and move the other two values
        // to the user keys.
        prefs.edit().putString("user_id", "7").putString("facebook_email", "ana@example.org").putString("facebook_name", "Ana").apply();
        TestApp.restart();
        assertEquals(7, AppState.userId);
        assertEquals(7, prefs.getInt("user_id", -1));
        assertEquals("ana@example.org", prefs.getString("user_email", ""));
        assertEquals("Ana", prefs.getString("user_name", ""));
        assertFalse(prefs.contains("facebook_email"));

        // user_id 7 is still stored, yet an empty e-mail makes the launch route to the welcome
        // screen.
        prefs.edit().putString("user_email", "").apply();
        TestApp.restart();
        assertEquals(MainActivity.class.getName(), launchApp().getComponent().getClassName());
    }
}
