/*
 * Exercises the local tabs of MainActivity (1 images, 2 videos, 3 saved) and
 * ShowSavedStatusActivity against real files in the status, business and save folders. Files are
 * written before a screen is launched or before a pull. Every check waits through awaitList,
 * awaitText or pullAndWait, because the lists are filled off the main thread. The results land in
 * the adapters' static items lists, which the viewer also reads. The helpers at the bottom hide
 * the pager tags and layout steps the tests share.
 */
package status.saver.whastatuses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static status.saver.whastatuses.TestSupport.await;
import static status.saver.whastatuses.TestSupport.idle;
import static status.saver.whastatuses.TestSupport.lastToast;
import static status.saver.whastatuses.TestSupport.launch;
import static status.saver.whastatuses.TestSupport.nextStarted;
import static status.saver.whastatuses.TestSupport.start;
import static status.saver.whastatuses.TestSupport.write;
import static status.saver.whastatuses.utils.StatusPaths.BUSINESS_STATUSES_DIR;
import static status.saver.whastatuses.utils.StatusPaths.SAVE_DIR;
import static status.saver.whastatuses.utils.StatusPaths.STATUSES_DIR;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import status.saver.whastatuses.activities.MainActivity;
import status.saver.whastatuses.activities.ShowSavedStatusActivity;
import status.saver.whastatuses.adapters.DeletableStatusAdapter;
import status.saver.whastatuses.adapters.SavedImagesAdapter;
import status.saver.whastatuses.adapters.SavedVideosAdapter;
import status.saver.whastatuses.adapters.StatusPagerAdapter;
import status.saver.whastatuses.model.StatusFile;

@RunWith(RobolectricTestRunner.class)
public class LocalStatusesTest {
    /**
     * Three bytes are enough, because the tabs pick files by name only, so the content need not be
     * real media.
     */
    private static final byte[] BYTES = {1, 2, 3};
    /**
     * The save folder as a File, used to write fixtures and to check copies.
     */
    private static final File SAVED = new File(SAVE_DIR);

    @Before
    public void setUp() throws Exception {
        TestSupport.resetPhone();
    }

    @Test
    public void imagesTabListsJpgAndPngByNameInTwoColumnsAndRefreshReloads() throws Exception {
        // Only lower-case .jpg and .png pass, so c.JPG, e.jpeg and f.mp4 are left out; the rest
        // are sorted by name, giving a.png, b.jpg, d.png.
        for (String name : new String[]{"d.png", "b.jpg", "c.JPG", "e.jpeg", "f.mp4", "a.png"}) {
            write(STATUSES_DIR, name, BYTES);
        }
        View page = page(launch(), 1);
        RecyclerView grid = awaitList(page, R.id.item_list, 3);
        assertEquals(List.of("a.png", "b.jpg", "d.png"), names(SavedImagesAdapter.items));
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        // A file added after the first listing appears only after a pull, in its sorted place.
        write(STATUSES_DIR, "c.jpg", BYTES);
        pullAndWait(page, R.id.refresh_layout);
        assertEquals(List.of("a.png", "b.jpg", "c.jpg", "d.png"), names(SavedImagesAdapter.items));
    }

