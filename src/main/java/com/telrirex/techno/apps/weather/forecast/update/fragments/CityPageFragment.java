package com.telrirex.techno.apps.weather.forecast.update.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivevio.openweathermap.library.OpenWeatherMap;
import com.brivevio.openweathermap.library.response.OpenWeatherResponse;
import com.brivevio.openweathermap.library.response.OpenWeatherResponseCallback;
import com.telrirex.techno.apps.weather.forecast.update.R;
import com.telrirex.techno.apps.weather.forecast.update.SQLiteHandler;
import com.telrirex.techno.apps.weather.forecast.update.ScrollableTabsActivity;
import com.telrirex.techno.apps.weather.forecast.update.widget.WeatherWidgetProvider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * One page of the main screen: it shows the stored row at its page index, refreshes it from the
 * weather service, stores it back and, while shown, sets the screen's background for the
 * condition. OneFragment ... TenFragment differ only in the index.
 */
public abstract class CityPageFragment extends Fragment {
    private static final String API_KEY = "YOUR_OPENWEATHERMAP_API_KEY";
    private static final String TAG = "CityPageFragment";
    private static final int[] FORECAST_VIEWS = {R.id.forecast1, R.id.forecast2, R.id.forecast3, R.id.forecast4};

    private final int page;
    private SQLiteHandler db;
    private HashMap<String, String> row;
    private View view;
    /** The condition, sunrise and sunset of the last reading; condition is null before one. */
    private String condition;
    private long sunrise;
    private long sunset;

    protected CityPageFragment(int page) {
        this.page = page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_city, container, false);
        db = new SQLiteHandler(getActivity().getApplicationContext());
        ArrayList<HashMap<String, String>> rows = db.GetData();
        // After a delete the pager keeps one page even with no row left: it stays empty.
        row = page < rows.size() ? rows.get(page) : null;
        if (row != null) {
            show();
            refresh();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            showBackground();
        }
    }

    private void refresh() {
        OpenWeatherMap.initialize(API_KEY);
        final String lat = row.get("Lat1");
        final String lng = row.get("Lng1");
        OpenWeatherMap.getWeatherGeoLocation(lat, lng, new PageCallback() {
            @Override
            void onReply(OpenWeatherResponse response) {
                OpenWeatherResponse.Main main = response.getMain();
                row.put("Name", response.getName());
                row.put("Temp", String.valueOf(celsius(main.getTemp())));
                row.put("Humidity", String.valueOf(main.getHumidity()));
                row.put("MaxTemp", String.valueOf(celsius(main.getTempMax())));
                row.put("MinTemp", String.valueOf(celsius(main.getTempMin())));
                row.put("Date", android.text.format.DateFormat.format("EEE, d MMM yyyy", response.getDt() * 1000).toString());
                row.put("SunRise", WeatherWidgetProvider.getDate(response.getSys().getSunrise()));
                row.put("WeatherCondition", response.getWeather().getMain());
                condition = response.getWeather().getMain();
                sunrise = response.getSys().getSunrise();
                sunset = response.getSys().getSunset();
                store();
                if (getUserVisibleHint()) {
                    showBackground();
                }
            }
        });
        OpenWeatherMap.getForecastGeoLocation(lat, lng, new PageCallback() {
            @Override
            void onReply(OpenWeatherResponse response) {
                List<OpenWeatherResponse> readings = response.getList();
                for (int i = 0; i < FORECAST_VIEWS.length && i < readings.size(); i++) {
                    OpenWeatherResponse reading = readings.get(i);
                    row.put("Forecaste" + (i + 1), WeatherWidgetProvider.getDate(reading.getDt()) + "  "
                            + reading.getWeather().getMain() + "  " + celsius(reading.getMain().getTemp()) + "°C");
                }
                store();
            }
        });
    }

    private void store() {
        db.UpdateWeather(row.get("Name"), row.get("Lat1"), row.get("Lng1"), row.get("Temp"), row.get("Humidity"),
                row.get("MaxTemp"), row.get("MinTemp"), row.get("Date"), Integer.parseInt(row.get("ID")),
                row.get("Forecaste1"), row.get("Forecaste2"), row.get("Forecaste3"), row.get("Forecaste4"),
                row.get("SunRise"), row.get("WeatherCondition"));
        show();
    }

    private void show() {
        setText(R.id.place, row.get("Name"));
        setText(R.id.temperature, row.get("Temp") + "°C");
        setText(R.id.condition, row.get("WeatherCondition"));
        setText(R.id.humidity, "Humidity: " + row.get("Humidity") + "%");
        setText(R.id.maxTemp, "Max: " + row.get("MaxTemp") + "°C");
        setText(R.id.minTemp, "Min: " + row.get("MinTemp") + "°C");
        setText(R.id.sunrise, "Sunrise: " + row.get("SunRise"));
        setText(R.id.date, row.get("Date"));
        for (int i = 0; i < FORECAST_VIEWS.length; i++) {
            setText(FORECAST_VIEWS[i], row.get("Forecaste" + (i + 1)));
        }
    }

    private void setText(int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    private void showBackground() {
        if (condition != null && getActivity() instanceof ScrollableTabsActivity) {
            showBackground((ScrollableTabsActivity) getActivity(), condition,
                    isNight(System.currentTimeMillis() / 1000, sunrise, sunset));
        }
    }

    /**
     * Starts the main screen's background for a condition, in its night form when night is set.
     * Conditions with no background of their own take the nearest one.
     */
    static void showBackground(ScrollableTabsActivity activity, String condition, boolean night) {
        switch (condition) {
            case "Clear":
                if (night) activity.StartClearNight(); else activity.StartClearSun();
                break;
            case "Thunderstorm":
            case "Rain":
            case "Drizzle":
            case "Squall":
            case "Tornado":
                if (night) activity.StartThunderNight(); else activity.StartThunder();
                break;
            case "Haze":
            case "Mist":
            case "Fog":
            case "Dust":
            case "Sand":
            case "Ash":
                if (night) activity.StartHazeNight(); else activity.StartHaze();
                break;
            case "Smoke":
                if (night) activity.StartSmokeNight(); else activity.StartSmoke();
                break;
            default:
                // Clouds, and Snow under its clouds.
                if (night) activity.StartCloudsNight(); else activity.StartClouds();
        }
    }

    /**
     * Night is from sunset to sunrise, by the time of day, so a sunrise and sunset on different
     * dates (seconds since the epoch) still divide the day.
     */
    static boolean isNight(long now, long sunrise, long sunset) {
        long day = Math.floorMod(sunset - sunrise, 86400L);
        return Math.floorMod(now - sunrise, 86400L) >= day;
    }

    /** Kelvin to whole Celsius, as MainActivity converts it. */
    public static int celsius(double kelvin) {
        return new BigDecimal(kelvin).intValue() - 273;
    }

    /**
     * Hands on the reply for the row the page shows when it asked; a failing service leaves the
     * stored row and the page as they are.
     */
    private abstract class PageCallback implements OpenWeatherResponseCallback {
        private final HashMap<String, String> asked = row;

        abstract void onReply(OpenWeatherResponse response);

        @Override
        public void onResponseSuccess(OpenWeatherResponse response) {
            // After a delete the page may show another row than the one it asked for.
            if (asked == row) {
                onReply(response);
            }
        }

        @Override
        public void onResponseFail(int statusCode, String message) {
            Log.w(TAG, "Weather not refreshed: " + statusCode + " " + message);
        }

        @Override
        public void onFailure(Call<OpenWeatherResponse> call, Throwable t) {
            Log.w(TAG, "Weather not refreshed", t);
        }
    }
}
