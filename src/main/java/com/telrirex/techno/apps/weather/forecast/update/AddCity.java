/*
 * Trims the typed text when Add is pressed and refuses an empty name or a full list before any
 * request. A reply whose name is already stored is refused too. Otherwise the city's coordinates
 * and Celsius readings are stored, the main screen is started and this screen finishes. Service
 * failures only change the message.
 */
package com.telrirex.techno.apps.weather.forecast.update;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivevio.openweathermap.library.OpenWeatherMap;
import com.brivevio.openweathermap.library.response.OpenWeatherResponse;
import com.brivevio.openweathermap.library.response.OpenWeatherResponseCallback;
import com.telrirex.techno.apps.weather.forecast.update.fragments.CityPageFragment;

import retrofit2.Call;

/**
 * Looks a typed city up, stores it and opens the main screen on its page. Every refusal is
 * told in the message view and keeps the screen.
 */
public class AddCity extends AppCompatActivity {
    private static final String API_KEY = "YOUR_OPENWEATHERMAP_API_KEY";
    /** The main screen has ten pages, OneFragment ... TenFragment. */
    static final int MAX_CITIES = 10;

    private SQLiteHandler db;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_city);
        // Builds the shared client on first use; later calls only reset the key.
        OpenWeatherMap.initialize(API_KEY);
        db = new SQLiteHandler(this);
        message = (TextView) findViewById(R.id.message);
        final EditText cityName = (EditText) findViewById(R.id.cityName);
        findViewById(R.id.addButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add(cityName.getText().toString().trim());
            }
        });
    }

    private void add(String city) {
        if (city.isEmpty()) {
            message.setText("Please type a city name");
            return;
        }
        // Checked before the lookup, so a full list costs no request: with ten stored rows an
        // eleventh city is refused here.
        if (db.getRowCount() >= MAX_CITIES) {
            message.setText("There are ten cities already: delete one first");
            return;
        }
        message.setText("Looking up " + city + "...");
        OpenWeatherMap.getWeatherCity(city, new OpenWeatherResponseCallback() {
            @Override
            public void onResponseSuccess(OpenWeatherResponse response) {
                // Uses the service's spelling of the name, not the typed text, so typing paris
                // still finds a stored Paris.
                if (db.ifExists(response.getName())) {
                    message.setText(response.getName() + " is in your cities already");
                    return;
                }
                OpenWeatherResponse.Main main = response.getMain();
                // celsius truncates then subtracts 273. The 0 and the five Loading... values are
                // placeholders that CityPageFragment's refresh overwrites through UpdateWeather.
                db.addUser(response.getName(), String.valueOf(response.getCoord().getLat()),
                        String.valueOf(response.getCoord().getLon()),
                        String.valueOf(CityPageFragment.celsius(main.getTemp())), String.valueOf(main.getHumidity()),
                        String.valueOf(CityPageFragment.celsius(main.getTempMax())),
                        String.valueOf(CityPageFragment.celsius(main.getTempMin())), "0",
                        "Loading...", "Loading...", "Loading...", "Loading...", "Loading...",
                        response.getWeather().getMain());
                // The moveLast extra goes to the main screen, and finishing drops this screen so
                // back does not return to it.
                startActivity(new Intent(AddCity.this, ScrollableTabsActivity.class).putExtra("moveLast", true));
                finish();
            }

            @Override
            public void onResponseFail(int statusCode, String error) {
                // error is the service's own text when it sent one, e.g. Not added: city not found
                // for a 404.
                message.setText("Not added: " + error);
            }

            @Override
            public void onFailure(Call<OpenWeatherResponse> call, Throwable t) {
                // No reply at all, as opposed to a failing status.
                message.setText("The weather service can't be reached");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Starts the main screen explicitly rather than relying on the back stack, then closes
        // this one.
        startActivity(new Intent(this, ScrollableTabsActivity.class));
        finish();
    }
}
