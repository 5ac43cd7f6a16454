// Stand-in for the AppBrain SDK (com.appbrain), which is not served here: there is no ad network on this
// machine, so a preload answers NO_FILL later on the main looper and nothing is ever shown.
package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialBuilder {
    private InterstitialListener listener;

    private InterstitialBuilder() {
    }

    public static InterstitialBuilder create() {
        return new InterstitialBuilder();
    }

    public InterstitialBuilder setListener(InterstitialListener listener) {
        this.listener = listener;
        return this;
    }

    public InterstitialBuilder preload(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(InterstitialListener.InterstitialError.NO_FILL);
            }
        });
        return this;
    }

    public boolean show(Activity activity) {
        return false;
    }
}