    @Test
    public void videosTabListsMp4ByNameRefreshesAndOpensTheViewerAtTheTappedVideo() throws Exception {
        // b is written before a to show that the list follows name order, not write order.
        write(STATUSES_DIR, "b.mp4", BYTES);
        write(STATUSES_DIR, "a.mp4", BYTES);
        write(STATUSES_DIR, "c.png", BYTES);
        View page = page(launch(), 2);
        RecyclerView grid = awaitList(page, R.id.recycler_view, 2);
        assertEquals(List.of("a.mp4", "b.mp4"), names(SavedVideosAdapter.items));

        write(STATUSES_DIR, "c.mp4", BYTES);
        pullAndWait(page, R.id.swipe_refresh);
        assertEquals(List.of("a.mp4", "b.mp4", "c.mp4"), names(SavedVideosAdapter.items));

        // Tapping b.mp4 at position 1 must open the viewer over all three videos, at index 1.
        cell(grid, 1).performClick();
        Intent opened = nextStarted();
        assertEquals("videos", opened.getStringExtra("action"));
        ViewPager pager = viewerPager(start(ShowSavedStatusActivity.class, opened));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void drawerSwitchesTheTabsBetweenNormalAndBusinessFolders() throws Exception {
        write(STATUSES_DIR, "normal.jpg", BYTES);
        write(BUSINESS_STATUSES_DIR, "business.jpg", BYTES);
        write(BUSINESS_STATUSES_DIR, "business.mp4", BYTES);
        MainActivity main = launch();
        awaitList(page(main, 1), R.id.item_list, 1);
        assertEquals(List.of("normal.jpg"), names(SavedImagesAdapter.items));
        NavigationView nav = main.findViewById(R.id.nav_view);

        // The business item sets statusType to 1, and the images and videos tabs relist from the
        // business folder; the normal item sets it back to 0.
        nav.getMenu().performIdentifierAction(R.id.nav_business_status, 0);
        idle();
        assertEquals(1, StatusPagerAdapter.statusType);
        awaitList(page(main, 1), R.id.item_list, 1);
        assertEquals(List.of("business.jpg"), names(SavedImagesAdapter.items));
        awaitList(page(main, 2), R.id.recycler_view, 1);
        assertEquals(List.of("business.mp4"), names(SavedVideosAdapter.items));

        nav.getMenu().performIdentifierAction(R.id.nav_normal_status, 0);
        idle();
        assertEquals(0, StatusPagerAdapter.statusType);
        awaitList(page(main, 1), R.id.item_list, 1);
        assertEquals(List.of("normal.jpg"), names(SavedImagesAdapter.items));
    }

    @Test
    public void viewerOpensAtTheTappedImageMovesSavesAndShares() throws Exception {
        write(STATUSES_DIR, "a.jpg", BYTES);
        File b = write(STATUSES_DIR, "b.png", new byte[]{4, 5, 6, 7});
        // Taps b.png, position 1 of [a.jpg, b.png], so the viewer starts on the second page.
        ShowSavedStatusActivity viewer = openViewer(1);
        ViewPager pager = viewerPager(viewer);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Previous and next each move one page.
        viewer.findViewById(R.id.previous_button).performClick();
        assertEquals(0, pager.getCurrentItem());
        viewer.findViewById(R.id.next_button).performClick();
        assertEquals(1, pager.getCurrentItem());

        // Save copies the file byte for byte into the save folder under the same name and shows a
        // toast. It then broadcasts a media scan for the copy, which is the last broadcast sent.
        viewer.findViewById(R.id.save_button).performClick();
        File saved = new File(SAVED, "b.png");
        assertArrayEquals(new byte[]{4, 5, 6, 7}, Files.readAllBytes(saved.toPath()));
        assertEquals("Download complete.", lastToast());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());

        viewer.findViewById(R.id.share_button).performClick();
        // The chooser may start after the click returns, so it is awaited; the one-slot array lets
        // the lambda hand it back.
        Intent[] chooser = new Intent[1];
        await(() -> (chooser[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        // The file goes out as a content Uri with a read grant, and reading that Uri gives back
        // the original bytes.
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = viewer.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(new byte[]{4, 5, 6, 7}, in.readAllBytes());
        }
    }

    @Test
    public void viewerStillListingIgnoresSaveAndShareThenOpensAtTheTappedFile() throws Exception {
        List<StatusFile> files = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.png", "c.mp4"}) {
            File file = write(STATUSES_DIR, name, BYTES);
            files.add(new StatusFile(file, name, file.getPath()));
        }
        for (String action : new String[]{"images", "saved", "videos"}) {
            CountDownLatch listed = new CountDownLatch(1);
            // Any iteration over this list blocks until the latch opens, so the viewer's listing
            // is still unfinished while the buttons are tapped.
            List<StatusFile> slow = new ArrayList<>(files) {
                @Override
                public Iterator<StatusFile> iterator() {
                    try {
                        listed.await();
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                    return super.iterator();
                }
            };
            // All three static lists get the blocking list, so whichever one the chosen action
            // reads will block.
            SavedImagesAdapter.items = slow;
            DeletableStatusAdapter.items = slow;
            SavedVideosAdapter.items = slow;
            // For "images" the tapped file is b.png at index 1; for "saved" and "videos" it is
            // c.mp4 at index 2, because all three files are in the list.
            ShowSavedStatusActivity viewer = start(ShowSavedStatusActivity.class, new Intent()
                    .putExtra("action", action).putExtra("file_path", files.get(action.equals("images") ? 1 : 2).getFile().getPath()));
            // start has returned while iteration is blocked, so the listing runs off this thread;
            // these taps must neither save a file nor start anything.
            viewer.findViewById(R.id.save_button).performClick();
            viewer.findViewById(R.id.share_button).performClick();
            // Once the latch opens, the pager must still open at the tapped file.
            listed.countDown();
            assertEquals(action.equals("images") ? 1 : 2, viewerPager(viewer).getCurrentItem());
            assertFalse(SAVED.exists());
            assertNull(nextStarted());
        }
    }

    @Test
    public void savedTabOpensTheViewerWithoutSavePlaysVideoAndDeletesAfterConfirming() throws Exception {
        File a = write(SAVED, "a.jpg", BYTES);
        File b = write(SAVED, "b.mp4", BYTES);
        // c.txt is ignored, so the saved tab lists only a.jpg and b.mp4.
        write(SAVED, "c.txt", BYTES);
        RecyclerView grid = awaitList(page(launch(), 3), R.id.recycler_view, 2);
        assertEquals(List.of("a.jpg", "b.mp4"), names(DeletableStatusAdapter.items));

        cell(grid, 1).performClick();
        Intent opened = nextStarted();
        assertEquals("saved", opened.getStringExtra("action"));
        assertEquals(b.getAbsolutePath(), opened.getStringExtra("file_path"));
        ShowSavedStatusActivity viewer = start(ShowSavedStatusActivity.class, opened);
        ViewPager pager = viewerPager(viewer);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, viewer.findViewById(R.id.save_button).getVisibility());
        // Each page is tagged viewRoot plus its position, and position 1 holds b.mp4.
        View videoPage = pager.findViewWithTag("viewRoot1");
        VideoView video = videoPage.findViewById(R.id.videoView);
        View play = videoPage.findViewById(R.id.videoIcon);
        // The prepared callback is invoked by hand before play is tapped; play then starts the
        // video and hides its icon.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        play.performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, play.getVisibility());

        // Deleting a.jpg through its cell's button and the dialog's positive button removes the
        // file, shows a toast, and drops the entry from both the static list and the adapter.
        cell(grid, 0).findViewById(R.id.deleteButton).performClick();
        confirmDelete();
        await(() -> !a.exists());
        assertEquals("Deleted successfully.", lastToast());
        assertEquals(List.of("b.mp4"), names(DeletableStatusAdapter.items));
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void missingFoldersShowTheirEmptyTexts() throws Exception {
        // With no folder at all, the images tab shows no_whatsapp, and the videos and saved tabs
        // show the_host_folder_does_not_exist.
        MainActivity main = launch();
        View images = page(main, 1);
        awaitText(images, R.string.no_whatsapp);
        View videos = page(main, 2);
        awaitText(videos, R.string.the_host_folder_does_not_exist);
        awaitText(page(main, 3), R.string.the_host_folder_does_not_exist);

        // Only the business folder exists while the normal one is chosen.
        BUSINESS_STATUSES_DIR.mkdirs();
        pull(images, R.id.refresh_layout);
        awaitText(images, R.string.no_whatsapp_files);
        pull(videos, R.id.swipe_refresh);
        awaitText(videos, R.string.permission_was_denied);
    }

    @Test
    public void foldersWithoutMediaShowTheirEmptyTexts() throws Exception {
        // A folder that holds only a non-media file gives the no-media texts rather than the
        // missing-folder ones.
        File other = write(STATUSES_DIR, "notes.txt", BYTES);
        SAVED.mkdirs();
        MainActivity main = launch();
        View images = page(main, 1);
        awaitText(images, R.string.no_whatsapp_statuses);
        View videos = page(main, 2);
        awaitText(videos, R.string.no_statuses_here);
        awaitText(page(main, 3), R.string.no_statuses_here);

        // An empty folder: the pull ends and the same texts stay.
        other.delete();
        pullAndWait(images, R.id.refresh_layout);
        awaitText(images, R.string.no_whatsapp_statuses);
        pullAndWait(videos, R.id.swipe_refresh);
        awaitText(videos, R.string.no_statuses_here);
    }

    @Test
    public void imagesTabShowsItsEmptyTextAgainOnceTheImagesAreGone() throws Exception {
        File a = write(STATUSES_DIR, "a.jpg", BYTES);
        View images = page(launch(), 1);
        awaitList(images, R.id.item_list, 1);
        TextView empty = images.findViewById(R.id.empty_text);

        a.delete();
        pullAndWait(images, R.id.refresh_layout);
        awaitText(images, R.string.no_whatsapp_statuses);
        // isShown also requires every ancestor to be visible, so the empty text is really on
        // screen and not just set.
        assertTrue(empty.isShown());
    }

    @Test
    public void scrollingRightAfterAPullReadsNoStaleCells() throws Exception {
        for (int i = 10; i < 30; i++) {
            write(STATUSES_DIR, i + ".jpg", BYTES);
        }
        View images = page(launch(), 1);
        RecyclerView grid = awaitList(images, R.id.item_list, 20);
        // cell lays the grid out once before the pull, and the 2000-pixel scroll then binds cells
        // while the reload is still running. The test passes when binding throws nothing and the
        // list settles back at 20 entries.
        cell(grid, 0);
        pull(images, R.id.refresh_layout);
        grid.scrollBy(0, 2000);
        awaitList(images, R.id.item_list, 20);
    }

    @Test
    public void twoPullsInARowListTheSavedFolderOnce() throws Exception {
        // Fifty saved files. Two pulls with no wait between them must leave 50 entries, not a
        // doubled list, even after 300 ms allowed for a late second listing.
        for (int i = 10; i < 60; i++) {
            write(SAVED, i + ".jpg", BYTES);
        }
        View saved = page(launch(), 3);
        awaitList(saved, R.id.recycler_view, 50);
        pull(saved, R.id.swipe_refresh);
        pull(saved, R.id.swipe_refresh);
        Thread.sleep(300);
        awaitList(saved, R.id.recycler_view, 50);
    }

    @Test
    public void leavingBeforeTheSavedFolderIsListedIsHarmless() throws Exception {
        SAVED.mkdirs();
        // The controller is kept so the activity can be destroyed right after tab 3 is shown. The
        // view taken before that must still end on no_statuses_here, so a listing that finishes
        // late must not fail.
        ActivityController<MainActivity> main = TestSupport.launching();
        ViewPager pager = main.get().findViewById(R.id.view_pager);
        pager.setCurrentItem(3);
        View saved = main.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":3").getView();
        main.pause().stop().destroy();
        awaitText(saved, R.string.no_statuses_here);
    }

    @Test
    public void saveReplacesAnOlderCopyOfTheSameName() throws Exception {
        write(STATUSES_DIR, "a.jpg", BYTES);
        // An older six-byte copy of a.jpg, which the save must overwrite with the three new bytes.
        write(SAVED, "a.jpg", new byte[]{9, 9, 9, 9, 9, 9});
        ShowSavedStatusActivity viewer = openViewer(0);
        viewerPager(viewer);
        viewer.findViewById(R.id.save_button).performClick();
        assertArrayEquals(BYTES, Files.readAllBytes(new File(SAVED, "a.jpg").toPath()));
        assertEquals("Download complete.", lastToast());
    }

    @Test
    public void deletingAFileAlreadyGoneToastsAndDropsTheCell() throws Exception {
        write(SAVED, "a.jpg", BYTES);
        RecyclerView grid = awaitList(page(launch(), 3), R.id.recycler_view, 1);
        // The file is removed after it is listed, so the delete finds nothing, yet the cell is
        // still removed.
        new File(SAVED, "a.jpg").delete();
        cell(grid, 0).findViewById(R.id.deleteButton).performClick();
        confirmDelete();
        await(() -> "File does not exist.".equals(lastToast()));
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    /** Taps a cell of the images tab and starts the viewer. */
    private static ShowSavedStatusActivity openViewer(int position) throws Exception {
        // Waits for position + 1 images so that the tapped cell exists; the tests pass 0 or 1.
        cell(awaitList(page(launch(), 1), R.id.item_list, position + 1), position).performClick();
        Intent opened = nextStarted();
        assertEquals("images", opened.getStringExtra("action"));
        return start(ShowSavedStatusActivity.class, opened);
    }

    private static ViewPager viewerPager(ShowSavedStatusActivity viewer) throws Exception {
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        // The pager's adapter may be set after start returns, so it is awaited before the pager is
        // used.
        await(() -> pager.getAdapter() != null);
        return pager;
    }

    private static void confirmDelete() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Shows tab n and returns its fragment's view. */
    private static View page(MainActivity main, int n) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(n);
        idle();
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, and that
        // tag is how the tab's fragment is found.
        return main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + n).getView();
    }

