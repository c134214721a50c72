/*
 * Robolectric tests of the Work area. The drawer's nav_work item shows a sign-in bottom sheet,
 * found by its fragment tag, until the FirebaseAuth stub holds a user; after that it starts
 * WorkActivity directly. The other tests drive WorkActivity's category list, whose rows change
 * only through snapshots that the in-memory FirebaseFirestore stub posts to the main looper, so
 * each change is followed by idle() before the list is read. openWork, fillIn, row and names are
 * the shared steps, and row lays the list out so its holders exist.
 */
package status.saver.whastatuses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static status.saver.whastatuses.TestSupport.idle;
import static status.saver.whastatuses.TestSupport.lastToast;
import static status.saver.whastatuses.TestSupport.launch;
import static status.saver.whastatuses.TestSupport.nextStarted;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import status.saver.whastatuses.activities.MainActivity;
import status.saver.whastatuses.activities.WorkActivity;
import status.saver.whastatuses.model.Category;

@RunWith(RobolectricTestRunner.class)
public class WorkScreenTest {
    /**
     * openWork finds the sheet only by this tag, so a mismatch makes it return null.
     */
    private static final String SHEET = "Bottom Sheet Dialog Fragment";

    @Before
    public void setUp() throws Exception {
        TestSupport.resetPhone();
    }

    @Test
    public void signInFromWorkOpensWorkAndClosesTheSheetThenWorkOpensAtOnce() {
        MainActivity activity = launch();
        Dialog sheet = openWork(activity);
        // The auth stub accepts any well-formed email with a non-empty password, so this sign-in
        // succeeds.
        fillIn(sheet, "ann@example.com", "secret");
        assertEquals("Logged in.", lastToast());
        assertEquals(WorkActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(sheet.isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(SHEET));

        // The user stored by the first sign-in is still current, so this time no sheet is added
        // and WorkActivity starts at once; openWork's null result is ignored.
        openWork(activity);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(SHEET));
        assertEquals(WorkActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signInWithAnEmptyPasswordIsRefusedAndTheSheetStays() {
        MainActivity activity = launch();
        Dialog sheet = openWork(activity);
        // The auth stub fails the task before storing a user, which is why getCurrentUser() is
        // still null below.
        fillIn(sheet, "ann@example.com", "");
        assertEquals("Authentication failed.", lastToast());
        assertNull(nextStarted());
        assertTrue(sheet.isShowing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void addButtonFormAddsTheTypedCategoryToTheList() {
        WorkActivity work = TestSupport.start(WorkActivity.class, new Intent());
        work.findViewById(R.id.fab_add).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.name_field)).setText("Love");
        form.findViewById(R.id.confirm_button).performClick();
        // The new category reaches the list only through a posted snapshot, so the list is read
        // after idle().
        idle();
        assertFalse(form.isShowing());
        assertEquals(List.of("Love"), names(work));
    }

    @Test
    public void renameAndDeleteReachTheListThroughTheListener() {
        Category seed = new Category();
        seed.setName("Love");
        // Seeded before start, so the first snapshot posted to the activity's listener already
        // holds Love.
        FirebaseFirestore.getInstance().collection("categories").add(seed);
        WorkActivity work = TestSupport.start(WorkActivity.class, new Intent());
        assertEquals(List.of("Love"), names(work));

        row(work, 0).itemView.findViewById(R.id.edit_btn).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        EditText name = form.findViewById(R.id.name_field);
        assertEquals("Love", name.getText().toString());
        name.setText("Sad");
        form.findViewById(R.id.confirm_button).performClick();
        idle();
        assertEquals(List.of("Sad"), names(work));

        row(work, 0).itemView.findViewById(R.id.delete_btn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Category?", shadowOf(ask).getTitle().toString());
        // Confirming deletes the document; the stub notifies listeners because the document
        // existed, and idle() delivers the empty snapshot.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of(), names(work));
    }

    private static Dialog openWork(MainActivity activity) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_work, 0);
        idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SHEET);
        // Null when no sheet was shown, as happens for a user who is already signed in.
        return sheet == null ? null : sheet.getDialog();
    }

    private static void fillIn(Dialog sheet, String email, String password) {
        ((EditText) sheet.findViewById(R.id.email_field)).setText(email);
        ((EditText) sheet.findViewById(R.id.password_field)).setText(password);
        sheet.findViewById(R.id.confirm_button).performClick();
        idle();
    }

    private static RecyclerView.ViewHolder row(WorkActivity work, int position) {
        RecyclerView list = work.findViewById(R.id.cat_recycler);
        // The raw ints are read as UNSPECIFIED measure specs; layout then gives the list 1080x1920
        // bounds, so rows are bound and findViewHolderForAdapterPosition can return them.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static List<String> names(WorkActivity work) {
        RecyclerView list = work.findViewById(R.id.cat_recycler);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Lays the list out again for every row and reads the same name_field id that the edit
            // form uses.
            names.add(((TextView) row(work, i).itemView.findViewById(R.id.name_field)).getText().toString());
        }
        return names;
    }
}
