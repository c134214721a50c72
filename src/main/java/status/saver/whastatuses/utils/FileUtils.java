/*
 * Resolves a picked Uri to a filesystem path. A file: Uri carries the path directly; any other Uri
 * is queried for the MediaStore data column.
 */
package status.saver.whastatuses.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the file behind a picked Uri.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The path of a file: Uri, or the MediaStore data column of a content: Uri; null when there is
     * none.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            // A null cursor or an empty one gives null. A result without the data column makes
            // getColumnIndexOrThrow throw. The try block closes the cursor in every case.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        }
        return null;
    }
}
