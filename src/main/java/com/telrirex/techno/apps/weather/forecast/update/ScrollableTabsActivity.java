/*
 * Hosts the main screen: a tabbed ViewPager whose page count follows the rows of an SQLiteHandler
 * table, plus a background image that fades and zooms, ads and links. onCreate seeds the table
 * when it is empty, builds the adapter, wires the tabs, then attaches click handlers for adding a
 * city, deleting the current row, a toggled options menu and store links. The public Start*
 * methods swap the background picture with an 8-second fade and turn on the zoom loop that
 * onAnimationEnd drives. Two interstitial ads share one request helper: one gates the options
 * menu, the other the first back press, which leads through a custom exit dialog before the
 * activity finishes.
 */
package com.telrirex.techno.apps.weather.forecast.update;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.multidex.MultiDex;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.jzz.the.it.solution.market.library.activity.PromotionalApps;
import com.telrirex.techno.apps.weather.forecast.update.fragments.EightFragment;
import com.telrirex.techno.apps.weather.forecast.update.fragments.FiveFragment;
import com.telrirex.techno.apps.weather.forecast.update.fragments.FourFragment;
import com.telrirex.techno.apps.weather.forecast.update.fragments.NineFragment;
import com.telrirex.techno.apps.weather.forecast.update.fragments.OneFragment;
import com.telrirex.techno.apps.weather.forecast.update.fragments.SevenFragment;
import com.telrirex.techno.apps.weather.forecast.update.fragments.SixFragment;
import com.telrirex.techno.apps.weather.forecast.update.fragments.TenFragment;
import com.telrirex.techno.apps.weather.forecast.update.fragments.ThreeFragment;
import com.telrirex.techno.apps.weather.forecast.update.fragments.TwoFragment;

import java.util.ArrayList;
import java.util.List;

