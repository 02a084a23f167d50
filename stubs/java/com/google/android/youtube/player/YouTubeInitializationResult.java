/*
 * Stand-in for the YouTube Android Player API, enum
 * com.google.android.youtube.player.YouTubeInitializationResult. The stand-in player always
 * initializes, so only the success value exists.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS
}
