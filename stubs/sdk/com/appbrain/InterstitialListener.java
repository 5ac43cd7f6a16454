// Stand-in for the AppBrain SDK (com.appbrain), which is not served here: there is no ad network on this
// machine, so a preload answers NO_FILL later on the main looper and nothing is ever shown.
package com.appbrain;

public interface InterstitialListener {
    enum InterstitialError {
        NO_FILL, ERROR
    }

    void onAdLoaded();

    void onAdFailedToLoad(InterstitialError error);

    void onPresented();

    void onDismissed(boolean reinforcedSuccess);

    void onClick();
}
