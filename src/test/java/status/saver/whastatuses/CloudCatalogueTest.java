/*
 * Drives the cloud catalogue end to end against Firestore and Storage as they exist in the test
 * environment. The helpers add categories, upload red PNGs and add them as statuses. The tests
 * then open tab 0 of MainActivity, ShowStatusesActivity or PreviewStatusActivity, and assert on
 * views, started intents and listener counts. Data is often written while a screen is open, so
 * every UI check waits through await instead of reading the views at once.
 */
package status.saver.whastatuses;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static status.saver.whastatuses.TestSupport.*;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import status.saver.whastatuses.activities.MainActivity;
import status.saver.whastatuses.activities.PreviewStatusActivity;
import status.saver.whastatuses.activities.ShowStatusesActivity;
import status.saver.whastatuses.adapters.StatusPagerAdapter;
import status.saver.whastatuses.model.Category;
import status.saver.whastatuses.model.CloudStatus;

@RunWith(RobolectricTestRunner.class)
public class CloudCatalogueTest {
    /**
     * Opaque red as ARGB. The uploaded PNGs are filled with it, and the preview and share checks
     * read it back at pixel (1, 1).
     */
    private static final int RED = 0xFFFF0000;
    /**
     * A fresh folder per test, holding the local PNGs that status() writes before uploading them.
     */
    private File pictures;

    @Before
    public void setUp() throws Exception {
        resetPhone();
        // Each test gets a new, empty temp directory for the firebase.storage.dir property.
        System.setProperty("firebase.storage.dir", Files.createTempDirectory("storage").toString());
        pictures = Files.createTempDirectory("pictures").toFile();
    }

    @Test
    public void catalogueTabListsCategoriesWithTheirStatusesLive() throws Exception {
        // Funny gets one status before the screen opens; its id is kept so that the status can be
        // deleted later.
        String funny = category("Funny");
        String first = status(funny, "a.png").getId();
        RecyclerView rows = catalogue();
        await(() -> rows.getChildCount() == 1 && row(rows, 0).getChildCount() == 1);
        assertEquals("Funny", title(rows, 0));

        // Sad and its status are added while the list is on screen. The second row and its cell
        // must therefore arrive through live updates, and deleting Funny's status must empty the
        // first row.
        String sad = category("Sad");
        await(() -> rows.getChildCount() == 2);
        assertEquals("Sad", title(rows, 1));
        String url = status(sad, "b.png").getPath();
        await(() -> row(rows, 1).getChildCount() == 1);
        statuses(funny).document(first).delete();
        await(() -> row(rows, 0).getChildCount() == 0);

        row(rows, 1).getChildAt(0).performClick();
        assertOpensPreviewOf(url);
    }

    @Test
    public void catalogueKeepsOneListenerPerListThroughPullsAndChangesAndDropsThemWhenClosed() throws Exception {
        // The same path that statuses() builds, here for the Funny row.
        String row = "statuses/" + category("Funny") + "/statuses";
        ActivityController<MainActivity> main = launching();
        RecyclerView rows = catalogue(main.get());
        await(() -> rows.getChildCount() == 1);
        // After two pulls and a category added while the screen is open, each watched query must
        // still have exactly one listener.
        pull((SwipeRefreshLayout) rows.getParent());
        pull((SwipeRefreshLayout) rows.getParent());
        category("Sad");
        await(() -> rows.getChildCount() == 2);
        assertEquals(1, listeners("categories"));
        assertEquals(1, listeners(row));

        main.pause().stop().destroy();
        assertEquals(0, listeners("categories"));
        assertEquals(0, listeners(row));
    }

    @Test
    public void categoryGridKeepsOneListenerThroughPullsAndDropsItWhenClosed() throws Exception {
        String id = category("Funny");
        ActivityController<ShowStatusesActivity> grid = Robolectric.buildActivity(ShowStatusesActivity.class,
                new Intent().putExtra("category_id", id)).setup();
        // Two pulls on the grid must not stack listeners on the category's statuses.
        pull(grid.get().findViewById(R.id.swipe_container));
        pull(grid.get().findViewById(R.id.swipe_container));
        assertEquals(1, listeners("statuses/" + id + "/statuses"));
        grid.pause().stop().destroy();
        assertEquals(0, listeners("statuses/" + id + "/statuses"));
    }

    @Test
    public void statusWithAnEmptyPathKeepsItsSpinnerAndOpensNothing() throws Exception {
        String id = category("Funny");
        status(id, "a.png");
        // A status with an empty path and no thumb, added beside a normal one.
        CloudStatus empty = new CloudStatus();
        empty.setPath("");
        statuses(id).add(empty);
        RecyclerView rows = catalogue();
        await(() -> row(rows, 0).getChildCount() == 2);

        // The loaded cell hides its loader while the empty one keeps spinning, and tapping the
        // empty one starts no activity.
        assertEquals(View.GONE, row(rows, 0).getChildAt(0).findViewById(R.id.loader).getVisibility());
        View spinning = row(rows, 0).getChildAt(1);
        assertEquals(View.VISIBLE, spinning.findViewById(R.id.loader).getVisibility());
        spinning.performClick();
        assertNull(nextStarted());
    }

