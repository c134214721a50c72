/*
 * Checks the language bottom sheet and the settings table behind it. The UI test stores a language
 * through SettingsDatabaseHelper, opens the sheet from the drawer's account item and reads its
 * rows straight from the adapter. The second test inspects tbl_settings through its own read-only
 * connection, without using the helper.
 */
package status.saver.whastatuses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static status.saver.whastatuses.TestSupport.idle;
import static status.saver.whastatuses.TestSupport.lastToast;
import static status.saver.whastatuses.TestSupport.launch;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import status.saver.whastatuses.activities.MainActivity;
import status.saver.whastatuses.database.SettingsDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class LanguageSheetTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetPhone();
    }

    @Test
    public void accountItemListsLanguagesAndATapStoresOneAndMovesTheMark() {
        MainActivity activity = launch();
        // Hindi is stored first, so English, the only language listed, starts unmarked; the
        // drawer's account item then opens the sheet.
        new SettingsDatabaseHelper(activity).updateLanguage("Hindi");
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_account, 0);
        idle();
        // The sheet is found by the tag it was shown with, and its Dialog is taken from that
        // fragment.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Bottom Sheet Dialog Fragment")).getDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.language_list);
        assertEquals(1, list.getAdapter().getCount());
        // The row is built fresh with getView, so it reflects the adapter's current state rather
        // than a recycled view.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("English", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertNull(mark(row));

        // Tapping English must store it, show the toast and set the check mark on its row.
        shadowOf(list).performItemClick(0);
        idle();
        assertEquals("Content type changed to English. Please refresh the screen.", lastToast());
        assertEquals((Integer) R.drawable.ic_right_circle, mark(list.getAdapter().getView(0, null, list)));
    }

    @Test
    public void theDefaultRowIsAddedOnceAndUpdatesChangeIt() {
        SettingsDatabaseHelper helper = new SettingsDatabaseHelper(RuntimeEnvironment.getApplication());
        // A new helper on an empty database leaves exactly one row, English.
        assertEquals(Arrays.asList("English"), rows());
        helper.updateLanguage("Hindi");
        // A second helper must not add another default row, so the single row still reads Hindi.
        new SettingsDatabaseHelper(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("Hindi"), rows());
    }

    private static Integer mark(View row) {
        ImageView image = row.findViewById(R.id.thumbnailImageView);
        // Gives null when the row has no icon; otherwise gives the resource id Robolectric
        // recorded for the drawable.
        return image.getDrawable() == null ? null : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static List<String> rows() {
        List<String> languages = new ArrayList<>();
        // Opens the database file by its name, read-only, and lists the languages in id order.
        String path = RuntimeEnvironment.getApplication().getDatabasePath("wastatueses.db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("select language from tbl_settings order by id", null)) {
            while (cursor.moveToNext()) {
                languages.add(cursor.getString(0));
            }
        }
        return languages;
    }
}
