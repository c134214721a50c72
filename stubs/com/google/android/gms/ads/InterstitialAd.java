/*
 * Stand-in for the Google Mobile Ads SDK, written for this app's host: no ad service is reached,
 * so every load reports its failure later on the main thread, as the SDK does when no ad fills.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** Never loaded, so show() is never reached by the callers. */
public final class InterstitialAd implements AdRequest.AdListenerHolder {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored; the SDK's loadAd throws when no unit id was set, but this one never does.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.failLater(this);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        throw new IllegalStateException("The interstitial has not loaded.");
    }
}
