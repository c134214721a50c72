/*
 * Stand-in for the Facebook Audience Network SDK, written for this app's host: no ad service is
 * reached, so every load reports its failure later on the main thread, as the SDK does when no ad
 * fills, and nothing is ever loaded.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeBannerAdView {

    public enum Type {
        /**
         * Only this value; the SDK also has HEIGHT_50 and HEIGHT_100.
         */
        HEIGHT_120
    }

    private NativeBannerAdView() {
    }

    /** An empty view: no ad is ever loaded to render. */
    public static View render(Context context, NativeBannerAd ad, Type type) {
        return new View(context);
    }
}
