package com.telrirex.techno.apps.weather.forecast.update.widget;

/**
 * Gson target for one city's entry in the find reply, which has the shape of a group entry.
 */
class WeatherLikeData extends WeatherData {
}
