/*
 * Stand-in for the Google Mobile Ads SDK, written for this app's host: no ad service is reached,
 * so every load reports its failure later on the main thread, as the SDK does when no ad fills.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    private AdRequest() {
    }

    /** Reports, on the main thread, that no ad filled to the listener that is set by then. */
    static void failLater(final AdListenerHolder holder) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (holder.getAdListener() != null) {
                    holder.getAdListener().onAdFailedToLoad(new LoadAdError());
                }
            }
        });
    }

    interface AdListenerHolder {
        AdListener getAdListener();
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
