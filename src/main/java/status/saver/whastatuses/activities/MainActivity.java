/*
 * Runs the app's main screen: onCreate wires the ads, the navigation drawer and, once external
 * storage permission is held, a tabbed ViewPager of statuses. The status type, 0 or 1, lives in
 * the static StatusPagerAdapter.statusType. The drawer items set it through setupViewPager, and
 * back navigation, onStop and onDestroy reset it to 0. A Facebook native banner is tried first;
 * its failure falls through to an AdMob banner, whose own failure adds a Facebook banner instead.
 * A chain of showcase steps walks the four tabs, reading tabLayout, and after the last step stores
 * FIRST_RUN false in MY_PREFS.
 */
package status.saver.whastatuses.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import smartdevelop.ir.eram.showcaseviewlib.d.a_2;
import status.saver.whastatuses.R;
import status.saver.whastatuses.adapters.StatusPagerAdapter;
import status.saver.whastatuses.fragments.AccountLanguageSheet;
import status.saver.whastatuses.utils.AdManager;
import status.saver.whastatuses.utils.AppUtils;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set to this activity in onCreate; the nested showcase callbacks build their next step with
     * it because inside an anonymous a_2 the keyword this names the callback, not the activity.
     */
    public static Context instance;
    /**
     * Found in onCreate from R.id.adLayout; loadAdMobBanner adds either the loaded AdMob banner
     * or, if that fails, a Facebook banner to it.
     */
    LinearLayout adContainer;
    /**
     * True for the 2000 ms after a first back press on an empty fragment back stack; a second
     * press within that window finishes the activity.
     */
    private boolean exitPending = false;
    private ProgressBar progressBar;
    private SharedPreferences preferences;
    private TabLayout tabLayout;
    private AdManager adManager;
    private AppUtils appActions;

    /**
     * Requests a Facebook native banner for banner_container; on error that container is hidden
     * and loading moves to loadAdMobBanner, which fills the separate adLayout container instead.
     */
    private void loadBannerAd() {
        LinearLayout bannerAdContainer = findViewById(R.id.banner_container);
        NativeBannerAd nativeBannerAd = new NativeBannerAd(this, getString(R.string.fb_medium_rect));

        NativeAdListener nativeAdListener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                bannerAdContainer.setVisibility(View.GONE);
                loadAdMobBanner();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Renders the loaded ad at the 120 height type; clearing the container first keeps
                // a repeated load from stacking two ad views.
                View adView = NativeBannerAdView.render(MainActivity.this, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_120);
                bannerAdContainer.removeAllViews();
                bannerAdContainer.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        // load ad into the view
        nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }


    // walks the user through the tabs, each step showing the next one when it is done
    private void showShowcase() {
        // Each step picks a child of tabLayout's first child by index: 1 here, then 2, 3 and
        // finally 0. tabLayout must already have been assigned by setupViewPager before this runs.
        smartdevelop.ir.eram.showcaseviewlib.b_2.f builder = new smartdevelop.ir.eram.showcaseviewlib.b_2.f(this);

        builder.e("Image Statuses");
        builder.b("Use this tab for Images Statuses.");
        builder.d(((ViewGroup) tabLayout.getChildAt(0)).getChildAt(1));

        builder.c(new a_2() {
            @Override
            public void a(View view) {

                smartdevelop.ir.eram.showcaseviewlib.b_2.f builder = new smartdevelop.ir.eram.showcaseviewlib.b_2.f(instance);

                builder.e("Video Statuses");
                builder.b("Use this tab for Videos Statuses.");
                builder.d(((ViewGroup) tabLayout.getChildAt(0)).getChildAt(2));

                builder.c(new a_2() {
                    @Override
                    public void a(View view) {
                        smartdevelop.ir.eram.showcaseviewlib.b_2.f builder = new smartdevelop.ir.eram.showcaseviewlib.b_2.f(instance);

                        builder.e("Saved Statuses");
                        builder.b("Use this tab for Your Saved Statuses.\n You can delete OR repost your saved statuses from here.");
                        builder.d(((ViewGroup) tabLayout.getChildAt(0)).getChildAt(3));

                        builder.c(new a_2() {
                            @Override
                            public void a(View view) {
                                smartdevelop.ir.eram.showcaseviewlib.b_2.f builder = new smartdevelop.ir.eram.showcaseviewlib.b_2.f(instance);

                                builder.e("Download Statuses");
                                builder.b("Under this tab, You will find amazing\n cool whatsapp statuses. We will update it\n regularly so tha you can download and share your\n favorite statuses.");
                                builder.d(((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0));

                                builder.c(new a_2() {
                                    @Override
                                    public void a(View view) {
                                        // Only the last step clears FIRST_RUN, so a tour left
                                        // before its end shows again on the next launch whose
                                        // intent has no "key" extra.
                                        preferences.edit().putBoolean("FIRST_RUN", false).apply();
                                    }
                                });

                                builder.a().D();
                            }
                        });

                        builder.a().D();

                    }
                });

                builder.a().D();

            }
        });

        builder.a().D();
    }

    /**
     * Returns true below API 23, where the permission is granted at install, or when it is already
     * held; otherwise it asks for it with request code 1 and returns false, and the answer arrives
     * in onRequestPermissionsResult.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            // request permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
            return false;
        }
        return true;
    }

    /**
     * Builds a fresh adapter on each call, so choosing a drawer item rebuilds the pages; type 0 is
     * used at start and after permission, 1 for business statuses. It also assigns tabLayout,
     * which showShowcase reads.
     */
    private void setupViewPager(int statusType) {
        tabLayout = findViewById(R.id.tabs_layout);
        ViewPager viewPager = findViewById(R.id.view_pager);

        // set ViewPager adapter
        StatusPagerAdapter adapter = new StatusPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        // The type is stored in a static field shared by every StatusPagerAdapter, not in this
        // adapter instance; onBackPressed, onStop and onDestroy set it back to 0.
        StatusPagerAdapter.statusType = statusType;

        viewPager.setAdapter(adapter);
        // Opens on page 1, the second tab, rather than on tab 0, which gets the back icon below.
        viewPager.setCurrentItem(1);
        progressBar.setVisibility(View.GONE);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setIcon(R.drawable.back);

        // SRC_IN keeps the icon's shape and paints all of its visible pixels black.
        tabLayout.getTabAt(0).getIcon().
                setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
    }

    /**
     * The AdMob banner reaches adContainer only through its listener: after a successful load the
     * banner itself is added, after a failed load a Facebook banner is added in its place.
     */
    private void loadAdMobBanner() {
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

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Every branch falls through to closing the drawer, and returning true marks the item as
        // selected; an id that matches no branch just closes the drawer.
        int itemId = menuItem.getItemId();

        if (itemId == R.id.nav_rate) {
            appActions.rateApp(getPackageName());
        } else if (itemId == R.id.nav_share) {
            appActions.shareApp();
        } else if (itemId == R.id.nav_more) {
            appActions.showMoreApps(getPackageName());
        } else if (itemId == R.id.nav_business_status) {
            // Rebuilds the pager with business type 1; the nav_normal_status branch below uses 0.
            setupViewPager(1);
            Toast.makeText(this, "Changed to business Statuses.", Toast.LENGTH_SHORT).show();
        } else if (itemId == R.id.nav_normal_status) {
            setupViewPager(0);
            Toast.makeText(this, "Changed to normal Statuses.", Toast.LENGTH_SHORT).show();
        } else if (itemId == R.id.nav_account){
            AccountLanguageSheet.newInstance().show(getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");
        } else if (itemId == R.id.nav_work) {
            // A signed-in Firebase user goes straight to WorkActivity; anyone else gets the
            // account sheet with the argument type = "login".
            if(FirebaseAuth.getInstance().getCurrentUser() != null) {
                startActivity(new Intent(this, WorkActivity.class));
            } else {
                Bundle bundle = new Bundle();

                bundle.putString("type", "login");

                AccountLanguageSheet accountLanguageSheet = AccountLanguageSheet.newInstance();
                accountLanguageSheet.setArguments(bundle);
                accountLanguageSheet.show(getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");
            }
        } else if (itemId == R.id.nav_cool_statuses) {
            // Replays the tour on demand, whatever FIRST_RUN holds.
            showShowcase();
        }


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    public void onBackPressed() {
        // Double-press exit applies only when no fragment is on the back stack. Example: a press
        // at 0 s sets exitPending and shows the toast, and a press at 1.5 s finishes. A press at 3
        // s instead finds the flag cleared and shows the toast again.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (exitPending) {
                // finish activity only if user press back button twice
                finish();
            } else {
                exitPending = true;
                Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

                // reset the flag after 2 seconds
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
        } else {
            // Popping a fragment returns the shared type to normal statuses before the default
            // back handling runs.
            StatusPagerAdapter.statusType = 0;

            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before anything else so the showcase callbacks have a Context whenever they
        // run.
        instance = this;

        this.preferences = getSharedPreferences("MY_PREFS", MODE_PRIVATE);

        super.onCreate(savedInstanceState);
        // The light status bar flag exists from API 23 and makes the status bar icons dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_main);

        adManager = new AdManager(this);

        adContainer = findViewById(R.id.adLayout);

        // adManager and adContainer are set above because a Facebook load error calls
        // loadAdMobBanner, which uses both.
        loadBannerAd();

        appActions = new AppUtils(this);
        progressBar = findViewById(R.id.progressbar);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout, R.string.open_nav, R.string.close_nav);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        AppCompatImageButton drawerButton =
                findViewById(R.id.drawer_nav);

        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        navigationView.setNavigationItemSelectedListener(this);

        // The showcase is shown only when permission was already granted and the intent carries
        // "key" = true, which defaults to FIRST_RUN until the last step clears it.
        if (checkStoragePermission()) {
            setupViewPager(0);

            if (getIntent().getBooleanExtra("key", preferences.getBoolean("FIRST_RUN", true)) == true) {
                showShowcase();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared static status type, which would otherwise outlive this activity in the
        // process.
        StatusPagerAdapter.statusType = 0;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read because a single permission is requested. An empty array,
        // as when the request is cancelled, counts as a denial, so the pager stays unbuilt and a
        // toast explains why.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setupViewPager(0);
        } else {
            Toast.makeText(this, "Sorry, this app requires external storage permission.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Click listeners are attached on each start; setting one again replaces the previous
     * listener, so they never pile up.
     */
    @Override
    protected void onStart() {
        super.onStart();

        AppCompatImageButton shareButton = findViewById(R.id.shareBtn);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appActions.shareApp();
            }
        });

        AppCompatImageButton moreAppsButton = findViewById(R.id.more_btn);

        moreAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appActions.showMoreApps(getPackageName());
            }
        });
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Stopping resets the shared type to 0, like back from a fragment and destroy do.
        StatusPagerAdapter.statusType = 0;
    }


}
