/*
 * Gson binding for the main readings: temperature with its minimum and maximum, pressure, sea and
 * ground levels, and humidity as an int.
 */
package com.telrirex.techno.apps.weather.forecast.update.widget;

import com.google.gson.annotations.SerializedName;

class Main {

    @SerializedName("temp")
    double temp;
    @SerializedName("temp_min")
    double tempMin;
    @SerializedName("temp_max")
    double tempMax;
    @SerializedName("pressure")
    float pressure;
    @SerializedName("sea_level")
    double seaLevel;
    @SerializedName("grnd_level")
    double grndLevel;
    @SerializedName("humidity")
    int humidity;


}
