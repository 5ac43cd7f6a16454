// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which is not served
// here: no video is played; the player fragment shows the id of the video it was asked to load.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragmentX extends Fragment implements YouTubePlayer.Provider {
    private YouTubePlayer.OnInitializedListener listener;
    private TextView screen;

    /**
     * The developer key is ignored and onInitializationSuccess is the only outcome; the YouTube
     * Android Player API checks the key and the installed YouTube app and can call
     * onInitializationFailure.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.listener = listener;
        if (screen != null) {
            reportInitialized();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        return screen;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) {
            reportInitialized();
        }
    }

    private void reportInitialized() {
        YouTubePlayer.OnInitializedListener initializedListener = listener;
        listener = null;
        initializedListener.onInitializationSuccess(this, new YouTubePlayer() {
            private OnFullscreenListener fullscreenListener;

            @Override
            public void loadVideo(String videoId) {
                screen.setText(videoId);
            }

            @Override
            public void setFullscreen(boolean fullscreen) {
                if (fullscreenListener != null) {
                    fullscreenListener.onFullscreen(fullscreen);
                }
            }

            @Override
            public void setOnFullscreenListener(OnFullscreenListener fullscreenListener) {
                this.fullscreenListener = fullscreenListener;
            }
        }, false);
    }
}