public class ScrollableTabsActivity extends AppCompatActivity implements Animation.AnimationListener{
    /**
     * Opened in onCreate before setupViewPager; the adapter's getCount reads it, so it must be set
     * before any adapter call.
     */
    SQLiteHandler db;
    Context mContext;
    String mApplink1, mApplink2, mApplink3,mApplink4;
    /**
     * Last page count computed by getCount, which is the only place that writes it.
     */
    int fragments = 0;
    Animation animZoomIn, animZoomOut;
    /**
     * True while the zoom-in is the animation that last started; it starts true to match the
     * zoom-in begun in onCreate.
     */
    boolean zoomedIn = true;
    boolean moreShown = false;
    /**
     * Set by each Start* method; while it is true, onAnimationEnd keeps alternating the two zoom
     * animations.
     */
    boolean zoomLoop = false;
    /**
     * Index of the page last selected by swiping or tapping a tab, kept current by the pager
     * listener.
     */
    int RowPosition;
    ViewPagerAdapter adapter;
    Button mApp1, mApp2, mApp3, mApp4;
    InterstitialAd mInterstitialAd;
    InterstitialAd mPromotionAd;
    /**
     * Prefix for store URIs that a package name is appended to, used by RateUs and the exit dialog
     * buttons.
     */
    String MarketLink = "market://details?id=";
    /**
     * Web fallback prefix, used by RateUs when no app handles the market URI.
     */
    String browserLink = "https://play.google.com/store/apps/details?id=";
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    LinearLayout MoreLayout;
    int count = 0;
    ImageView background;
    /**
     * Builds the whole screen in one pass, and the order matters: the database opens before
     * setupViewPager because getCount queries it, and the adapter exists before setupWithViewPager
     * so the tabs can take their titles.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
MultiDex.install(this);
        setContentView(R.layout.activity_scrollable_tabs);
        mContext = this;
        mApplink1 = "com.prime.studio.apps.screen.recorder.audio.video.no.root";
        mApplink2 = "com.prime.studio.apps.route.finder.map";
        mApplink3 = "com.prime.studio.apps.flashlight.alert.call.sms";
        mApplink4 = "com.prime.studio.apps.caller.name.speaker";
        TextView AddCity=(TextView)findViewById(R.id.adder);
        AddCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // The city screen opens only when an active network is reported; finish() then takes
            // this screen off the back stack.
            if(isNetworkConnected()){
                startActivity(new Intent(ScrollableTabsActivity.this, AddCity.class));
                finish();
            }else{
                Toast.makeText(ScrollableTabsActivity.this,"Internet is not available",Toast.LENGTH_SHORT).show();
            }

            }
        });
        TextView privacy_policy=(TextView)findViewById(R.id.privacy_policy);
        privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps-developer.example/privacy.html"));
                startActivity(browserIntent);
            }
        });
        // Opens the promotion screen directly, without showing an ad.
        Button Discover=(Button)findViewById(R.id.discover);
        Discover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ScrollableTabsActivity.this, PromotionalApps.class));

            }
        });
        // Guarantees at least one row, so the table is never empty when the pager is built; the
        // text fields of the seeded row read Loading....
        db = new SQLiteHandler(this);
        if (db.getRowCount() < 1) {
            db.addUser("0", "33.8688", "151.2093", "0", "0", "0", "0", "0", "Loading...", "Loading...", "Loading...", "Loading...", "Loading...", "Loading...");
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Gates the options menu: when this ad is loaded, pressing More shows it, and the menu
        // opens only once the ad closes.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.Inter));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // An interstitial serves one show, so a fresh load is requested on close; the
                // helper also reloads mPromotionAd.
                requestNewInterstitial();
                MoreLayout.setVisibility(View.VISIBLE);
                moreShown = true;
            }
        });
        // Shown at most once, on the first back press; it uses the same ad unit as
        // mInterstitialAd.
        mPromotionAd = new InterstitialAd(this);
        mPromotionAd.setAdUnitId(getString(R.string.Inter));
        // Closing this ad lands on the same PromotionalApps screen that the back press opens when
        // no ad is loaded.
        mPromotionAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                try {
                    startActivity(new Intent(ScrollableTabsActivity.this, PromotionalApps.class));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Starts loading both interstitials now, so they may be ready by the first More or back
        // press.
        requestNewInterstitial();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tabs take their titles from the adapter's getPageTitle, so this call must follow
        // setupViewPager.
        tabLayout.setupWithViewPager(viewPager);
        try {
            // The native ad loads inside a try, so a missing view or a failed load doesn't stop
            // onCreate.
            NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()

                    .build();
            adView.loadAd(adRequest);
        } catch (Exception e) {

        }
        try {
            // moveLast comes from the launching intent, and an absent key reads as false, so only
            // callers that set it cause the jump.
            if (getIntent().getExtras() != null) {
                Bundle extras = getIntent().getExtras();
                boolean moveLast = extras.getBoolean("moveLast");
                if (moveLast) {
                    // This needs the adapter that setupViewPager attached above. The index equals
                    // the row count, one past the last page, and ViewPager clamps it to the last
                    // page: with 3 rows, item 3 becomes page 2.
                    viewPager.setCurrentItem(db.getRowCount(), true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                Log.e("Fragment Positon", String.valueOf(i));
                // Keeps RowPosition equal to the selected page index.
                RowPosition = i;

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        TextView MoreApps=(TextView)findViewById(R.id.moreApps);
        MoreApps.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer")));
                }
            }
        });

        TextView RateUs=(TextView)findViewById(R.id.RateUs);
        RateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app first; if no activity handles the market URI, startActivity
                // throws ActivityNotFoundException and the same package opens through the https
                // link instead.
                Uri uri = Uri.parse(MarketLink + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(browserLink + getPackageName())));
                }

            }
        });
        background = (ImageView) findViewById(R.id.imageView);

        // Keeps one page on each side of the visible one alive, so neighbouring pages are built
        // before they are swiped to.
        viewPager.setOffscreenPageLimit(1);
        animZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        animZoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
        MoreLayout = (LinearLayout) findViewById(R.id.moreOption);
        // Both animations report to this activity, and onAnimationEnd tells them apart only
        // through zoomedIn.
        animZoomIn.setAnimationListener(this);
        animZoomOut.setAnimationListener(this);
        // Starts the first zoom-in; whether it repeats depends on zoomLoop when it ends.
        background.startAnimation(animZoomIn);
        Button more = (Button) findViewById(R.id.More);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles the menu, and a second press hides it without any ad.
                if (moreShown) {
                    MoreLayout.setVisibility(View.INVISIBLE);
                    moreShown = false;
                } else {
                    // With an ad ready, the menu stays hidden until the ad's onAdClosed shows it
                    // and sets moreShown; otherwise it opens at once.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {

                        MoreLayout.setVisibility(View.VISIBLE);
                        moreShown = true;
                    }
                }

            }
        });
        TextView delete = (TextView) findViewById(R.id.button2);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any exception in these steps is caught and dropped, and the steps after it
                    // don't run; GetData().get throws when the index has no row.
                    Log.e("Button clikced", String.valueOf(viewPager.getCurrentItem()));
                    // Page i shows row i, whatever ids earlier deletes left behind.
                    db.Delete(db.GetData().get(viewPager.getCurrentItem()).get("Name"));
                    // Notifies the old adapter first, then setupViewPager replaces it with a new
                    // one whose getCount reads the smaller row count. Example: with 3 rows,
                    // deleting page 1 leaves 2 rows, so 2 pages.
                    adapter.notifyDataSetChanged();
                    setupViewPager(viewPager);
                    // A delete also closes the options menu and resets the toggle.
                    MoreLayout.setVisibility(View.INVISIBLE);
                    moreShown = false;
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Cross-fades the background to the sunny image: alpha falls from 1 to 0.2 over 4000 ms, the
     * image is swapped when that fade ends, and alpha climbs back to 1 over the next 4000 ms, 8 s
     * in all. The other Start* methods follow the same steps with a different drawable.
     */
    public void StartClearSun() {
        zoomLoop = true;
        ObjectAnimator.ofFloat(background, View.ALPHA, 1, 0.2f)
                .setDuration(4000)
                .start();
        // new Handler() binds to the calling thread's Looper, so these methods must run on a
        // thread that has one, normally the UI thread, where the view may be changed.
        Handler handler = new Handler();
        Runnable task = new Runnable() {
            public void run() {

                background.setImageResource(R.drawable.sunback);
                ObjectAnimator.ofFloat(background, View.ALPHA, 0.2f, 1)
                        .setDuration(4000)
                        .start();
            }
        };
        // The delay equals the fade duration, so the image changes at its faintest point. Each
        // call posts its own task: StartClouds at 0 s and StartHaze at 1 s set clouds at 4 s and
        // haze at 5 s, so the last call wins.
        handler.postDelayed(task, 4000);
    }

