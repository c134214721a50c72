/*
 * Shows saved or downloadable status files one per page in a swipeable pager, and lets the user
 * save, share, step through or close them. onCreate reads the "action" and "file_path" extras and
 * starts one of three loaders. Each loader copies the StatusFile entries of a static adapter list
 * into statuses on a worker thread and records where the opened file sits. It then, on the main
 * thread, gives the pager a MediaPagerAdapter over that list and jumps to that page. The save and
 * share buttons index statuses by the pager's current item, so the list and the pager must keep
 * the same order. An AdMob banner falls back to a Facebook banner, and an occasional interstitial
 * may be shown when the user leaves.
 */
package status.saver.whastatuses.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import status.saver.whastatuses.R;
import status.saver.whastatuses.adapters.DeletableStatusAdapter;
import status.saver.whastatuses.adapters.MediaPagerAdapter;
import status.saver.whastatuses.adapters.SavedImagesAdapter;
import status.saver.whastatuses.adapters.SavedVideosAdapter;
import status.saver.whastatuses.model.StatusFile;
import status.saver.whastatuses.utils.AdManager;
import status.saver.whastatuses.utils.StatusPaths;

public class ShowSavedStatusActivity extends AppCompatActivity {

    /**
     * Null until a loader's main-thread step runs; the save and share handlers test it to know
     * whether statuses is ready.
     */
    private MediaPagerAdapter pagerAdapter;
    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd gmsInterstitial;
    private AdManager adManager;

    /**
     * Filled on a loader thread and read by the button handlers, where page N of the pager is
     * statuses.get(N).
     */
    private List<StatusFile> statuses = new ArrayList<>();
    private ImageView nextButton, previousButton, shareButton, saveButton, closeButton;
    private ViewPager viewPager;
    private ProgressBar progressBar;