    @Test
    public void showButtonOpensTheCategoryGridWhichFollowsDeletes() throws Exception {
        String id = category("Funny");
        String gone = status(id, "a.png").getId();
        String kept = status(id, "b.png").getPath();
        RecyclerView rows = catalogue();
        await(() -> rows.getChildCount() == 1);
        // The show button starts an intent that carries the category id; the test then starts the
        // grid by hand with that intent.
        rows.getChildAt(0).findViewById(R.id.showButton).performClick();
        Intent open = nextStarted();
        assertEquals(id, open.getStringExtra("category_id"));

        ShowStatusesActivity grid = start(ShowStatusesActivity.class, open);
        assertEquals("Download Statuses", ((TextView) grid.findViewById(R.id.top_title)).getText());
        RecyclerView cells = grid.findViewById(R.id.recyclerView);
        await(() -> cells.getChildCount() == 2);
        // The adapter count and the child count are both awaited, because the adapter can drop the
        // item before layout removes its view.
        statuses(id).document(gone).delete();
        await(() -> cells.getAdapter().getItemCount() == 1 && cells.getChildCount() == 1);
        cells.getChildAt(0).performClick();
        assertOpensPreviewOf(kept);

        // The grid's rate button opens the market page of this app's package, and its share button
        // opens a chooser.
        grid.findViewById(R.id.rate_button).performClick();
        assertEquals("market://details?id=status.saver.whastatuses", nextStarted().getDataString());
        grid.findViewById(R.id.share_button).performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
    }

    @Test
    public void previewLoadsTheImageDownloadsItIntoDownloadsSharesAndGoesBack() throws Exception {
        String url = status(category("Funny"), "a.png").getPath();
        PreviewStatusActivity preview = start(PreviewStatusActivity.class,
                new Intent().putExtra("type", "image").putExtra("path", url));
        ImageView image = preview.findViewById(R.id.imageView);
        await(() -> shows(image, RED));

        preview.findViewById(R.id.downloadBtn).performClick();
        ShadowDownloadManager downloads = shadowOf(preview.getSystemService(DownloadManager.class));
        // Waits for both the enqueued request and the completion toast.
        await(() -> downloads.getRequestCount() == 1 && "Download complete.".equals(lastToast()));
        var request = shadowOf(downloads.getRequest(0));
        assertEquals(url, request.getUri().toString());
        String title = request.getTitle().toString();
        // The title is Status-Saver, one to four digits and .png, as in Status-Saver42.png. The
        // same name is the file name of the destination in the public Downloads folder.
        assertTrue(title, title.matches("Status-Saver\\d{1,4}\\.png"));
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertEquals(new File(folder, title).getPath(), request.getDestination().getPath());

        // Share writes the image to images/shared_image.png under the cache directory and sends it
        // as a content Uri. idle lets that work finish before the intent is read.
        preview.findViewById(R.id.shareBtn).performClick();
        idle();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content://status.saver.whastatuses.fileprovider/shared_images/shared_image.png",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        Bitmap shared = BitmapFactory.decodeFile(new File(preview.getCacheDir(), "images/shared_image.png").getPath());
        assertEquals(RED, shared.getPixel(1, 1));

        preview.findViewById(R.id.backBtn).performClick();
        assertTrue(preview.isFinishing());
    }

    /**
     * The next started intent must target the preview, with type "image" and the given URL as its
     * path.
     */
    private static void assertOpensPreviewOf(String url) {
        Intent preview = nextStarted();
        assertEquals(PreviewStatusActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("image", preview.getStringExtra("type"));
        assertEquals(url, preview.getStringExtra("path"));
    }

    private static RecyclerView catalogue() {
        return catalogue(launch());
    }

    private static RecyclerView catalogue(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Selecting tab 0 and idling lets the pager attach that fragment's view before it is
        // looked up.
        pager.setCurrentItem(0);
        idle();
        return ((StatusPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.item_list);
    }

    /**
     * The list of status cells inside the category row at that index.
     */
    private static RecyclerView row(RecyclerView rows, int index) {
        return rows.getChildAt(index).findViewById(R.id.categoryFilesList);
    }

    private static String title(RecyclerView rows, int index) {
        return ((TextView) rows.getChildAt(index).findViewById(R.id.tvCategoryTitle)).getText().toString();
    }

    /** The image, not the placeholder, which is a BitmapDrawable too. */
    static boolean shows(ImageView image, int color) {
        // Pixel (1, 1) lies inside even the 30x20 test PNGs.
        return image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1) == color;
    }

    static String category(String name) {
        Category category = new Category();
        category.setName(name);
        // getResult is read straight away, so the add's task must already be complete when add
        // returns; the method returns the generated document id.
        return FirebaseFirestore.getInstance().collection("categories").add(category).getResult().getId();
    }

    static CollectionReference statuses(String categoryId) {
        // statuses/{categoryId}/statuses is the same path whose listeners the tests count.
        return FirebaseFirestore.getInstance().collection("statuses").document(categoryId).collection("statuses");
    }

    static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Quality 100 has no effect here, because PNG output is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    static String store(String name, File file) {
        // Uploads the file under name at the Storage root and returns its download URL. The
        // putFile task is not awaited, so the upload must already be done when getDownloadUrl
        // reads its result.
        StorageReference ref = FirebaseStorage.getInstance().getReference().child(name);
        ref.putFile(Uri.fromFile(file));
        return ref.getDownloadUrl().getResult().toString();
    }

    /** A red PNG in Storage, added as a status of the category. */
    private CloudStatus status(String categoryId, String name) throws Exception {
        CloudStatus status = new CloudStatus();
        // The Storage key prefixes the category id, as in the id followed by "a.png", so equal
        // file names in two categories become separate objects; thumb reuses the same URL.
        status.setPath(store(categoryId + name, write(pictures, name, png(30, 20, RED))));
        status.setThumb(status.getPath());
        // The id comes from the added document and is kept so that tests can delete that document.
        status.setId(statuses(categoryId).add(status).getResult().getId());
        return status;
    }
}
