/*
 * Shows a two-column grid of statuses for one category, read live from Firestore at
 * statuses/{category_id}/statuses. Each document becomes a CloudStatus that carries its document
 * id. onCreate sets up the ads, the pull-to-refresh, which subscribes again, and the share and
 * rate buttons. loadStatuses keeps one snapshot listener in statusesListener, removing the old one
 * before adding a new one, and onDestroy removes it. A Facebook native banner falls back to an
 * AdMob banner and then to a Facebook banner, and an interstitial may be shown on back.
 */
package status.saver.whastatuses.activities;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

import status.saver.whastatuses.R;
import status.saver.whastatuses.adapters.MediaAdapter;
import status.saver.whastatuses.model.CloudStatus;
import status.saver.whastatuses.utils.AdManager;
import status.saver.whastatuses.utils.AppUtils;

public class ShowStatusesActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private MediaAdapter adapter;
    private ProgressBar progressBar;

    /**
     * Holds CloudStatus entries; each snapshot event empties and refills it.
     */
    private ArrayList<Object> statuses;
    private SwipeRefreshLayout refreshLayout;
    private AdManager adManager;
    /**
     * The current Firestore registration; onCreate sets it through loadStatuses before onDestroy
     * can run.
     */
    private ListenerRegistration statusesListener;

    LinearLayout adContainer;
    InterstitialAd interstitialAd;
    com.google.android.gms.ads.InterstitialAd gmsInterstitial;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_show_statuses);

        final String categoryId = getIntent().getStringExtra("category_id");

        adManager = new AdManager(this);

        adContainer = findViewById(R.id.ad_container);
        loadNativeBannerAd();

        // Unlike the saved-status viewer, this interstitial is prepared on every opening; the
        // Facebook one is made only if AdMob fails to load.
        gmsInterstitial = adManager.createAdMobInterstitial();
        gmsInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = adManager.createFacebookInterstitial();
            }
        });

        refreshLayout = findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadStatuses(categoryId);
                // The snapshot listener fires asynchronously, so the spinner stops before new data
                // arrives.
                refreshLayout.setRefreshing(false);
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progress_bar);
        // Two columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Tells RecyclerView that adapter changes do not change its own size, which lets it skip
        // some layout passes.
        recyclerView.setHasFixedSize(true);

        loadStatuses(categoryId);

        final AppUtils appUtils = new AppUtils(this);
        AppCompatImageButton shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appUtils.shareApp();
            }
        });

        ImageButton rateButton = findViewById(R.id.rate_button);
        ImageButton bookButton = findViewById(R.id.book_button);
        TextView topTitle = findViewById(R.id.top_title);
        // The shared toolbar gets this screen's title, and its book button is hidden.
        topTitle.setText("Download Statuses");
        bookButton.setVisibility(View.GONE);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appUtils.rateApp(getPackageName());
            }
        });

    }

    /**
     * Replaces the snapshot listener with one that fires on every change to the collection. Each
     * event clears and rebuilds statuses and sets a fresh MediaAdapter.
     */
    private void loadStatuses(String categoryId) {
        statuses = new ArrayList<>();
        // Removing the old registration keeps a single listener; without it every refresh would
        // add another listener that rebuilds the grid again.
        if (statusesListener != null) {
            statusesListener.remove();
        }
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        statusesListener = db.collection("statuses").document(categoryId).collection("statuses")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
                        // On an error the grid keeps whatever it showed before.
                        if (e != null) {
                            Toast.makeText(MainActivity.instance, "Some error occured!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Clears the same list object, so the entries from earlier events are
                        // replaced rather than added to.
                        if (statuses.size() > 0) {
                            statuses.clear();
                        }
                        if (queryDocumentSnapshots != null) {
                            for (QueryDocumentSnapshot documentSnapshot : queryDocumentSnapshots){
                                // toObject maps the document fields, and setId adds the document
                                // id, which is not part of those fields.
                                CloudStatus status = documentSnapshot.toObject(CloudStatus.class);
                                status.setId(documentSnapshot.getId());
                                statuses.add(status);
                            }
                            // A new adapter is set on each event, including an empty collection,
                            // after which the progress bar is hidden.
                            adapter = new MediaAdapter(ShowStatusesActivity.this, statuses);
                            recyclerView.setAdapter(adapter);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Stops snapshot events once the activity is gone.
        statusesListener.remove();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The Facebook interstitial is shown only when the AdMob one is missing or has not loaded.
        if (gmsInterstitial != null && gmsInterstitial.isLoaded()) {
            gmsInterstitial.show();
        } else {
            if (interstitialAd != null && interstitialAd.isAdLoaded()){
                interstitialAd.show();
            }
        }

        super.onBackPressed();
    }

    /**
     * Loads a Facebook native banner with the placement id from R.string.fb_temp_banner. On error
     * the container is hidden and loadBannerAd takes over.
     */
    private void loadNativeBannerAd() {
        final LinearLayout container = findViewById(R.id.fb_banner_container);
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(this, getString(R.string.fb_temp_banner));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Fall back to the banner ad
                container.setVisibility(View.GONE);
                loadBannerAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                View adView = NativeBannerAdView.render(ShowStatusesActivity.this, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_120);
                // Clearing first leaves exactly one rendered ad in the container.
                container.removeAllViews();
                container.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        };
        nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }

    /**
     * Adds the AdMob banner to adContainer once it loads, or a Facebook banner if it fails.
     */
    private void loadBannerAd() {
        final AdView bannerAd = adManager.createAdMobBanner();
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adContainer.addView(adManager.createFacebookBanner());
            }

            @Override
            public void onAdLoaded() {
                adContainer.addView(bannerAd);
            }
        });
    }
}
