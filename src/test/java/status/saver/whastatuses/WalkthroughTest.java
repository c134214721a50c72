/*
 * Robolectric tests of MainActivity's first-run walkthrough. A fresh launch lays one b_2 step over
 * the window per tab, and each click moves on to the next. The last step stores FIRST_RUN as false
 * in MY_PREFS, so later launches show none, while the nav_cool_statuses drawer item starts the
 * walkthrough again. step() and title() find the overlay among the decor view's children and read
 * its heading.
 */
package status.saver.whastatuses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static status.saver.whastatuses.TestSupport.idle;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smartdevelop.ir.eram.showcaseviewlib.b_2;
import status.saver.whastatuses.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class WalkthroughTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetPhone();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Removing FIRST_RUN makes every test begin as a first run unless the test writes the flag
        // itself.
        app.getSharedPreferences("MY_PREFS", 0).edit().clear().commit();
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The walkthrough step laid over the window, or null. */
    private static b_2 step(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Counts down from the last child, which is drawn on top, so the newest overlay is found
        // first.
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof b_2) {
                return (b_2) decor.getChildAt(i);
            }
        }
        return null;
    }

    private static String title(b_2 step) {
        // Expects the heading TextView as the first child of the step's first child; any other
        // layout throws ClassCastException.
        return ((TextView) ((ViewGroup) step.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void firstRunWalksThroughTheFourTabsOnce() {
        MainActivity activity = start();
        for (String title : new String[]{"Image Statuses", "Video Statuses", "Saved Statuses", "Download Statuses"}) {
            b_2 step = step(activity);
            assertEquals(title, title(step));
            step.performClick();
            idle();
        }
        assertNull(step(activity));
        // The default of true makes this fail unless the walkthrough really wrote false.
        assertFalse(app.getSharedPreferences("MY_PREFS", 0).getBoolean("FIRST_RUN", true));

        // A second launch reads the stored flag and lays no step.
        assertNull(step(start()));
    }

    @Test
    public void theDrawerShowsItAgainAfterItWasFinished() {
        app.getSharedPreferences("MY_PREFS", 0).edit().putBoolean("FIRST_RUN", false).commit();
        MainActivity activity = start();
        assertNull(step(activity));
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_cool_statuses, 0);
        assertEquals("Image Statuses", title(step(activity)));
    }
}
