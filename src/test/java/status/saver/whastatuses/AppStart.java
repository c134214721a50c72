/*
 * The seeding has to happen before the activity is built, so that the first listing finds the
 * files. The run then waits on the shared SavedImagesAdapter.items list rather than on the view.
 * It reads the tab strip and the grid only after the main looper has been drained, and draws the
 * window last.
 */
package status.saver.whastatuses;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import status.saver.whastatuses.activities.MainActivity;
import status.saver.whastatuses.adapters.SavedImagesAdapter;
import status.saver.whastatuses.model.StatusFile;
import status.saver.whastatuses.utils.StatusPaths;

/**
 * The start: opens the launcher in its Robolectric host as a phone would, with storage access
 * granted and a few statuses in WhatsApp's folder, prints the main screen and saves a screenshot
 * to target/screenshots/main-screen.png. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Three solid-colour 240x320 PNGs, status0.png to status2.png, so the grid has real pixels
        // to draw.
        int[] colours = {Color.rgb(229, 57, 53), Color.rgb(30, 136, 229), Color.rgb(67, 160, 71)};
        for (int i = 0; i < colours.length; i++) {
            Bitmap image = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
            image.eraseColor(colours[i]);
            try (FileOutputStream out = new FileOutputStream(new File(mkdirs(StatusPaths.STATUSES_DIR), "status" + i + ".png"))) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // A 64-byte mp4 belongs to the videos tab, so the images list shows only the three PNGs.
        TestSupport.write(StatusPaths.STATUSES_DIR, "clip.mp4", new byte[64]);

        Application app = RuntimeEnvironment.getApplication();
        // Both the grant and the stored first-run flag are set before buildActivity, so the
        // activity sees them from its first lifecycle call.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.getSharedPreferences("MY_PREFS", 0).edit().putBoolean("FIRST_RUN", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // After the static list fills, the run sleeps a second and drains the main looper, so that
        // work posted after the listing is also drawn.
        TestSupport.await(() -> SavedImagesAdapter.items != null && !SavedImagesAdapter.items.isEmpty());
        Thread.sleep(1000);
        TestSupport.idle();

        TabLayout tabs = activity.findViewById(R.id.tabs_layout);
        StringBuilder shown = new StringBuilder("Main screen tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The selected tab is bracketed, and tab 0 prints as "(catalogue)" instead of its
            // text; with tab 1 selected the line reads "Main screen tabs: (catalogue) [tab 1 text]
            // tab 2 text ...".
            shown.append(i == tabs.getSelectedTabPosition() ? " [" : " ").append(i == 0 ? "(catalogue)" : tabs.getTabAt(i).getText()).append(i == tabs.getSelectedTabPosition() ? "]" : "");
        }
        System.out.println(shown);
        RecyclerView grid = pager.findViewById(R.id.item_list);
        System.out.println("Images tab, " + grid.getAdapter().getItemCount() + " entries:");
        for (StatusFile status : SavedImagesAdapter.items) {
            System.out.println("  " + status.getFile().getName());
        }

        // Draws the whole decor view into a bitmap of its size. With the 360x640dp xhdpi
        // qualifiers that is 720x1280 pixels, two pixels per dp, and NATIVE graphics mode makes
        // the drawn pixels real.
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File(mkdirs(new File("target/screenshots")), "main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Returns its argument so it can be used inline. The mkdirs result is ignored, so an existing
     * folder is fine.
     */
    private static File mkdirs(File dir) {
        dir.mkdirs();
        return dir;
    }
}
