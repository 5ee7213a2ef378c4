/*
 * Runs WeatherWidgetConfigure the way the launcher does after a widget is added, against the
 * services from TestSupport. type() enters a name and checks that suggestions arrive only after a
 * pause. A test then picks a city, or lets Create choose one, and checks the saved preferences,
 * the started main screen, the result intent and the widget's drawn text. A name with no
 * candidates must open the cityNotFound dialog and save nothing.
 */
package com.telrirex.techno.apps.weather.forecast.update.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telrirex.techno.apps.weather.forecast.update.R;
import com.telrirex.techno.apps.weather.forecast.update.ScrollableTabsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.telrirex.techno.apps.weather.forecast.update.TestSupport.idle;
import static com.telrirex.techno.apps.weather.forecast.update.TestSupport.services;
import static com.telrirex.techno.apps.weather.forecast.update.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetConfigureTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private int widgetId;
    private WeatherWidgetConfigure activity;
    private DelayedAutoCompleteTextView cityView;

    @Before
    public void setUp() throws Exception {
        services();
        // The widget must exist in the manager before configuring, so the later update has a view
        // to draw into and widgetText can read it.
        widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WeatherWidgetProvider.class, R.layout.widget_layout);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, WeatherWidgetConfigure.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        activity = Robolectric.buildActivity(WeatherWidgetConfigure.class, configure).setup().get();
        cityView = activity.findViewById(R.id.autoCompleteCity);
    }

    /** Types a name and waits for the pause and the suggestions. */
    private CityAutoCompleteAdapter type(String name, int suggestions) throws InterruptedException {
        cityView.setText(name);
        CityAutoCompleteAdapter adapter = (CityAutoCompleteAdapter) cityView.getAdapter();
        idle(900);
        // After 900 ms of clock there must still be no suggestions, because the field only looks
        // names up after a longer pause in typing.
        assertEquals("no lookup before the pause", 0, adapter.getCount());
        // When suggestions is 0 this wait passes at once, so a caller expecting none must give the
        // lookup its own time.
        waitFor(() -> adapter.getCount() == suggestions);
        return adapter;
    }

    private String widgetText(int id) {
        return ((TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    @Test
    public void aPickedSuggestionIsSavedTheWidgetUpdatedAndTheMainScreenOpened() throws Exception {
        CityAutoCompleteAdapter adapter = type("lon", 2);
        assertEquals("London", adapter.getItem(0).getName());
        assertEquals("City of London", adapter.getItem(1).getName());
        View row = adapter.getView(0, null, new FrameLayout(activity));
        assertEquals(R.drawable.flag_gb, shadowOf(((ImageView) row.findViewById(R.id.imageCTRY)).getDrawable()).getCreatedFromResId());

        // A tap on the second row of the drop-down list, which shows this adapter.
        ListView dropDown = new ListView(activity);
        dropDown.setAdapter(adapter);
        // The listener gets the position and id of the second row, City of London.
        cityView.getOnItemClickListener().onItemClick(dropDown, null, 1, 1);
        activity.findViewById(R.id.createButton).performClick();

        assertEquals(2643741L, prefs.getLong("cityId" + widgetId, 0));
        assertEquals("City of London", prefs.getString("city" + widgetId, null));
        // The unit choice is saved under one key for all widgets; it is metric here, since no
        // button was checked in this test.
        assertEquals(R.id.metricButton, prefs.getInt("units", 0));
        assertEquals(ScrollableTabsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The result intent carries the widget id, as the platform's widget configure contract
        // expects.
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        waitFor(() -> widgetText(R.id.location1).equals("City of London"));
        assertEquals("12°C", widgetText(R.id.temp1));
    }

    @Test
    public void createTakesTheClosestCandidateToTheTypedName() throws Exception {
        // Nothing is picked, so Create has to choose between the two candidates; it takes London
        // over City of London and writes it back into the field.
        type("Lond", 2);
        ((RadioGroup) activity.findViewById(R.id.units_radio_group)).check(R.id.imperialButton);
        activity.findViewById(R.id.createButton).performClick();
        assertEquals(2643743L, prefs.getLong("cityId" + widgetId, 0));
        assertEquals("London", cityView.getText().toString());
        waitFor(() -> widgetText(R.id.location1).equals("London"));
        assertEquals("54°F", widgetText(R.id.temp1));
    }

    @Test
    public void noCandidatesShowsCityNotFound() throws Exception {
        type("Atlantis", 0);
        // Three more seconds let the delayed lookup run, since type() returned without waiting.
        idle(3000);
        activity.findViewById(R.id.createButton).performClick();
        // The dialog is added through a fragment transaction, which must be committed before
        // findFragmentByTag can see it.
        activity.getFragmentManager().executePendingTransactions();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("cityNotFound"));
        assertFalse(activity.isFinishing());
        // 0 is the default given to getLong, so this shows that no city id was stored.
        assertEquals(0, prefs.getLong("cityId" + widgetId, 0));
    }
}
