/*
 * Maps the JSON key "3h" onto a float rain amount.
 */
package com.telrirex.techno.apps.weather.forecast.update.widget;

import com.google.gson.annotations.SerializedName;

class Rain {
    @SerializedName("3h")
    float rain3h;
}
