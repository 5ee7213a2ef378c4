/*
 * Gson maps the JSON wind object's speed and deg values onto these fields.
 */
package com.telrirex.techno.apps.weather.forecast.update.widget;

import com.google.gson.annotations.SerializedName;

class Wind {
	@SerializedName("speed")
	float speed;

	@SerializedName("deg")
	float deg;
}
