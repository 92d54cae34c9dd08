/*
 * Runs the gallery's main screen, a navigation drawer whose entries either swap a fragment into
 * the content frame or start the password screens. On creation it makes sure the hidden image and
 * video folders exist, stores the display size in static fields, wires the toolbar and drawer
 * toggle, and starts loading a Google Mobile Ads interstitial. That interstitial is shown, if
 * already loaded, on every drawer selection and is reloaded after each close. Separately, a
 * Handler runnable is posted four seconds after each resume to show an Appnext interstitial;
 * onPause cancels it, and once that ad has been closed no further posts are made.
 */
package selvedor.gallery.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import selvedor.gallery.Fragment.HiddenFilesFragment;
import selvedor.gallery.Fragment.ImagesFolderFragment;
import selvedor.gallery.Fragment.VideosFragment;
import selvedor.gallery.Other_Class.Glob;
import selvedor.gallery.R;
import selvedor.gallery.SplashExit.BackActivity;

public class Main2Activity extends AppCompatActivity {

    /**
     * Display size in pixels, written in onCreate from the default display; public static so other
     * classes can read it.
     */
    public static int ScreenHieght;
    public static int ScreenWidth;


    /**
     * Static flag set to true only in selectItem case 4, right after LockActivity is started; this
     * class never sets it back to false.
     */
    public static boolean blnIsFromForgotPassword;

    /**
     * Created while the activity object is built on the main thread, so the posted runnable runs
     * on the UI thread.
     */
    Handler handler = new Handler();

    private NavigationView navigationView;
    private SharedPreferences sharedPreferences;

    private DrawerLayout mDrawerLayout;
    private String[] mNavigationDrawerItemTitles;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;

    Toolbar toolbar;
    ActionBarDrawerToggle mDrawerToggle;

    // admob and appnext ads
    private InterstitialAd mInterstitialAdMob;
    /**
     * Order must match the positions used by selectItem, because setTitle indexes this array by
     * position, e.g. position 1 gives "Videos".
     */
    private String[] titleArray = new String[]{"Images", "Videos", "HiddenFiles", "Set Password", "Forgot Password"};

    // set once the appnext interstitial has been closed, so it is not scheduled again
    private boolean blnIsAppnextAdClosed = false;
    /**
     * Posted from onResume with a 4000 ms delay and removed again in onPause and when the Appnext
     * ad closes.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            showaddnextaddinterstrial();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        // The field must be assigned before loadAdmobAd, which calls loadAd on it.
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();

        ////////// GETTING FULL SIZE OF MOBILE SCRREN AND SAVING IN SIZE //////////
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        ScreenWidth = wm.getDefaultDisplay().getWidth();
        ScreenHieght = wm.getDefaultDisplay().getHeight();

        ///////////////// CREATING HIDDEN DIRECTORIES//
        if (!Glob.fileHiddenImageFolder.exists()) {
            Glob.fileHiddenImageFolder.mkdirs();
        }
        if (!Glob.fileHiddenVideoFolder.exists()) {
            Glob.fileHiddenVideoFolder.mkdirs();
        }

        mTitle = mDrawerTitle = getTitle();
        mNavigationDrawerItemTitles = titleArray;

        mDrawerLayout = findViewById(R.id.drawer_layout);

        setupToolbar();
        //for dont show toolbar icon
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);

        setupDrawerToggle();
        // Registering the toggle as the drawer listener keeps the toolbar's drawer icon in step
        // with the drawer as it slides.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        navigationView = findViewById(R.id.navigation_view);
        // Shared Preferences
        sharedPreferences = getSharedPreferences("MY_PREF", MODE_PRIVATE);
        // "Set Password" menu entry is only shown while no password is stored
        if (sharedPreferences.getString("MY_PASSWORD", "").equals("")) {
            // getItem(3) picks the menu entry by position, not by id, so reordering the drawer
            // menu changes which entry this hides.
            navigationView.getMenu().getItem(3).setVisible(true);
        } else {
            navigationView.getMenu().getItem(3).setVisible(false);
        }
        // A null tint list lets the menu icons keep their own colours instead of the default tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                //check to see which  item was being clicked and perform  poppriate action
                switch (item.getItemId()) {
                    case R.id.menuImages:
                        selectItem(0);
                        break;
                    case R.id.menuVideos:
                        selectItem(1);
                        break;
                    case R.id.menuHiddenFiles:
                        selectItem(2);
                        break;
                    case R.id.menuSetPassword:
                        selectItem(3);
                        break;
                    case R.id.menuForgotPassword:
                        selectItem(4);
                        break;
                    // Any unknown id falls back to the Images screen.
                    default:
                        selectItem(0);
                        break;
                }
                return true;
            }
        });
        // Opens Images on start through the same path as a menu tap, including the interstitial
        // check.
        selectItem(0);
    }

    /**
     * Positions 0 to 2 build a fragment; positions 3 and 4 start an activity instead and leave the
     * fragment null, so the content frame and title stay as they were.
     */
    private void selectItem(int position) {
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new ImagesFolderFragment();
                showAdmobInterstitial();
                break;
            case 1:
                fragment = new VideosFragment();
                showAdmobInterstitial();
                break;
            case 2:
                fragment = new HiddenFilesFragment();
                showAdmobInterstitial();
                break;
            case 3:
                startActivity(new Intent(Main2Activity.this, SetPasswordActivity.class));
                showAdmobInterstitial();
                mDrawerLayout.closeDrawers();
                break;
            case 4:
                startActivity(new Intent(Main2Activity.this, LockActivity.class));
                showAdmobInterstitial();
                mDrawerLayout.closeDrawers();
                blnIsFromForgotPassword = true;
                break;
            default:
                fragment = new ImagesFolderFragment();
                showAdmobInterstitial();
                break;
        }

