/*
 * Stand-in for the Google Mobile Ads SDK, written for this app's host: no ad service is reached,
 * so every load reports its failure later on the main thread, as the SDK does when no ad fills.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
