/*
 * Runs WorkActivity's upload and delete paths from start to finish: open the only category, pick
 * an image through the upload dialog, upload it, and list it or delete it again. The picker is
 * answered by the Gallery provider, which serves whatever file the static picked points at.
 * Results are checked in three places: the category's Firestore documents, read back through a
 * snapshot listener; the stored files, fetched by their download URLs; and the grid and the toasts
 * on screen. Helpers such as png, category, statuses, store and shows come from
 * CloudCatalogueTest.
 */
package status.saver.whastatuses;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static status.saver.whastatuses.CloudCatalogueTest.*;
import static status.saver.whastatuses.TestSupport.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import status.saver.whastatuses.activities.WorkActivity;
import status.saver.whastatuses.model.CloudStatus;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Every pick is answered with this one URI, and its authority is the one Gallery is registered
     * under in setUp.
     */
    private static final Uri PICKED = Uri.parse("content://test.gallery/1");
    /**
     * Opaque pure green as ARGB, both painted into the picked PNG and looked for in the dialog's
     * preview.
     */
    private static final int GREEN = 0xFF00FF00;
    /**
     * Static because Robolectric creates the Gallery provider itself, and the provider has no way
     * to reach the test instance.
     */
    private static File picked;
    private String categoryId;
    /**
     * Set by openCategory, and pick uses it to read and answer the picker request the dialog
     * starts.
     */
    private WorkActivity work;

    /** The picker's gallery: the file's path in "_data", its bytes, its type. */
    public static class Gallery extends ContentProvider {
        /**
         * Every query gets the same single row, whatever the projection or selection, so the app
         * resolves the URI to picked's file path.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{picked.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The bytes are read from picked at the time of opening, so a test can replace them or
            // delete the file after picking.
            return ParcelFileDescriptor.open(picked, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        resetPhone();
        // Each test gets its own fresh temp directory for the system property
        // firebase.storage.dir, so no two tests share it.
        System.setProperty("firebase.storage.dir", Files.createTempDirectory("storage").toString());
        Robolectric.setupContentProvider(Gallery.class, PICKED.getAuthority());
        // A 300 by 200 solid-green PNG, so the sizes of the full image and the thumbnail can be
        // told apart once stored.
        picked = write(Files.createTempDirectory("gallery").toFile(), "picked.png", png(300, 200, GREEN));
        // setUp creates exactly one category here, which is why openCategory waits for one row.
        categoryId = category("Funny");
    }

    @Test
    public void pickedImageIsUploadedWithAThumbnailAndListed() throws Exception {
        View screen = openCategory();
        RecyclerView grid = screen.findViewById(R.id.recycler_view);
        Dialog dialog = openUploadDialog(screen);
        pick(dialog, Activity.RESULT_OK);
        // The preview is decoded on a background thread, so only await sees it turn green.
        await(() -> shows(dialog.findViewById(R.id.image_view), GREEN));

        dialog.findViewById(R.id.upload_button).performClick();
        await(() -> !dialog.isShowing());
        assertEquals("Uploaded successfully.", lastToast());
        await(() -> grid.getChildCount() == 1);
        List<CloudStatus> stored = stored();
        assertEquals(1, stored.size());
        // The full image is stored at its original width of 300.
        assertEquals(300, fetch(stored.get(0).getPath()).getWidth());
        Bitmap thumb = fetch(stored.get(0).getThumb());
        // The 300 by 200 source comes back as a 128 by 128 thumbnail.
        assertEquals("128x128", thumb.getWidth() + "x" + thumb.getHeight());
        // Uploading must leave the user's own picked file byte for byte as it was.
        assertArrayEquals(png(300, 200, GREEN), Files.readAllBytes(picked.toPath()));
    }

    @Test
    public void uploadAfterACancelledPickToastsAndStays() throws Exception {
        Dialog dialog = openUploadDialog(openCategory());
        pick(dialog, Activity.RESULT_OK);
        // The cancelled pick still returns PICKED as data, and yet it must clear the earlier good
        // choice.
        pick(dialog, Activity.RESULT_CANCELED);
        dialog.findViewById(R.id.upload_button).performClick();
        idle();
        assertStaysOpenAfter("Please choose an image for kurta.", dialog);
    }

    /** Decoded for real, so that a file that is no image gives no bitmap. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void failedUploadEnablesTheButtonAgain() throws Exception {
        Dialog dialog = openUploadDialog(openCategory());
        pick(dialog, Activity.RESULT_OK);
        View upload = dialog.findViewById(R.id.upload_button);
        // A picked file that is no image gives no thumbnail.
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        upload.performClick();
        idle();
        assertStaysOpenAfter("Some error occured, please try again!", dialog);

        // The second case is a file that cannot be opened at all, which fails along a different
        // path.
        assertTrue(picked.delete());
        upload.performClick();
        // Checked before idle, the button is disabled as soon as the upload starts and stays so
        // until the failure is handled.
        assertFalse(upload.isEnabled());
        idle();
        assertStaysOpenAfter("Some error occured, please try again!", dialog);
    }

    @Test
    public void deleteAsksThenRemovesTheDocumentAndBothFiles() throws Exception {
        CloudStatus status = seedStatus();
        RecyclerView grid = openCategory().findViewById(R.id.recycler_view);
        deleteFirst(grid);

        assertEquals("Deleted Successfully.", lastToast());
        await(() -> grid.getChildCount() == 0);
        // exists reads the download URL task, so a missing file reports as not successful.
        assertFalse(exists(status.getPath()));
        assertFalse(exists(status.getThumb()));
    }

    @Test
    public void deleteTappedBetweenARefreshAndTheRebindDoesNothing() throws Exception {
        seedStatus();
        RecyclerView grid = openCategory().findViewById(R.id.recycler_view);
        await(() -> grid.getChildCount() == 1);
        seedStatus();
        // Exactly one queued main-looper task runs here, leaving the grid between a data refresh
        // and its rebind while the button is tapped.
        shadowOf(Looper.getMainLooper()).runOneTask();
        grid.getChildAt(0).findViewById(R.id.delete_btn).performClick();
        // No confirmation appears, because the tapped row's position is stale at that moment.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        await(() -> grid.getChildCount() == 2);
    }

    @Test
    public void leavingTheUploadScreenDropsItsListener() throws Exception {
        openCategory();
        String path = "statuses/" + categoryId + "/statuses";
        // Opening the category registers exactly one snapshot listener on its statuses collection.
        assertEquals(1, listeners(path));
        // The back press goes through the dispatcher, as a system back would, so the fragment is
        // popped and its listener released.
        work.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(0, listeners(path));
    }

    @Test
    public void deleteWithTheThumbnailAlreadyGoneStillRemovesTheRest() throws Exception {
        CloudStatus status = seedStatus();
        // Only the thumbnail is removed beforehand, and the document and the full image stay in
        // place.
        FirebaseStorage.getInstance().getReferenceFromUrl(status.getThumb()).delete();
        deleteFirst(openCategory().findViewById(R.id.recycler_view));

        assertEquals("Deleted Successfully but no image file found.", lastToast());
        assertTrue(stored().isEmpty());
        assertFalse(exists(status.getPath()));
    }

    private View openCategory() throws InterruptedException {
        work = start(WorkActivity.class, new Intent());
        RecyclerView categories = work.findViewById(R.id.cat_recycler);
        await(() -> categories.getChildCount() == 1);
        // Clicking the only category row opens the upload fragment in parent_layout, with the
        // category's id and name as arguments.
        categories.getChildAt(0).performClick();
        idle();
        Fragment fragment = work.getSupportFragmentManager().findFragmentById(R.id.parent_layout);
        assertEquals(categoryId, fragment.getArguments().getString("category_id"));
        assertEquals("Funny", fragment.getArguments().getString("category_name"));
        return fragment.getView();
    }

    private static Dialog openUploadDialog(View screen) {
        screen.findViewById(R.id.upload_button).performClick();
        idle();
        // The latest dialog is taken to be the one the upload button just opened.
        return ShadowDialog.getLatestDialog();
    }

    private void pick(Dialog dialog, int result) {
        dialog.findViewById(R.id.choose_button).performClick();
        Intent request = shadowOf(work).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        // The result comes back through the activity, the way a real picker's answer would.
        shadowOf(work).receiveResult(request, result, new Intent().setData(PICKED));
        idle();
    }

    private void assertStaysOpenAfter(String toast, Dialog dialog) {
        assertEquals(toast, lastToast());
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.upload_button).isEnabled());
        // The stay-open state means the button is usable again, the spinner is hidden, and nothing
        // was stored.
        assertEquals(View.GONE, dialog.findViewById(R.id.progress_bar).getVisibility());
        assertTrue(stored().isEmpty());
    }

    private static void deleteFirst(RecyclerView grid) throws InterruptedException {
        await(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.delete_btn).performClick();
        // Deleting happens only after the positive button of the confirmation is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private CloudStatus seedStatus() {
        CloudStatus status = new CloudStatus();
        // The full image and the thumbnail are two separate stored copies of the same picked file.
        status.setPath(store("uploads/statuses/1.png", picked));
        status.setThumb(store("uploads/thumbnails/1.png", picked));
        statuses(categoryId).add(status);
        return status;
    }

    private List<CloudStatus> stored() {
        List<CloudStatus> found = new ArrayList<>();
        // The listener's first snapshot holds the whole collection, and found fills in when idle
        // delivers it.
        statuses(categoryId).addSnapshotListener((value, error) -> value.forEach(d -> found.add(d.toObject(CloudStatus.class))));
        idle();
        return found;
    }

    private static boolean exists(String url) {
        // isSuccessful is read at once, so the reference's task must already be complete here.
        return FirebaseStorage.getInstance().getReferenceFromUrl(url).getDownloadUrl().isSuccessful();
    }

    private static Bitmap fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // decodeStream returns null for bytes that are no image, and a later getWidth would
            // then throw.
            return BitmapFactory.decodeStream(in);
        }
    }
}