    /**
     * Same fade and swap as StartClearSun, ending on the rain drawable.
     */
    public void StartThunder() {
        zoomLoop = true;
        ObjectAnimator.ofFloat(background, View.ALPHA, 1, 0.2f)
                .setDuration(4000)
                .start();
        Handler handler = new Handler();
        Runnable task = new Runnable() {
            public void run() {

                background.setImageResource(R.drawable.rain);
                ObjectAnimator.ofFloat(background, View.ALPHA, 0.2f, 1)
                        .setDuration(4000)
                        .start();
            }
        };
        handler.postDelayed(task, 4000);
    }

    public void StartClouds() {
        zoomLoop = true;
        ObjectAnimator.ofFloat(background, View.ALPHA, 1, 0.2f)
                .setDuration(4000)
                .start();
        Handler handler = new Handler();
        Runnable task = new Runnable() {
            public void run() {
                background.setImageResource(R.drawable.clouds);
                ObjectAnimator.ofFloat(background, View.ALPHA, 0.2f, 1)
                        .setDuration(4000)
                        .start();
            }
        };
        handler.postDelayed(task, 4000);
    }

    public void StartHaze() {
        zoomLoop = true;
        ObjectAnimator.ofFloat(background, View.ALPHA, 1, 0.2f)
                .setDuration(4000)
                .start();
        Handler handler = new Handler();
        Runnable task = new Runnable() {
            public void run() {
                background.setImageResource(R.drawable.haze);
                ObjectAnimator.ofFloat(background, View.ALPHA, 0.2f, 1)
                        .setDuration(4000)
                        .start();
            }
        };
        handler.postDelayed(task, 4000);
    }

