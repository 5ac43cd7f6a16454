// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which is not served
// here: no video is played; the player fragment shows the id of the video it was asked to load.
package com.google.android.youtube.player;

/**
 * The real player has many more methods, such as play and cueVideo.
 */
public interface YouTubePlayer {
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    void loadVideo(String videoId);

    void setFullscreen(boolean fullscreen);

    void setOnFullscreenListener(OnFullscreenListener listener);
}
