/*
 * Drives AddCity through its views under Robolectric: add types into the city field and clicks
 * Add, and message waits until the Looking up text is replaced. Rows are seeded and read back
 * through a second SQLiteHandler. One test follows a successful add to the stored row and the
 * started main screen. Another walks through each refusal in turn on one activity, and a third
 * checks that back opens the main screen.
 */
package com.telrirex.techno.apps.weather.forecast.update;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static com.telrirex.techno.apps.weather.forecast.update.TestSupport.services;
import static com.telrirex.techno.apps.weather.forecast.update.TestSupport.servicesDown;
import static com.telrirex.techno.apps.weather.forecast.update.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddCityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Seeds and reads the rows the activity checks, through the application context.
     */
    private final SQLiteHandler db = new SQLiteHandler(app);
    private AddCity activity;

    @Before
    public void setUp() throws Exception {
        services();
        activity = Robolectric.buildActivity(AddCity.class).setup().get();
    }

    private void add(String city) {
        ((EditText) activity.findViewById(R.id.cityName)).setText(city);
        activity.findViewById(R.id.addButton).performClick();
    }

    /** The message once the lookup, if any, is answered. */
    private String message() throws InterruptedException {
        TextView message = activity.findViewById(R.id.message);
        // For an empty name the message never starts with Looking up, so this returns at once.
        waitFor(() -> !message.getText().toString().startsWith("Looking up"));
        return message.getText().toString();
    }

    @Test
    public void aFoundCityIsStoredAndTheMainScreenOpensOnItsPage() throws Exception {
        // Padded lowercase text checks the trim and that the stored name is the service's
        // spelling.
        add(" london ");
        // The callback stores the row before finishing, so once the activity is finishing the row
        // exists.
        waitFor(activity::isFinishing);
        HashMap<String, String> row = db.GetData().get(0);
        assertEquals("London", row.get("Name"));
        assertEquals("51.5085", row.get("Lat1"));
        // celsius drops the fraction before subtracting, so for example 285.15 K gives 285 - 273 =
        // 12.
        assertEquals("12", row.get("Temp"));
        assertEquals("Clouds", row.get("WeatherCondition"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ScrollableTabsActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("moveLast", false));
    }

    @Test
    public void refusalsSayWhyAndKeepTheScreen() throws Exception {
        add("  ");
        assertEquals("Please type a city name", message());
        add("Atlantis");
        assertEquals("Not added: city not found", message());
        // Seeded directly, so only the duplicate check can refuse the next add.
        db.addUser("Paris", "48.85", "2.35", "0", "0", "0", "0", "0", "", "", "", "", "", "");
        add("paris");
        assertEquals("Paris is in your cities already", message());
        // From here no request gets a reply.
        servicesDown();
        add("Berlin");
        assertEquals("The weather service can't be reached", message());
        // Starts at 1 because Paris is already stored, which brings the count to MAX_CITIES.
        for (int i = 1; i < AddCity.MAX_CITIES; i++) {
            db.addUser("City " + i, "0", "0", "0", "0", "0", "0", "0", "", "", "", "", "", "");
        }
        // Refused before any request, so the services being down plays no part.
        add("Berlin");
        assertEquals("There are ten cities already: delete one first", message());
        // None of the refused adds stored a row.
        assertEquals(AddCity.MAX_CITIES, db.getRowCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOpensTheMainScreen() {
        activity.onBackPressed();
        assertEquals(ScrollableTabsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