    /**
     * Absolute path of the opened file; each loader compares it with every entry's absolute path
     * to pick the start page.
     */
    String filePath;
    /**
     * Stays 0 when no entry matches filePath, so the pager then opens on its first page.
     */
    private int currentIndex = 0;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_show_saved_status);

        nextButton = findViewById(R.id.next_button);
        previousButton = findViewById(R.id.previous_button);
        shareButton = findViewById(R.id.share_button);
        saveButton = findViewById(R.id.save_button);
        closeButton = findViewById(R.id.close);
        viewPager = findViewById(R.id.view_pager);
        progressBar = findViewById(R.id.progress_bar);

        adManager = new AdManager(this);

        // Only occasionally prepare an interstitial ad
        // nextInt(15) returns 0..14, so this matches one value in 15 (about 7% of openings).
        // Otherwise gmsInterstitial stays null and back press shows no interstitial.
        if (new Random().nextInt(15) == 5) {
            gmsInterstitial = adManager.createAdMobInterstitial();
            gmsInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // interstitialAd is set only here, so a Facebook interstitial exists only
                    // after the AdMob one has failed to load.
                    interstitialAd = adManager.createFacebookInterstitial();
                }
            });
        }

        // The banner is added to the container only from a listener callback: the AdMob view once
        // it loads, or a Facebook banner if it fails.
        LinearLayout container = findViewById(R.id.ad_container);
        com.google.android.gms.ads.AdView bannerAd = adManager.createAdMobBanner();
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                container.addView(adManager.createFacebookBanner());
            }

            @Override
            public void onAdLoaded() {
                container.addView(bannerAd);
            }
        });

        // With action "saved" the list comes from DeletableStatusAdapter and the save button is
        // hidden; otherwise the extension picks the list, ".mp4" for videos and ".png"/".jpg" for
        // images. Any other extension starts no loader, so the progress bar stays up, the pager
        // stays empty and save and share return at once.
        String action = getIntent().getStringExtra("action");
        filePath = getIntent().getStringExtra("file_path");
        if (filePath.endsWith(".mp4")) {
            if (action.equals("saved")) {
                loadSavedStatuses();
                saveButton.setVisibility(View.GONE);
            } else {
                loadVideoStatuses();
            }
        } else if (filePath.endsWith(".png") || filePath.endsWith(".jpg")){
            if (action.equals("saved")) {
                saveButton.setVisibility(View.GONE);
                loadSavedStatuses();
            } else {
                loadImageStatuses();
            }
        }

        setupButtons();

    }

    /**
     * Same steps as loadSavedStatuses, but the list comes from SavedImagesAdapter.items.
     */
    private void loadImageStatuses() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // position counts only StatusFile entries, so it equals the pager position. For
                // example, with items [header, A, B] and B opened, the index is 1, not 2.
                int position = 0;
                for (Object item : SavedImagesAdapter.items) {
                    if (item instanceof StatusFile) {
                        statuses.add((StatusFile) item);

                        // Remember the position of the file that was opened
                        if (((StatusFile) item).getFile().getAbsolutePath().equals(filePath)) {
                            currentIndex = position;
                        }

                        position++;
                    }
                }
                // Views may only be changed on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        // The pager gets the same list object that the save and share handlers
                        // index, which keeps pages and entries aligned.
                        pagerAdapter = new MediaPagerAdapter(ShowSavedStatusActivity.this, statuses);
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setCurrentItem(currentIndex);
                    }
                });
            }
        }).start();
    }

    /**
     * Used for both images and videos when the action is "saved". For example, with items [header,
     * A, B, C] and C opened, statuses becomes [A, B, C] and the pager opens on page 2.
     */
    private void loadSavedStatuses() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int position = 0;
                for (Object item : DeletableStatusAdapter.items) {
                    if (item instanceof StatusFile) {
                        statuses.add((StatusFile) item);

                        if (((StatusFile) item).getFile().getAbsolutePath().equals(filePath)) {
                            currentIndex = position;
                        }

                        position++;
                    }
                }
                // Views may only be changed on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        pagerAdapter = new MediaPagerAdapter(ShowSavedStatusActivity.this, statuses);
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setCurrentItem(currentIndex);
                    }
                });
            }
        }).start();
    }

    /**
     * Points statuses at a new empty list before the thread starts; the worker then fills that
     * list and the pager is built on it.
     */
    private void loadVideoStatuses() {
        statuses = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int position = 0;
                for (Object item : SavedVideosAdapter.items) {
                    if (item instanceof StatusFile) {
                        statuses.add((StatusFile) item);

                        if (((StatusFile) item).getFile().getAbsolutePath().equals(filePath)) {
                            currentIndex = position;
                        }

                        position++;
                    }
                }
                // Views may only be changed on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        pagerAdapter = new MediaPagerAdapter(ShowSavedStatusActivity.this, statuses);
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setCurrentItem(currentIndex);
                    }
                });
            }
        }).start();
    }

    /**
     * Save and share index statuses by the pager position, so the pager must show statuses in the
     * same order. Until the pager has its list they do nothing.
     */
    private void setupButtons() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveButton.startAnimation(AnimationUtils.loadAnimation(ShowSavedStatusActivity.this, R.anim.zoom));
                if (pagerAdapter == null || pagerAdapter.getCount() == 0) {
                    return;
                }
                try {
                    // The current pager page picks the entry; on page 3, statuses.get(3) is the
                    // file copied.
                    saveFile(statuses.get(viewPager.getCurrentItem()).getFile());
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(ShowSavedStatusActivity.this, "Could not save the file.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareButton.startAnimation(AnimationUtils.loadAnimation(ShowSavedStatusActivity.this, R.anim.zoom));
                if (pagerAdapter == null || pagerAdapter.getCount() == 0) {
                    return;
                }
                // Sharing runs on its own thread, so this click returns before the chooser
                // appears.
                shareFile(statuses.get(viewPager.getCurrentItem()).getFile());
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeButton.startAnimation(AnimationUtils.loadAnimation(ShowSavedStatusActivity.this, R.anim.zoom));
                // Closing goes through onBackPressed, so the close button gets the same
                // interstitial handling as the back key.
                onBackPressed();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextButton.startAnimation(AnimationUtils.loadAnimation(ShowSavedStatusActivity.this, R.anim.zoom));
                // ViewPager clamps the position to its page range, so on the last page this leaves
                // the page unchanged.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousButton.startAnimation(AnimationUtils.loadAnimation(ShowSavedStatusActivity.this, R.anim.zoom));
                // On page 0 the request for -1 is clamped, so the first page stays shown.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });
    }

    /**
     * guessContentTypeFromName returns null for an unknown extension, which leaves the share
     * intent without a type. The file goes out as a FileProvider content Uri that the receiving
     * app may read.
     */
    private void shareFile(final File file) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType(URLConnection.guessContentTypeFromName(file.getName()));
                // getUriForFile needs a FileProvider declared with the authority package name +
                // ".fileprovider" whose paths cover this file; otherwise it throws
                // IllegalArgumentException.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShowSavedStatusActivity.this, getPackageName() + ".fileprovider", file));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser lets the user pick the target app, titled "Share File".
                startActivity(Intent.createChooser(shareIntent, "Share File"));
            }
        }).start();
    }

    /**
     * Copies into StatusPaths.SAVE_DIR under the same name, replacing any file already there. If
     * the copy throws, no media scan follows and the caller prints the stack trace and toasts.
     */
    private void saveFile(File sourceFile) throws IOException {
        File saveDir = new File(StatusPaths.SAVE_DIR);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        // The source name is kept, so ".../abc.jpg" becomes SAVE_DIR/abc.jpg.
        File destFile = new File(saveDir + File.separator + sourceFile.getName());
        // Deleting first makes the copy replace an older file of the same name.
        if (destFile.exists()) {
            destFile.delete();
        }

        copyFile(sourceFile, destFile);
        // Only reached when copyFile returns without throwing, so the toast and the media scan
        // follow a finished copy.
        Toast.makeText(this, "Download complete.", Toast.LENGTH_SHORT).show();
        // Let the media scanner pick up the new file
        Intent intent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(destFile));
        // The scan broadcast lets gallery apps list the new file.
        sendBroadcast(intent);
    }

    /**
     * Creates the parent directory and an empty destination if needed, then copies every byte
     * through file channels, starting at position 0 with the full source size as the count.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        // Both channels are closed also when the copy fails.
        try (FileChannel source = new FileInputStream(sourceFile).getChannel();
             FileChannel destination = new FileOutputStream(destFile).getChannel()) {
            destination.transferFrom(source, 0, source.size());
        }
    }

    @Override
    public void onBackPressed() {

        // Each interstitial is shown only when it exists and has loaded; super.onBackPressed then
        // closes the activity.
        if (gmsInterstitial != null && gmsInterstitial.isLoaded()) {
            gmsInterstitial.show();
        }
        if (interstitialAd != null && interstitialAd.isAdLoaded()){
            interstitialAd.show();
        }

        super.onBackPressed();
    }
}