    private static RecyclerView awaitList(View page, int id, int count) throws Exception {
        RecyclerView list = page.findViewById(id);
        // Waits for an adapter and for exactly count items, so a list that is still loading or
        // reloading keeps the wait going until it settles.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /** Lays the grid out and returns the cell at the position. */
    private static View cell(RecyclerView grid, int position) {
        // An exact 1080x1080 measure and layout make the RecyclerView bind holders. Without that
        // step findViewHolderForAdapterPosition would find none and return null.
        int size = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        grid.measure(size, size);
        grid.layout(0, 0, 1080, 1080);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void pull(View page, int id) throws Exception {
        TestSupport.pull(page.findViewById(id));
    }

    private static void pullAndWait(View page, int id) throws Exception {
        pull(page, id);
        // A pull counts as over once the layout stops refreshing.
        await(() -> !((SwipeRefreshLayout) page.findViewById(id)).isRefreshing());
    }

    private static void awaitText(View page, int text) throws Exception {
        TextView empty = page.findViewById(R.id.empty_text);
        // Compares the empty text with the resolved string resource, not with a literal.
        await(() -> page.getContext().getString(text).equals(empty.getText().toString()));
    }

    private static List<String> names(List<StatusFile> items) {
        List<String> names = new ArrayList<>();
        for (StatusFile item : items) {
            names.add(item.getFile().getName());
        }
        return names;
    }
}
