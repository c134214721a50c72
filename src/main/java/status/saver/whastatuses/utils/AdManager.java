/*
 * Builds banners and interstitials for AdMob and for Facebook's Audience Network, reading each
 * unit id from a string resource through the held Context. Every create method sends its load
 * request before it returns. The caller therefore receives an object that is already loading, and
 * it must still add the banner to a layout or show the interstitial itself.
 */
package status.saver.whastatuses.utils;

import android.content.Context;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;

import status.saver.whastatuses.R;

/**
 * Makes the banners and interstitials of both ad networks, each already loading. The callers set
 * their listeners and fall back from one network to the other.
 */
public class AdManager {
    private final Context context;

    public AdManager(Context context) {
        this.context = context;
    }

    /**
     * The size and the unit id are both set before loadAd, because the AdMob view rejects a load
     * while either one is missing.
     */
    public com.google.android.gms.ads.AdView createAdMobBanner() {
        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        adView.setAdUnitId(context.getString(R.string.admob_banner_id));
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    public com.google.android.gms.ads.InterstitialAd createAdMobInterstitial() {
        com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.admob_interstitial_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        return interstitialAd;
    }

    public AdView createFacebookBanner() {
        AdView adView = new AdView(context, context.getString(R.string.fb_banner_id), AdSize.BANNER_HEIGHT_50);
        adView.loadAd();
        return adView;
    }

    public InterstitialAd createFacebookInterstitial() {
        InterstitialAd interstitialAd = new InterstitialAd(context, context.getString(R.string.fb_interstitial_id));
        interstitialAd.loadAd();
        return interstitialAd;
    }
}
