/*
 * Shows one status image passed in the intent extras "type" and "path" and lets the user download
 * or share it. onCreate loads the image with Glide and attaches the button listeners only for type
 * "image". Downloading queues the path with the system DownloadManager on a worker thread and
 * reports back through mainHandler. Sharing writes the displayed bitmap to the cache and hands it
 * out through a FileProvider URI. An AdMob banner falls back to a Facebook banner, and a Facebook
 * interstitial is shown on back if it has loaded.
 */
package status.saver.whastatuses.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import status.saver.whastatuses.R;
import status.saver.whastatuses.utils.AdManager;
import status.saver.whastatuses.utils.StatusPaths;

public class PreviewStatusActivity extends AppCompatActivity {
    /**
     * Main-thread handler: the download thread posts its toast through it, and the button
     * listeners post their work onto it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageView imageView, downloadButton, shareButton, backButton;
    private ProgressBar progressBar;
    private String mediaType, mediaPath;
    private AdManager adManager;
    private InterstitialAd interstitialAd;

    /**
     * Starts a new thread on each call, so several taps queue several downloads.
     */
    private void downloadStatus() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File statusDirectory = new File(StatusPaths.SAVE_DIR);

                if (!statusDirectory.exists()) {
                    statusDirectory.mkdirs();
                }

                // Random suffix from 0 to 9999, for example Status-Saver4821.png; two downloads
                // can draw the same number, and the .png ending is used whatever the media is.
                String fileName = "Status-Saver" + new Random().nextInt(10000) + ".png";

                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

                // mediaPath must be an http or https URI here, since DownloadManager.Request
                // rejects other schemes.
                Uri downloadUri = Uri.parse(mediaPath);
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);

                //Set whether this download may proceed over a roaming connection.
                request.setAllowedOverRoaming(true);
                // Metered connections such as mobile data are allowed too.
                request.setAllowedOverMetered(true);
                //Set the title of this download, to be displayed in notifications (if enabled).
                request.setTitle(fileName);
                //Set a description of this download, to be displayed in notifications (if enabled)
                request.setDescription("Downloading..");
                // The notification shows while downloading and stays after completion.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                //Set the local destination for the downloaded file to a path within the public external storage directory (Environment.DIRECTORY_DOWNLOADS).
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                //Enqueue a new download
                if (downloadManager != null) {
                    // enqueue only queues the request; the toast below is posted at that point,
                    // while DownloadManager carries out the transfer on its own.
                    downloadManager.enqueue(request);
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PreviewStatusActivity.this, "Download complete.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    private void setupClickListeners() {
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click posts to the main thread, which then starts downloadStatus's worker
                // thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadStatus();
                    }
                });
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(PreviewStatusActivity.this, "Please wait..", Toast.LENGTH_SHORT).show();

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Sharing handles images only: it takes the bitmap currently shown in
                        // imageView, so it depends on that drawable being a BitmapDrawable.
                        if (mediaType.equals("image")) {
                            Bitmap image = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

                            shareImage(image);
                        }
                    }
                });
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Writes the bitmap to cache/images/shared_image.png, overwriting the previous share, then
     * shares it through a content URI. On an IOException it only logs, and nothing is shared.
     */
    private void shareImage(Bitmap imageToShare) {
        File sharedImagePath = new File(getCacheDir(), "images");

        try {
            sharedImagePath.mkdirs();
            File file = new File(sharedImagePath, "shared_image.png");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect.
            imageToShare.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            // The authority, package name plus ".fileprovider", must match a provider declared for
            // this app that exposes the cache images directory.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);

            startShareIntent(uri);
        } catch (IOException excp) {
            Log.d("TAG", "IOException while trying to write file for sharing: " + excp.getMessage());
        }
    }

    private void startShareIntent(Uri imageUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // The read grant lets the receiving app open the content URI without any storage
        // permission of its own.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/*");
        startActivity(shareIntent);
    }

    /**
     * Glide loads asynchronously and shows the placeholder until the image arrives, so the
     * progress bar is hidden at once rather than after loading.
     */
    private void loadImage(String fileLocation) {
        imageView.setVisibility(View.VISIBLE);

        Glide.with(this).load(fileLocation).placeholder(R.drawable.image_placeholder).into(imageView);

        progressBar.setVisibility(View.GONE);
    }


    @Override
    public void onBackPressed() {
        // The interstitial is shown only if it has already loaded; either way super.onBackPressed
        // then finishes the activity.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.preview_status_activity);

        adManager = new AdManager(this);
        // Created here but shown only from onBackPressed, after its load state is checked.
        interstitialAd = adManager.createFacebookInterstitial();

        final LinearLayout adContainer = findViewById(R.id.adLayout);
        final com.google.android.gms.ads.AdView adMobBanner = adManager.createAdMobBanner();

        adMobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adContainer.addView(adManager.createFacebookBanner());
            }

            @Override
            public void onAdLoaded() {
                adContainer.addView(adMobBanner);
            }
        });

        imageView = findViewById(R.id.imageView);
        progressBar = findViewById(R.id.progressbar);
        downloadButton = findViewById(R.id.downloadBtn);
        shareButton = findViewById(R.id.shareBtn);
        backButton = findViewById(R.id.backBtn);

        mediaType = getIntent().getStringExtra("type");
        mediaPath = getIntent().getStringExtra("path");

        // Comparing from the literal copes with a null type; for any type other than image nothing
        // is loaded and the buttons get no listeners.
        if ("image".equals(mediaType)) {
            loadImage(mediaPath);
            setupClickListeners();
        }
    }
}
