/*
 * Fixes the two status folders and the save folder under the external storage root. The values are
 * computed once, when the class is first loaded, so later changes to that root are not seen.
 */
package status.saver.whastatuses.utils;

import android.os.Environment;

import java.io.File;

/**
 * Where WhatsApp leaves the statuses it has shown, and where this app saves its copies.
 */
public final class StatusPaths {
    public static final File STATUSES_DIR =
            new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    public static final File BUSINESS_STATUSES_DIR =
            new File(Environment.getExternalStorageDirectory(), "WhatsApp Business/Media/.Statuses");
    public static final String SAVE_DIR =
            new File(Environment.getExternalStorageDirectory(), "Status Saver").getAbsolutePath();

    private StatusPaths() {
    }
}
