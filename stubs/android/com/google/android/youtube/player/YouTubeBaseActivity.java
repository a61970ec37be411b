/*
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity (com.google.android.youtube.player),
 * which needs the YouTube app's player service and is served by no registry: a plain Activity that
 * hosts YouTubePlayerView.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
