/*
 * Stand-in for the YouTube Android Player API, class
 * com.google.android.youtube.player.YouTubeBaseActivity: the activity that hosts a
 * YouTubePlayerView. No YouTube service is used.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