    public void StartSmoke() {
        zoomLoop = true;
        ObjectAnimator.ofFloat(background, View.ALPHA, 1, 0.2f)
                .setDuration(4000)
                .start();
        Handler handler = new Handler();
        Runnable task = new Runnable() {
            public void run() {
                background.setImageResource(R.drawable.smoke);
                ObjectAnimator.ofFloat(background, View.ALPHA, 0.2f, 1)
                        .setDuration(4000)
                        .start();
            }
        };
        handler.postDelayed(task, 4000);
    }

    /**
     * Night variant; the same steps end on the clear-night drawable.
     */
    public void StartClearNight() {
        zoomLoop = true;
        ObjectAnimator.ofFloat(background, View.ALPHA, 1, 0.2f)
                .setDuration(4000)
                .start();
        Handler handler = new Handler();
        Runnable task = new Runnable() {
            public void run() {

                background.setImageResource(R.drawable.clearnight);
                ObjectAnimator.ofFloat(background, View.ALPHA, 0.2f, 1)
                        .setDuration(4000)
                        .start();
            }
        };
        handler.postDelayed(task, 4000);

    }
    public void StartThunderNight() {
        zoomLoop = true;
        ObjectAnimator.ofFloat(background, View.ALPHA, 1, 0.2f)
                .setDuration(4000)
                .start();
        Handler handler = new Handler();
        Runnable task = new Runnable() {
            public void run() {

                background.setImageResource(R.drawable.rainnight);
                ObjectAnimator.ofFloat(background, View.ALPHA, 0.2f, 1)
                        .setDuration(4000)
                        .start();
            }
        };
        handler.postDelayed(task, 4000);
    }

    public void StartCloudsNight() {
        zoomLoop = true;
        ObjectAnimator.ofFloat(background, View.ALPHA, 1, 0.2f)
                .setDuration(4000)
                .start();
        Handler handler = new Handler();
        Runnable task = new Runnable() {
            public void run() {

                background.setImageResource(R.drawable.cloudsnight);
                ObjectAnimator.ofFloat(background, View.ALPHA, 0.2f, 1)
                        .setDuration(4000)
                        .start();
            }
        };
        handler.postDelayed(task, 4000);
    }

    /**
     * Uses the same haze drawable as StartHaze.
     */
    public void StartHazeNight() {
        zoomLoop = true;
        ObjectAnimator.ofFloat(background, View.ALPHA, 1, 0.2f)
                .setDuration(4000)
                .start();
        Handler handler = new Handler();
        Runnable task = new Runnable() {
            public void run() {

                background.setImageResource(R.drawable.haze);
                ObjectAnimator.ofFloat(background, View.ALPHA, 0.2f, 1)
                        .setDuration(4000)
                        .start();
            }
        };
        handler.postDelayed(task, 4000);
    }

