/*
 * Keeps one static ProgressDialog. Every show call dismisses the current dialog before deciding
 * whether to build another, so at most one exists and hiding is a show with visible false.
 * setProgress moves that dialog's bar; dpToPx and styleMenuItem are separate display helpers.
 */
package lanratia.lapaapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.WindowManager;

/**
 * The app's one progress dialog: shown with a title and message (a bar when withProgress, a
 * spinner otherwise), hidden by a call with visible false. A button text, when given, adds a
 * button that hides it. A call from a background thread (the theme download) is run on the main
 * thread; a context that cannot hold a window (the application's) shows none.
 */
public class DownloadDialogs {
    private static ProgressDialog dialog;

    public static void show(boolean visible, boolean cancelable, boolean cancelOnTouchOutside, boolean withProgress,
                            String title, String message, String buttonText, Context context) {
        // The call is reposted to the main looper with the same arguments, since dialogs must be
        // built on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> show(visible, cancelable, cancelOnTouchOutside, withProgress,
                    title, message, buttonText, context));
            return;
        }
        if (dialog != null) {
            // Dismissing a dialog whose window is gone throws IllegalArgumentException; the
            // reference is cleared either way.
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window is already gone
            }
            dialog = null;
        }
        if (!visible || context == null) return;
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(withProgress ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(!withProgress);
        // A max of 100 makes setProgress take percent, e.g. 45 fills 45 percent of the bar.
        dialog.setMax(100);
        // Empty strings leave the title, the message or the button out.
        if (title.length() > 0) dialog.setTitle(title);
        if (message.length() > 0) dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        if (buttonText.length() > 0) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonText, (d, which) -> d.dismiss());
        }
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            // Without a window the dialog stays null, so setProgress and the next hide do nothing.
            dialog = null;
        }
    }

    /** Percent done, on the bar of the dialog shown withProgress. */
    public static void setProgress(int percent) {
        if (dialog != null) dialog.setProgress(percent);
    }

    public static float dpToPx(float dp, Context context) {
        // Example: 16 dp on a screen of density 2 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Sets a menu item's title in the app's bold font. */
    public static void styleMenuItem(MenuItem item, Context context) {
        SpannableString title = new SpannableString(item.getTitle());
        title.setSpan(new TypefaceSpan(FontLoader.getFont(context, R.font.montserrat_semibold)), 0, title.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(title);
    }
}
