/*
 * Holds the helpers that the Robolectric tests share. resetPhone must run before each test: it
 * clears the status folders and drops the singletons of the Firebase classes and the cache in
 * FileProvider, which would otherwise carry state from one test into the next. launch and start
 * open activities and drain the main looper. await keeps draining it while the app's own threads
 * finish their work. The remaining helpers read app state through Robolectric shadows, and through
 * reflection where no accessor exists.
 */
package status.saver.whastatuses;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import status.saver.whastatuses.activities.MainActivity;
import status.saver.whastatuses.utils.StatusPaths;

/** What the tests share: a clean phone, the launcher, and waiting for the app's own threads. */
public final class TestSupport {
    /**
     * Only static helpers, so no instance is ever made.
     */
    private TestSupport() {
    }

    /** Empties the folders and the in-memory services that outlive one test in the sandbox. */
    public static void resetPhone() throws Exception {
        // The phone's storage stays where StatusPaths found it in the first test.
        ShadowEnvironment.setExternalStorageDirectory(new File(StatusPaths.SAVE_DIR).getParentFile().toPath());
        // Deleting the save folder too means a saved file from an earlier test cannot show up in
        // the Saved tab.
        for (File dir : new File[]{StatusPaths.STATUSES_DIR, StatusPaths.BUSINESS_STATUSES_DIR, new File(StatusPaths.SAVE_DIR)}) {
            deleteTree(dir);
        }
        for (String name : new String[]{"com.google.firebase.firestore.FirebaseFirestore",
                "com.google.firebase.auth.FirebaseAuth", "com.google.firebase.storage.FirebaseStorage"}) {
            // Nulling each class's static instance field makes its next getInstance build a fresh
            // object with empty state.
            Field instance = Class.forName(name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // FileProvider keeps its resolved path strategies in the static sCache, keyed by
        // authority, and clearing it makes them resolve again against the storage directory set
        // above.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Opens the launcher with storage access granted, the walkthrough already seen. */
    public static MainActivity launch() {
        // The controller is dropped here, so the activity stays created and resumed for the rest
        // of the test.
        return launching().get();
    }

    /** The same, keeping the controller that closes it. */
    public static ActivityController<MainActivity> launching() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage access is granted before setup, so the permission check in onCreate passes and
        // the tabs get built.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // commit writes the preference synchronously, so onCreate reads FIRST_RUN as false and
        // skips the walkthrough.
        app.getSharedPreferences("MY_PREFS", 0).edit().putBoolean("FIRST_RUN", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Work that setup posted to the main looper runs here before the caller inspects any view.
        idle();
        return controller;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // The intent becomes the activity's getIntent, so the caller can pass extras to the screen
        // under test.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds: the app lists folders and Glide decodes on threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The ten-second limit is wall-clock time, because the work being waited on runs on real
        // threads and not on the paused looper.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check delivers the results that background threads have posted to
            // the main looper, so the condition sees them.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Sleeping between rounds lets the background threads get on instead of spinning
            // against the looper.
            Thread.sleep(20);
        }
    }

    /** Pull to refresh: the listener that a swipe down calls. */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        // Calling the listener stored in mListener runs the refresh without a real touch gesture
        // or the spinner animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** How many snapshot listeners the Firestore stand-in holds on a collection path. */
    public static int listeners(String path) throws Exception {
        Field listeners = FirebaseFirestore.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        // The map's entry is keyed by the full collection path, and a path that never had a
        // listener has no entry, which counts as zero.
        List<?> list = ((Map<String, List<?>>) listeners.get(FirebaseFirestore.getInstance())).get(path);
        return list == null ? 0 : list.size();
    }

    public static String lastToast() {
        // This text is read from the toast shown last, so an earlier toast in the same test is not
        // seen.
        return ShadowToast.getTextOfLatestToast();
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static File write(File dir, String name, byte[] bytes) throws IOException {
        // mkdirs creates any missing parents, and Files.write replaces a file that already exists.
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static void deleteTree(File file) {
        // listFiles returns null both for a plain file and for a path that does not exist, so the
        // recursion stops there and the missing folders in resetPhone need no check.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // The delete comes after the children because a directory that still holds files cannot be
        // deleted.
        file.delete();
    }
}
