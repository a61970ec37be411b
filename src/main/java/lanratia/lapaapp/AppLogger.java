/*
 * Wraps android.util.Log so callers pass a format string plus arguments and never get a formatting
 * exception. The static calls log under the shared tag; instance calls use the instance's own tag.
 * The Logger interface methods pass their message through without formatting.
 */
package lanratia.lapaapp;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The app's logger over android.util.Log. Messages are format strings (%s) with their arguments;
 * one shared instance under the tag "Lapa", and tagged ones from forTag.
 * info, warn and error are static and always use the shared tag.
 */
public class AppLogger implements Logger {
    public static final String TAG = "Lapa";
    public static final AppLogger logger = new AppLogger(TAG);

    public final String tag;

    public AppLogger(String tag) {
        this.tag = tag;
    }

    public static AppLogger forTag(String tag) {
        return new AppLogger(tag);
    }

    /**
     * With no arguments the message is used as is, so a stray % does no harm; otherwise it is
     * formatted in Locale.US. A pattern that does not fit its arguments, such as "n=%d" with "x",
     * falls back to the raw text plus the argument list, giving "n=%d [x]". A null message becomes
     * "null".
     */
    private static String format(Object message, Object... args) {
        String text = String.valueOf(message);
        if (args == null || args.length == 0) return text;
        try {
            return String.format(Locale.US, text, args);
        } catch (IllegalFormatException e) {
            return text + " " + Arrays.toString(args);
        }
    }

    /**
     * Any message that is not a Throwable yields null, which Log.e takes as no stack trace; a
     * Throwable message also becomes the text through String.valueOf.
     */
    private static Throwable thrown(Object message) {
        return message instanceof Throwable ? (Throwable) message : null;
    }

    public static void info(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void warn(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    /** message may be a Throwable, logged with its stack trace. */
    public static void error(Object message, Object... args) {
        Log.e(TAG, format(message, args), thrown(message));
    }

    public void debug(String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public void log(String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public void v(String message, Object... args) {
        Log.v(tag, format(message, args));
    }

    public void logEvent(String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    /**
     * Unlike the other instance methods, the message here is not formatted, only turned into a
     * string.
     */
    public void logError(Exception error, Object message) {
        Log.e(tag, String.valueOf(message), error);
    }

    @Override
    public void logInfo(String message) {
        Log.i(tag, message);
    }

    @Override
    public void logInfoWithThrowable(String message, Throwable throwable) {
        Log.i(tag, message, throwable);
    }

    @Override
    public void logError(String message) {
        Log.e(tag, message);
    }

    @Override
    public void logErrorWithThrowable(String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
