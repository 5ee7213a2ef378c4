/*
 * Gson binding for a longitude and latitude pair, both as floats.
 */
package com.telrirex.techno.apps.weather.forecast.update.widget;

import com.google.gson.annotations.SerializedName;

class Coord {

    @SerializedName("lon")
    float lon;
    @SerializedName("lat")
    float lat;

}
