/*
 * Runs the app from its launcher intent with native graphics at a fixed screen size and follows
 * each activity it starts. For every screen it writes a numbered PNG and a text file of the
 * visible texts into target/start. start loops: launch the intent, capture the screen, click a
 * visible skip button and capture again, then idle and poll for the next started activity. The
 * walk ends when none starts within the polling window or after ten captures. capture numbers
 * files through the shared screens counter, and collectTexts walks the view tree to list the texts
 * actually on screen.
 */
package lanratia.lapaapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import lanratia.lapaapp.UI.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README): the backend stand-in, then the app from its launcher activity; for each
 * screen reached, a PNG of it and its visible texts in target/start/ (a first-run walk-through is
 * shown, then skipped). Not a test of its own: run it with mvn -B -q test -Dtest=LapaStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class LapaStart {
    private final File dir = new File("target/start");
    /**
     * Counts captures, not activities, so a screen captured before and after skipping uses two of
     * the ten allowed.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        TestApp.start();
        dir.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(TestApp.app(), SplashScreenActivity.class);
        // The cap of ten captures bounds the walk even if screens keep starting one another.
        while (intent != null && screens < 10) {
            Activity activity = TestApp.launch(intent);
            capture(activity, "");
            View skip = activity.findViewById(R.id.buttonSkip);
            if (skip != null && skip.isShown()) {
                skip.performClick();
                ShadowLooper.idleMainLooper();
                capture(activity, "-skipped");
            }
            intent = null;
            // Polling up to 300 times with 10 ms sleeps gives work started on other threads about
            // three seconds of wall time to start the next activity.
            for (int i = 0; i < 300 && intent == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
                // Started activities are read from the Application's shadow, which is where
                // TestApp.launch's activities record their starts here.
                intent = shadowOf(TestApp.app()).getNextStartedActivity();
            }
        }
        TestApp.stop();
    }

    private void capture(Activity activity, String suffix) throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // An empty content view produces no files and uses no number.
        if (content.getChildCount() == 0) return;
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The counter is incremented before use, so the first file is 01; a skipped walk-through
        // screen, for example, appears as 02-<Activity>-skipped.
        String name = String.format("%02d-%s%s", ++screens, activity.getClass().getSimpleName(), suffix);
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(content, texts);
        Files.write(new File(dir, name + ".txt").toPath(), texts);
        System.out.println(new File(dir, name + ".png") + ": " + texts);
    }

    /** The texts of the views on screen, less those under a later sibling that covers its parent. */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        // getGlobalVisibleRect returns false for a view that is fully clipped or off screen, so
        // such texts are left out even when the view counts as shown.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // first marks where this group's children's texts begin, so the group's own text,
            // added above, is never removed.
            int first = texts.size();
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.isShown() && child.getBackground() != null && child.getWidth() == group.getWidth()
                        && child.getHeight() == group.getHeight()) {
                    // A shown child with a background that matches the group's full size covers
                    // the siblings before it, so their texts collected since first are dropped
                    // before the child's own are collected.
                    texts.subList(first, texts.size()).clear();
                }
                collectTexts(child, texts);
            }
        }
    }
}