    /**
     * Same steps, ending on the smoke-night drawable.
     */
    public void StartSmokeNight() {
        zoomLoop = true;
        ObjectAnimator.ofFloat(background, View.ALPHA, 1, 0.2f)
                .setDuration(4000)
                .start();
        Handler handler = new Handler();
        Runnable task = new Runnable() {
            public void run() {

                background.setImageResource(R.drawable.smokenight);
                ObjectAnimator.ofFloat(background, View.ALPHA, 0.2f, 1)
                        .setDuration(4000)
                        .start();
            }
        };
        handler.postDelayed(task, 4000);
    }
    /**
     * Builds a new adapter holding ten fragments titled ONE to TEN and installs it; it is called
     * from onCreate and after each delete. The page count comes from the database, not from the
     * size of this list.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new OneFragment(), "ONE");
        adapter.addFrag(new TwoFragment(), "TWO");
        adapter.addFrag(new ThreeFragment(), "THREE");
        adapter.addFrag(new FourFragment(), "FOUR");
        adapter.addFrag(new FiveFragment(), "FIVE");
        adapter.addFrag(new SixFragment(), "SIX");
        adapter.addFrag(new SevenFragment(), "SEVEN");
        adapter.addFrag(new EightFragment(), "EIGHT");
        adapter.addFrag(new NineFragment(), "NINE");
        adapter.addFrag(new TenFragment(), "TEN");
        // FragmentPagerAdapter reuses a fragment its manager already holds for a position, so
        // after a rebuild the new instances can stay unused for pages that already existed.
        viewPager.setAdapter(adapter);
    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        try {
            Log.e("Called Anim", "on End Anim");
            // The first zoom-in from onCreate ends here with zoomLoop still false, so the loop
            // stops. It runs only after one of the Start* transitions has set the flag, and
            // nothing clears it again.
            if (zoomLoop) {
                // zoomedIn is true when the zoom-in has just ended, so the zoom-out plays next,
                // and the reverse. This makes the background pulse for as long as zoomLoop stays set.
                if (zoomedIn) {
                    background.setAnimation(animZoomOut);
                    background.startAnimation(animZoomOut);
                    zoomedIn = false;
                } else {
                    background.setAnimation(animZoomIn);
                    background.startAnimation(animZoomIn);
                    zoomedIn = true;
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Serves fragments and titles from two parallel lists filled by addFrag, while getCount
     * follows the database.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // One page per stored row, but always at least one page
            if (db.getRowCount() > 1) {
                // With 4 rows this returns 4; with 0 or 1 rows it falls through to 1.
                fragments = db.getRowCount();
            } else fragments = 1;
            return fragments;
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);

            // Before setAdapter no pager observes this adapter, so these notifications reach no
            // one.
            notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    /**
     * Returns true when getActiveNetworkInfo gives any network info, and false when it returns
     * null.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Loads both interstitials with one shared request; it runs once in onCreate and again
     * whenever the options ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        mPromotionAd.loadAd(adRequest);
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Set once the exit dialog has been shown; the next back press then finishes the activity.
     */
    boolean finalExit = false;
    /**
     * Cleared after the first back press, so the promotion appears at most once.
     */
    boolean showPromotion = true;

    // First back press shows the promotion, the next one the exit dialog, the last one finishes
    @Override
    public void onBackPressed() {
        try {
            if (!finalExit) {
                if (showPromotion) {
                    // The promotion is shown once, as an ad when one is loaded, else as the
                    // promotion screen; the next press opens the exit dialog.
                    if (mPromotionAd.isLoaded()) {
                        mPromotionAd.show();
                    } else startActivity(new Intent(ScrollableTabsActivity.this, PromotionalApps.class));
                    showPromotion = false;
                } else {
                    showExitDialog(mContext);

                    // Set even if the user then taps Stay, so the next back press after the dialog
                    // closes the activity.
                    finalExit = true;

                }
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a custom exit dialog on an AlertDialog window: Stay dismisses it, Exit finishes the
     * activity, and four buttons open store pages for the package names set in onCreate. Setup
     * errors are printed, and any buttons after the failing step stay unwired.
     */
    public void showExitDialog(Context context) {
        try {
            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

            // show() comes first so that the window and its content exist; setContentView then
            // replaces that content with the custom layout, and the buttons are looked up there.
            alertDialog.show();
            Window win = alertDialog.getWindow();
            win.setContentView(R.layout.new_layout);
            Button stayButton = (Button) win.findViewById(R.id.button11);
            Button exitButton = (Button) win.findViewById(R.id.button12);
            stayButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            exitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            // Each button joins MarketLink with one of the package names assigned in onCreate.
            mApp1 = (Button) win.findViewById(R.id.imageButton);
            mApp1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MarketLink + mApplink1)));

                }
            });
            mApp2 = (Button) win.findViewById(R.id.imageButton2);
            mApp2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MarketLink + mApplink2)));
                }
            });
            mApp3 = (Button) win.findViewById(R.id.imageButton3);
            mApp3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MarketLink + mApplink3)));
                }
            });
            mApp4 = (Button) win.findViewById(R.id.imageButton4);
            mApp4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MarketLink + mApplink4)));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
