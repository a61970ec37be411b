/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerView (com.google.android.youtube.player).
 * The player service cannot run here: the view is a plain area, and initialize answers on the main
 * thread as the API does, with a player (a non-empty developer key, the view in a
 * YouTubeBaseActivity) or with the reason it cannot be had.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only emptiness is checked here; any non-empty key passes.
            if (developerKey == null || developerKey.isEmpty()) {
                listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
            } else if (!(getContext() instanceof YouTubeBaseActivity)) {
                listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_APPLICATION_SIGNATURE);
            } else {
                // This player does nothing, and wasRestored is always false.
                listener.onInitializationSuccess(this, new YouTubePlayer() { }, false);
            }
        });
    }
}
