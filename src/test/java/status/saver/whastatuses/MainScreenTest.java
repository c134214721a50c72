/*
 * Checks the launcher screen of MainActivity under Robolectric: its four tabs, the navigation
 * drawer, the share, rate and more-apps intents, the double-back exit, the fallback banner, and
 * what a refused storage permission leaves behind. Every test starts from the phone that
 * TestSupport.resetPhone empties. Most tests open the screen through TestSupport.launch, which
 * grants storage access first. Results are read back through the latest toast and the queue of
 * started activities.
 */
package status.saver.whastatuses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static status.saver.whastatuses.TestSupport.idle;
import static status.saver.whastatuses.TestSupport.lastToast;
import static status.saver.whastatuses.TestSupport.launch;
import static status.saver.whastatuses.TestSupport.nextStarted;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import status.saver.whastatuses.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetPhone();
    }

    @Test
    public void launcherShowsFourTabsWithImagesOpenAndADrawer() {
        // launch has already drained the main looper, so the tabs built after the permission check
        // are in place here.
        MainActivity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.tabs_layout);
        assertEquals(4, tabs.getTabCount());
        // Images is the tab selected at start, and the last of the four tabs, index 3, is Saved.
        assertEquals("Images", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        assertEquals("Saved", tabs.getTabAt(3).getText());
        assertTrue(tabs.getTabAt(0).getIcon() != null);

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer is opened through the toolbar button rather than DrawerLayout.openDrawer, so
        // the button's click handler is what is tested.
        activity.findViewById(R.id.drawer_nav).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Choosing the normal-status item must also close the drawer, and settle has to run again
        // before isDrawerOpen reports the closed state.
        nav.getMenu().performIdentifierAction(R.id.nav_normal_status, 0);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Changed to normal Statuses.", lastToast());
    }

    /** The drawer slides in computeScroll, which only drawing calls. */
    private static void settle(View view) {
        // The root view is drawn because the drawer and its siblings all hang below it, and
        // drawing it reaches the drawer's computeScroll.
        view = view.getRootView();
        // A bitmap the size of the root view gives draw a real canvas to draw on; only its side
        // effect on the slide matters.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty frames of 16 ms make 960 ms of looper time, which must be longer than the drawer's
        // slide takes to settle.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.draw(canvas);
        }
    }

    @Test
    public void refusedStorageAccessToastsAndBuildsNoTabs() {
        // The activity is built directly rather than through launch, so storage permission is
        // never granted and the result below is the first answer the screen gets.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A denial under request code 1 is passed in by hand in the same form the platform would
        // deliver it.
        activity.onRequestPermissionsResult(1, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Sorry, this app requires external storage permission.", lastToast());
        // No tabs at all means the screen stopped before building its pager once access was
        // refused.
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tabs_layout)).getTabCount());
    }

    @Test
    public void shareRateAndMoreAppsOpenTheStoreForThisPackage() {
        MainActivity activity = launch();
        activity.findViewById(R.id.shareBtn).performClick();
        // nextStarted pops started intents in order, so each later call reads the next activity
        // this test started.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share goes out wrapped in a chooser, and the real ACTION_SEND intent sits inside
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=status.saver.whastatuses"));

        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        // Rating opens the store page for this package directly, with no chooser around it.
        assertEquals("market://details?id=status.saver.whastatuses", nextStarted().getDataString());
        activity.findViewById(R.id.more_btn).performClick();
        Intent more = nextStarted();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getDataString().startsWith("market://search"));
        assertTrue(more.getDataString().endsWith("status.saver.whastatuses"));
    }

    @Test
    public void secondBackWithinTwoSecondsCloses() {
        MainActivity activity = launch();
        // The first back press only warns, and that starts a two-second window.
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", lastToast());
        assertFalse(activity.isFinishing());
        // Looper time moves 2100 ms, past the window, so the next press counts as a new first
        // press and only warns again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // This press comes inside the new window with no looper time passing, so it finishes the
        // activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoAdServiceTheBannersFallBackIntoAdLayout() {
        MainActivity activity = launch();
        // The test name says no ad service is present, and the banner container is expected to
        // stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.banner_container).getVisibility());
        LinearLayout adLayout = activity.findViewById(R.id.adLayout);
        // Exactly one fallback banner is expected in adLayout, the library AdView that takes the
        // place of the hidden container.
        assertEquals(1, adLayout.getChildCount());
        assertTrue(adLayout.getChildAt(0) instanceof com.facebook.ads.AdView);
    }
}
