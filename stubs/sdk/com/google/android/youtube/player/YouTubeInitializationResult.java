// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which is not served
// here: no video is played; the player fragment shows the id of the video it was asked to load.
package com.google.android.youtube.player;

/**
 * Only two of the real API's results are defined here.
 */
public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING
}
