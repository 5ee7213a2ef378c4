/*
 * Checks two static helpers of CityPageFragment on a live ScrollableTabsActivity. showBackground
 * must pick a drawable for each condition in its day and night form. isNight must compare a time
 * with sunrise and sunset by time of day.
 */
package com.telrirex.techno.apps.weather.forecast.update.fragments;

import android.widget.ImageView;

import com.telrirex.techno.apps.weather.forecast.update.R;
import com.telrirex.techno.apps.weather.forecast.update.ScrollableTabsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.telrirex.techno.apps.weather.forecast.update.TestSupport.idle;
import static com.telrirex.techno.apps.weather.forecast.update.TestSupport.services;
import static com.telrirex.techno.apps.weather.forecast.update.TestSupport.servicesDown;
import static com.telrirex.techno.apps.weather.forecast.update.fragments.CityPageFragment.isNight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityPageFragmentTest {
    @Test
    public void eachConditionTakesItsBackgroundOrTheNearestInItsDayOrNightForm() throws Exception {
        services();
        // The page's own refresh fails, so only the calls below set the background.
        servicesDown();
        ScrollableTabsActivity activity = Robolectric.buildActivity(ScrollableTabsActivity.class).setup().get();
        ImageView background = activity.findViewById(R.id.imageView);
        // Each case is a condition, a night flag and the expected drawable. Some conditions share
        // a drawable: Thunderstorm and Drizzle give the rain pictures, Snow at night gives
        // cloudsnight, and Mist and Dust give haze by day or night.
        Object[][] cases = {
                {"Clear", true, R.drawable.clearnight}, {"Thunderstorm", false, R.drawable.rain},
                {"Drizzle", true, R.drawable.rainnight}, {"Clouds", false, R.drawable.clouds},
                {"Snow", true, R.drawable.cloudsnight}, {"Mist", false, R.drawable.haze},
                {"Dust", true, R.drawable.haze}, {"Smoke", false, R.drawable.smoke},
                {"Smoke", true, R.drawable.smokenight}, {"Clear", false, R.drawable.sunback}};
        for (Object[] c : cases) {
            CityPageFragment.showBackground(activity, (String) c[0], (boolean) c[1]);
            // 4.1 s of clock pass before the drawable is read; the assert message names the
            // failing case, such as "Smoke true".
            idle(4100);
            assertEquals(c[0] + " " + c[1], c[2], shadowOf(background.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void nightRunsFromSunsetToSunriseByTheTimeOfDay() {
        long hour = 3600;
        // This is 20,000 days in seconds, so every case lies well after the epoch and whole days
        // can be added without changing the time of day.
        long day = 20_000 * 24 * hour;
        assertFalse(isNight(day + 12 * hour, day + 6 * hour, day + 18 * hour));
        // Sunrise itself counts as day and sunset itself as night.
        assertFalse(isNight(day + 6 * hour, day + 6 * hour, day + 18 * hour));
        assertTrue(isNight(day + 18 * hour, day + 6 * hour, day + 18 * hour));
        assertTrue(isNight(day + 3 * hour, day + 6 * hour, day + 18 * hour));
        // Yesterday's sunrise and sunset still divide today.
        assertTrue(isNight(day + 24 * hour + 20 * hour, day + 6 * hour, day + 18 * hour));
        // Sunrise later than sunset on the same date, as for a city far east of UTC.
        assertFalse(isNight(day + 2 * hour, day + 21 * hour, day + 7 * hour));
        // With sunrise at 21:00 and sunset at 07:00, day runs from 21:00 across midnight to 07:00,
        // so 02:00 is day and 12:00 is night.
        assertTrue(isNight(day + 12 * hour, day + 21 * hour, day + 7 * hour));
    }
}
