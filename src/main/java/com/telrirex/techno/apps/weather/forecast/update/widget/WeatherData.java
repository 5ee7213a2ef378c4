/*
 * Gson fills these package-private fields from the JSON keys named in each SerializedName; a key
 * missing from an entry leaves its field null or zero. weather is an array, so an entry's
 * conditions keep the reply's order.
 */
package com.telrirex.techno.apps.weather.forecast.update.widget;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for one city's entry in the group reply.
 */
class WeatherData {
    @SerializedName("id")
    long id;
    @SerializedName("name")
    String name;
    @SerializedName("coord")
    Coord coord;
    @SerializedName("weather")
    Weather[] weather;
    @SerializedName("main")
    Main main;
    @SerializedName("wind")
    Wind wind;
    @SerializedName("clouds")
    Clouds clouds;
    @SerializedName("rain")
    Rain rain;
    @SerializedName("snow")
    Snow snow;
    @SerializedName("sys")
    Sys sys;

    /**
     * main holds a short group name such as Clear, and description the longer text.
     */
    static class Weather {
        @SerializedName("main")
        String main;
        @SerializedName("description")
        String description;
    }

    /**
     * Sunrise and sunset in seconds since the epoch.
     */
    static class Sys {
        @SerializedName("sunrise")
        long sunrise;
        @SerializedName("sunset")
        long sunset;
        @SerializedName("country")
        String country;
    }
}
