/*
 * Tests WeatherWidgetProvider against the shadow AppWidgetManager. configure() writes the
 * preferences a configured widget has, reply() builds a one-city WeatherWrap from JSON, and text()
 * reads what the manager last drew for a widget. The tests cover a full update of two widgets with
 * their refresh and settings taps and a deletion, the units' labels and query, the icon for each
 * condition by day and night, and a reply whose JSON is cut short. The icon test changes the JVM's
 * default time zone, which tearDown restores from the value kept at construction.
 */
package com.telrirex.techno.apps.weather.forecast.update.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.telrirex.techno.apps.weather.forecast.update.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

import static com.telrirex.techno.apps.weather.forecast.update.TestSupport.services;
import static com.telrirex.techno.apps.weather.forecast.update.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final ShadowAppWidgetManager widgets = shadowOf(manager);
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        services();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private String text(int widgetId, int id) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    private void configure(int widgetId, long cityId) {
        // apiKey and units are shared by all widgets, and only the city id is keyed by widget id;
        // commit writes synchronously, so the provider can read the values at once.
        prefs.edit().putString("apiKey", "key").putLong("cityId" + widgetId, cityId).putInt("units", R.id.metricButton).commit();
    }

    @Test
    public void updateShowsEveryWidgetsCityAndTheWidgetsButtonsWork() throws Exception {
        int[] ids = widgets.createWidgets(WeatherWidgetProvider.class, R.layout.widget_layout, 2);
        configure(ids[0], 2643743L);
        configure(ids[1], 1850147L);
        // The update broadcast names both widgets, so one update has to fill each one with its own
        // city.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WeatherWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        waitFor(() -> text(ids[0], R.id.location1).equals("London") && text(ids[1], R.id.location1).equals("Tokyo"));
        assertEquals("12°C", text(ids[0], R.id.temp1));
        assertEquals("12°C", text(ids[1], R.id.temp_max1));
        assertEquals("clear sky", text(ids[1], R.id.condition));

        // A tap refreshes: the units changed since show after it.
        prefs.edit().putInt("units", R.id.kelvinButton).commit();
        // Tapping the widget's layout refreshes it with the units now saved, which are kelvin, so
        // London shows 285°K where metric showed 12°C.
        widgets.getViewFor(ids[0]).findViewById(R.id.layout).performClick();
        waitFor(() -> text(ids[0], R.id.temp1).equals("285°K"));

        widgets.getViewFor(ids[1]).findViewById(R.id.settingsButton).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(WeatherWidgetConfigure.class.getName(), settings.getComponent().getClassName());
        assertEquals(ids[1], settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, WeatherWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
        // Deleting one widget removes only its city id; the other widget's entry stays.
        waitFor(() -> !prefs.contains("cityId" + ids[0]));
        assertTrue(prefs.contains("cityId" + ids[1]));
    }

    @Test
    public void theUnitsChooseTheLabelAndTheQuery() {
        int widgetId = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_layout);
        configure(widgetId, 1L);
        // -1 matches no known button, and it falls back to metric for both the label and the
        // query.
        int[] cases = {R.id.metricButton, R.id.imperialButton, R.id.kelvinButton, -1};
        // The reply's temp is always 20.2, so only the unit suffix changes, and 20.2 shows as 20.
        String[] labels = {"20°C", "20°F", "20°K", "20°C"};
        // For kelvin the query has no units parameter at all, so getQueryParameter returns null.
        String[] units = {"metric", "imperial", null, "metric"};
        for (int i = 0; i < cases.length; i++) {
            prefs.edit().putInt("units", cases[i]).commit();
            WeatherWidgetProvider.updateViews(app, manager, new int[]{widgetId}, reply("Rain", 0, 0));
            assertEquals(labels[i], text(widgetId, R.id.temp1));
            assertEquals(units[i], WeatherWidgetProvider.getCurrentWeatherURL(app, new int[]{widgetId}).getQueryParameter("units"));
        }
        prefs.edit().remove("cityId" + widgetId).commit();
        // Without a city id for the widget there is no URL to ask for.
        assertNull(WeatherWidgetProvider.getCurrentWeatherURL(app, new int[]{widgetId}));
    }

    @Test
    public void theIconFollowsTheConditionAndDayOrNight() {
        // Noon here, whatever the time: sunrise at six, sunset at six.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // offset moves local time to noon. At 15:00 UTC it is -3, the zone becomes GMT-03:00, and
        // six = 86400 + 9 × 3600 is 06:00 local on the epoch's second day. UTC hours 0 to 23 give
        // offsets 12 to -11, all valid zone offsets.
        int offset = 12 - utcHour;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        long six = 86400 + (6 - offset) * 3600L;
        long eighteen = six + 12 * 3600;
        int widgetId = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_layout);
        configure(widgetId, 1L);
        Object[][] cases = {
                {"Clear", six, eighteen, R.drawable.widget_clear_day}, {"Clear", eighteen, six, R.drawable.widget_clear_night},
                {"Clouds", six, eighteen, R.drawable.widget_cloud}, {"Clouds", eighteen, six, R.drawable.cloud_night},
                {"Smoke", six, eighteen, R.drawable.smoke_day}, {"Smoke", eighteen, six, R.drawable.smoke_night},
                {"Rain", six, eighteen, R.drawable.widget_rain}, {"Snow", six, eighteen, R.drawable.snow},
                {"Thunderstorm", six, eighteen, R.drawable.thunderstorm}, {"Tornado", six, eighteen, R.drawable.widget_fog}};
        for (Object[] c : cases) {
            WeatherWidgetProvider.updateViews(app, manager, new int[]{widgetId}, reply((String) c[0], (long) c[1], (long) c[2]));
            ImageView icon = widgets.getViewFor(widgetId).findViewById(R.id.weatherIcon);
            assertEquals(c[0] + " " + c[1], c[3], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // The widget also shows a time and date, which must not be empty.
        assertFalse(text(widgetId, R.id.time_date).isEmpty());
    }

    @Test
    public void aReplyCutShortStillRedrawsTheWidget() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Content-Length matches the truncated body, so the HTTP exchange completes and only
            // the JSON ends early.
            byte[] body = "{\"cnt\":1,\"list\":[{\"id\":2643743,\"name\":".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // Each update now builds a fresh view, so a changed view instance shows that a redraw
        // happened.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int widgetId = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_layout);
        View created = widgets.getViewFor(widgetId);
        // The update that comes with a new widget has no city to ask for.
        waitFor(() -> widgets.getViewFor(widgetId) != created);
        configure(widgetId, 2643743L);
        View before = widgets.getViewFor(widgetId);
        try {
            new WeatherWidgetProvider().onUpdate(app, manager, new int[]{widgetId});
            waitFor(() -> widgets.getViewFor(widgetId) != before);
        } finally {
            server.stop(0);
        }
        // The cut reply leaves the widget showing the refresh prompt rather than old or empty
        // text.
        assertEquals("Tap to refresh", text(widgetId, R.id.location1));
    }

    private static WeatherWrap reply(String condition, long sunrise, long sunset) {
        String json = "{\"cnt\":1,\"list\":[{\"id\":1,\"name\":\"Here\",\"weather\":[{\"main\":\"" + condition
                + "\",\"description\":\"d\"}],\"main\":{\"temp\":20.2,\"temp_min\":19,\"temp_max\":21},"
                + "\"sys\":{\"sunrise\":" + sunrise + ",\"sunset\":" + sunset + "}}]}";
        // Gson fills WeatherBlock from the JSON, with sunrise and sunset placed in its sys block
        // as given.
        return new WeatherWrap(new Gson().fromJson(json, WeatherBlock.class));
    }
}
