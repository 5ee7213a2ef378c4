/*
 * Gson target for a city-search reply: status code, result count, message and the array of
 * matching entries.
 */
package com.telrirex.techno.apps.weather.forecast.update.widget;

import com.google.gson.annotations.SerializedName;

class WeatherLike {
    @SerializedName("cod")
    String cod;
    @SerializedName("count")
    int count;
    @SerializedName("message")
    String message;
    @SerializedName("list")
    WeatherLikeData[] weatherLikeData;
}
