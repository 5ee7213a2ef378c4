/*
 * Gson binding for the cloud block's "all" value, as a float.
 */
package com.telrirex.techno.apps.weather.forecast.update.widget;

import com.google.gson.annotations.SerializedName;

class Clouds {

    @SerializedName("all")
    float all;

}
