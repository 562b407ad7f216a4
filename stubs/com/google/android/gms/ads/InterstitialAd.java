// Stand-in for the ad SDK's interstitial (the ad service is not rebuilt here): no ad ever loads,
// nothing goes to a network, and every load ends in onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    /** The ad service's "no fill" error code. */
    private static final int ERROR_CODE_NO_FILL = 3;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }

    /** Whether an ad is loaded: never. */
    public boolean b() {
        return false;
    }

    /** Shows a loaded ad; there is none. */
    public void c() {
    }
}
