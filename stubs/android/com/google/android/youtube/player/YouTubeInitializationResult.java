/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult
 * (com.google.android.youtube.player): why a player could not be initialized.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    /**
     * Only two of the API's results.
     */
    INVALID_APPLICATION_SIGNATURE, DEVELOPER_KEY_INVALID
}
