/*
 * Receives the outcome of initializing the YouTube player on the add-lapa screen. On success the
 * player is stored on the activity. On failure the result is logged and the video panel is hidden.
 */
package lanratia.lapaapp;

import android.view.View;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import lanratia.lapaapp.UI.new_lapa.NewSyncLapaActivity;

/**
 * The instructions video's player: kept by the add-lapa screen when it can be had; without it the
 * sliding video panel is taken away again.
 */
public class YouTubeInitListener implements YouTubePlayer.OnInitializedListener {
    public final NewSyncLapaActivity activity;

    public YouTubeInitListener(NewSyncLapaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        activity.youTubePlayer = player;
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        AppLogger.logger.info("Lapa - YouTube player not available: %s", result);
        // The panel is hidden only if the activity has one; a null slideLayout leaves nothing to
        // do.
        if (activity.slideLayout != null) {
            activity.slideLayout.setVisibility(View.GONE);
        }
    }
}
