/*
 * Wraps one parsed response, either a group weather block or a name-search result depending on the
 * constructor used, and looks up a city's data in the block.
 */
package com.telrirex.techno.apps.weather.forecast.update.widget;

class WeatherWrap {

	private WeatherBlock weatherBlock;
	private WeatherLike weatherLike;

	public WeatherWrap(WeatherBlock wb) {
		weatherBlock = wb;
	}

	public WeatherWrap(WeatherLike wl) {
		weatherLike = wl;
	}

	/**
	 * Scans the block linearly and returns null when this wrap holds a search result or when no
	 * entry matches.
	 */
	public WeatherData getWeatherDataByCityId(Long cityId) {
		if (weatherBlock != null) {
			for (WeatherData weatherData : weatherBlock.weatherData) {
				if (weatherData.id == cityId) {
					return weatherData;
				}
			}
			return null;
		}
		return null;
	}

	public WeatherBlock getWeatherBlock() {
		return weatherBlock;
	}

	public WeatherLike getWeatherLike() {
		return weatherLike;
	}

}
