/*
 * Wraps a Context to start the share, rate and more-apps activities, and to read the display size
 * in pixels from its resources.
 */
package status.saver.whastatuses.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Screen size and the share, rate and more-apps actions shared by the screens.
 */
public class AppUtils {
    private final Context context;

    public AppUtils(Context context) {
        this.context = context;
    }

    /**
     * Shares a plain-text message that ends with a store link built from this app's own package
     * name, through a system chooser titled "Share app".
     */
    public void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Save and share WhatsApp statuses with this app: "
                + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(shareIntent, "Share app"));
    }

    /**
     * Opens a market: details Uri for whatever package is passed, which need not be this app's.
     */
    public void rateApp(String packageName) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    public void showMoreApps(String packageName) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + packageName)));
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
