/*
 * Runs each public request of OpenWeatherMap against the test services and records what reaches
 * the callback as one string. Each string is prefixed when the callback ran off the main thread,
 * so every assertion also checks the callback executor. setUp initializes with a test key and
 * turns on debug logging before each test, and outcome waits for the first recorded entry.
 */
package com.brivevio.openweathermap.library;

import android.os.Looper;

import com.brivevio.openweathermap.library.response.OpenWeatherResponse;
import com.brivevio.openweathermap.library.response.OpenWeatherResponseCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import static com.telrirex.techno.apps.weather.forecast.update.TestSupport.services;
import static com.telrirex.techno.apps.weather.forecast.update.TestSupport.servicesDown;
import static com.telrirex.techno.apps.weather.forecast.update.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OpenWeatherMapTest {
    /**
     * Filled by the callbacks; only the first entry is compared.
     */
    private final List<String> outcomes = new ArrayList<>();
    private final OpenWeatherResponseCallback record = new OpenWeatherResponseCallback() {
        @Override
        public void onResponseSuccess(OpenWeatherResponse response) {
            OpenWeatherMap.printResponse(response);
            // The temperature is printed raw, so the Kelvin value passes through unconverted.
            outcomes.add(onMainThread() + "success " + response.getName()
                    + (response.getMain() == null ? "" : " " + response.getMain().getTemp())
                    + (response.getList() == null ? "" : " readings " + response.getList().size()));
        }

        @Override
        public void onResponseFail(int statusCode, String message) {
            outcomes.add(onMainThread() + "fail " + statusCode + " " + message);
        }

        @Override
        public void onFailure(Call<OpenWeatherResponse> call, Throwable t) {
            outcomes.add(onMainThread() + "failure");
        }
    };

    private static String onMainThread() {
        return Looper.myLooper() == Looper.getMainLooper() ? "" : "off the main thread: ";
    }

    @Before
    public void setUp() throws Exception {
        services();
        OpenWeatherMap.initialize("test-key");
        OpenWeatherMap.enableDebugLog(true);
    }

    private String outcome() throws InterruptedException {
        // Blocks until some callback has recorded an entry.
        waitFor(() -> !outcomes.isEmpty());
        return outcomes.get(0);
    }

    @Test
    public void weatherAtALocationArrivesInKelvinOnTheMainThread() throws Exception {
        OpenWeatherMap.getWeatherGeoLocation("51.50", "-0.13", record);
        // 285.15 K arrives unconverted; the empty prefix shows it arrived on the main thread.
        assertEquals("success London 285.15", outcome());
    }

    @Test
    public void forecastReadingsComeInTheList() throws Exception {
        OpenWeatherMap.getForecastGeoLocation("35.6", "139.7", record);
        // The forecast reply has no name, hence null, and no main, so only its four readings show.
        assertEquals("success null readings 4", outcome());
    }

    @Test
    public void aFailureStatusComesWithTheServicesMessage() throws Exception {
        OpenWeatherMap.getWeatherCity("Atlantis", record);
        // The text comes from the error body through errorMessage, not from the HTTP status text.
        assertEquals("fail 404 city not found", outcome());
    }

    @Test
    public void noReplyIsANetworkFailure() throws Exception {
        // With the services down the call gets no reply, so neither a body nor a status reaches
        // the callback.
        servicesDown();
        OpenWeatherMap.getWeatherCity("London", record);
        assertEquals("failure", outcome());
    }
}
