// Stand-in for the AdMob SDK (com.google.android.gms.ads), which is not served here: there is no ad
// network on this machine, so every load answers "no fill" later on the main looper and nothing is loaded.
package com.google.android.gms.ads;

/**
 * The real class also has onAdOpened and onAdClicked, which this one lacks.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdClosed() {
    }
}
