// Stand-in for the ad network's interstitial: there is no ad network here (see README). loadAd
// marks it loaded; show() clears that and closes the ad at once, calling onAdClosed().
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * The ID is ignored here, whereas the SDK's loadAd requires one to be set first.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (adListener != null)
            adListener.onAdClosed();
    }
}
