/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer (com.google.android.youtube.player):
 * the player handed to an OnInitializedListener, with the listener and provider types.
 */
package com.google.android.youtube.player;

/**
 * No playback methods here, unlike the API's player.
 */
public interface YouTubePlayer {

    /** Where a player comes from (the view that was initialized). */
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
