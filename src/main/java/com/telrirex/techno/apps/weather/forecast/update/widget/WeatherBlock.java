package com.telrirex.techno.apps.weather.forecast.update.widget;

import com.google.gson.annotations.SerializedName;

/**
 * Weather data as it returned by OpenWeatherMap
 */
class WeatherBlock {
    @SerializedName("cnt")
    int cnt;
    String message;
    /**
     * The API's "list" array is mapped onto weatherData.
     */
    @SerializedName("list")
    WeatherData[] weatherData;
}
