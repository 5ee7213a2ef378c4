/*
 * Exercises ScrollableTabsActivity through its views and through the SQLiteHandler database it
 * shares with the test. Rows written with addCity before start become pages, and storedNames reads
 * them back in GetData order. nextStarted pops the intents the activity has started, one per call,
 * in order. The tests cover the seeded first page and its stored refresh, the background for a
 * page's condition, the More menu, deleting the shown city, the link buttons, the back-button
 * sequence and the network check before adding a city.
 */
package com.telrirex.techno.apps.weather.forecast.update;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jzz.the.it.solution.market.library.activity.PromotionalApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.telrirex.techno.apps.weather.forecast.update.TestSupport.idle;
import static com.telrirex.techno.apps.weather.forecast.update.TestSupport.services;
import static com.telrirex.techno.apps.weather.forecast.update.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScrollableTabsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built on the same Application the activities use, so rows added here are the ones the
     * activity reads, and its writes show up here.
     */
    private final SQLiteHandler db = new SQLiteHandler(app);

    @Before
    public void setUp() throws Exception {
        services();
    }

    private ScrollableTabsActivity start(Intent intent) {
        return Robolectric.buildActivity(ScrollableTabsActivity.class, intent).setup().get();
    }

    private void addCity(String name, String lat, String lng) {
        // After the coordinates come five "0" and six "Loading..." placeholders; the first test
        // treats a Forecaste4 that is no longer "Loading..." as a finished refresh.
        db.addUser(name, lat, lng, "0", "0", "0", "0", "0", "Loading...", "Loading...", "Loading...", "Loading...", "Loading...", "Loading...");
    }

    private List<String> storedNames() {
        List<String> names = new ArrayList<>();
        for (HashMap<String, String> row : db.GetData()) {
            names.add(row.get("Name"));
        }
        return names;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartSeedsAPageThatRefreshesAndStoresItsWeather() throws Exception {
        // With no rows and no intent, the activity adds one row itself, so the pager has a single
        // page.
        ScrollableTabsActivity activity = start(null);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        // The seed row's coordinates lie nearest to Tokyo in the stand-in's data.
        waitFor(() -> storedNames().equals(List.of("Tokyo")) && !db.GetData().get(0).get("Forecaste4").equals("Loading..."));
        HashMap<String, String> row = db.GetData().get(0);
        assertEquals("10", row.get("Temp"));
        assertEquals("Clear", row.get("WeatherCondition"));
        // Two spaces separate the condition from the temperature in the stored forecast text.
        assertTrue(row.get("Forecaste1").endsWith("Clear  9°C"));
        assertEquals("Tokyo", text(pager, R.id.place));
        assertEquals("10°C", text(pager, R.id.temperature));
    }

    @Test
    public void theShownPageSetsTheBackgroundOfItsCondition() throws Exception {
        addCity("London", "51.50", "-0.13");
        ScrollableTabsActivity activity = start(null);
        ImageView background = activity.findViewById(R.id.imageView);
        waitFor(() -> "Clouds".equals(db.GetData().get(0).get("WeatherCondition")));
        // The condition is only stored once the refresh has run; 4.1 s more of clock pass before
        // the drawable is read, as after each showBackground in CityPageFragmentTest.
        idle(4100);
        int shown = shadowOf(background.getDrawable()).getCreatedFromResId();
        // Either form passes because the test does not fix whether it is day or night.
        assertTrue(shown == R.drawable.clouds || shown == R.drawable.cloudsnight);
    }

    @Test
    public void moreOpensAndClosesTheMenu() {
        ScrollableTabsActivity activity = start(null);
        View menu = activity.findViewById(R.id.moreOption);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        activity.findViewById(R.id.More).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        activity.findViewById(R.id.More).performClick();
        assertEquals(View.INVISIBLE, menu.getVisibility());
    }

    @Test
    public void deleteRemovesTheCityOfTheShownPageAfterEarlierDeletes() throws Exception {
        addCity("Paris", "48.85", "2.35");
        addCity("Berlin", "52.52", "13.41");
        addCity("Cairo", "30.06", "31.25");
        db.Delete("Paris");
        // After Paris is deleted the rows are Berlin then Cairo; moveLast opens the last page,
        // index 1, which is Cairo, although Cairo was the third row added.
        ScrollableTabsActivity activity = start(new Intent(app, ScrollableTabsActivity.class).putExtra("moveLast", true));
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.More).performClick();
        activity.findViewById(R.id.button2).performClick();
        // Only Berlin is left, so the delete took the shown page's city and not the second row
        // ever added, which would have been Berlin.
        assertEquals(List.of("Berlin"), storedNames());
        assertEquals(1, pager.getAdapter().getCount());
        // Deleting also hides the menu that More opened.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.moreOption).getVisibility());
    }

    @Test
    public void linksOpenTheirPages() {
        ScrollableTabsActivity activity = start(null);
        activity.findViewById(R.id.privacy_policy).performClick();
        // Each click starts one activity, and nextStarted consumes them in the order they were
        // started, so the checks must follow the click order.
        assertEquals("https://apps-developer.example/privacy.html", nextStarted().getDataString());
        activity.findViewById(R.id.moreApps).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Developer", nextStarted().getDataString());
        activity.findViewById(R.id.RateUs).performClick();
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rating link is built from the app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
        activity.findViewById(R.id.discover).performClick();
        assertEquals(PromotionalApps.class.getName(), nextStarted().getComponent().getClassName());
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void backShowsThePromotionThenTheExitDialogThenFinishes() {
        ScrollableTabsActivity activity = start(null);
        // The first back press does not leave; it opens the promotional screen.
        activity.onBackPressed();
        assertEquals(PromotionalApps.class.getName(), nextStarted().getComponent().getClassName());
        activity.onBackPressed();
        // The second press opens a dialog instead of starting anything.
        assertNull(nextStarted());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Stay", text(dialog, R.id.button11));
        dialog.findViewById(R.id.imageButton3).performClick();
        // The dialog's image button opens a store page of its own.
        assertEquals("market://details?id=com.prime.studio.apps.flashlight.alert.call.sms", nextStarted().getDataString());
        dialog.findViewById(R.id.button11).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Stay closes the dialog and keeps the activity; only the third press finishes it.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addOpensTheAddScreenOnlyWithANetwork() {
        ScrollableTabsActivity activity = start(null);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the add button only shows a toast and starts nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.adder).performClick();
        assertEquals("Internet is not available", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // The NetworkInfo saved before is put back, so the second click sees the network that was
        // there at start.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.findViewById(R.id.adder).performClick();
        assertEquals(AddCity.class.getName(), nextStarted().getComponent().getClassName());
        // Opening the add screen also finishes this activity.
        assertTrue(activity.isFinishing());
    }
}