        if (fragment != null) {
            // replace drops the current fragment, and since nothing is added to the back stack,
            // Back leaves the activity rather than returning to the previous screen.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
            setTitle(mNavigationDrawerItemTitles[position]);
            mDrawerLayout.setSelected(true);
            mDrawerLayout.closeDrawers();
        } else {
            Log.e("MainActivityTest", "Error in creating fragment");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the toolbar's drawer icon and opens or closes the drawer;
        // other items go to the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stores the title and pushes it to the support action bar, so the setTitle calls in
        // selectItem reach the toolbar.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after state restore so the drawer indicator matches whether the drawer is open.
        mDrawerToggle.syncState();
    }

    void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        // Must run before setupDrawerToggle, which passes the toolbar field to the toggle, and
        // before the getSupportActionBar calls in onCreate.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    void setupDrawerToggle() {
        // R.string.app_name serves as both the open and the close description for accessibility.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name);
        mDrawerToggle.syncState();
    }

    // splash exit
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit screen is started after super has handled Back, then this activity is finished.
        startActivity(new Intent(this, BackActivity.class));
        finish();
    }

    private InterstitialAd createAdmobFullAd() {
        InterstitialAd mAdMobAdInter = new InterstitialAd(this);
        mAdMobAdInter.setAdUnitId(getString(R.string.interstitial_full_screen));
        // Only onAdClosed does work, so each show is followed by a fresh load for the next
        // selection.
        mAdMobAdInter.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }
        });
        return mAdMobAdInter;
    }

    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * Shows nothing when the ad is missing or not yet loaded, and does not retry later.
     */
    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null) {
            if (mInterstitialAdMob.isLoaded()) {
                mInterstitialAdMob.show();
            }
        }
    }

    // appnext interstitial ad
    private void showaddnextaddinterstrial() {
        // A new Interstitial object is built on every call, which happens only when the delayed
        // runnable fires.
        final Interstitial interstitial_Ad = new Interstitial(this, getString(R.string.appnextintrestrial));
        interstitial_Ad.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String bannerID) {
                // Called when the ad is loaded successfully
            }
        });

        interstitial_Ad.setOnAdOpenedCallback(new OnAdOpened() {
            @Override
            public void adOpened() {
                // Called when the interstitial Ad has been opened
            }
        });

        interstitial_Ad.setOnAdClickedCallback(new OnAdClicked() {
            @Override
            public void adClicked() {
                // Called when the interstitial Ad has been clicked
            }
        });

        interstitial_Ad.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                // Called when the interstitial Ad has been closed
                interstitial_Ad.loadAd();
                handler.removeCallbacks(runnable);
                blnIsAppnextAdClosed = true;
            }
        });

        interstitial_Ad.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String error) {

                // The error text is matched against two literal messages and only logged; no retry
                // is made.
                switch (error) {
                    case "No Ads":
                        Log.v("appnext", "no ads");
                        break;
                    case "Connection Error":
                        Log.v("appnext", "connection problem");
                        break;
                    default:
                        Log.v("appnext", "other error");
                        break;
                }
            }
        });

        // Load and show are both called on the same object right after the callbacks are set.
        interstitial_Ad.loadAd();
        interstitial_Ad.showAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // posted again by onResume
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!blnIsAppnextAdClosed) {
            // Each resume schedules one run; onPause removes it, so at most one run is pending at
            // a time.
            handler.postDelayed(runnable, 4000);
        }
    }
}
