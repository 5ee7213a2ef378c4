/*
 * Drives a home-screen weather widget: onUpdate builds one group query URL covering every placed
 * widget's saved city and hands it to QueryOWM, and updateViews fills each widget's RemoteViews
 * from a parsed WeatherWrap. Per-widget state lives in the default SharedPreferences under keys
 * such as "cityId" plus the widget id, while the "units" and "apiKey" entries are shared by all
 * widgets. onDeleted removes the per-widget keys. getDayTime turns sunrise and sunset seconds into
 * hours to choose day or night icons, and setWeatherImage swaps in a downloaded bitmap on its own.
 */
package com.telrirex.techno.apps.weather.forecast.update.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.telrirex.techno.apps.weather.forecast.update.R;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class WeatherWidgetProvider extends AppWidgetProvider {

	/**
	 * Rebuilds every listed widget from a fresh layout: first the click handlers, then, when a
	 * city is saved and its data is present, the icon, temperatures, name, description and
	 * timestamp. With a null weatherWrap or an unmatched city, the views still get their click
	 * handlers and are pushed, so the text shows the layout defaults.
	 */
	static void updateViews(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds, WeatherWrap weatherWrap) {

		String date;

		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,
				DateFormat.MEDIUM, Locale.getDefault());
		// One timestamp, formatted once with a SHORT date and MEDIUM time in the device locale, is
		// shared by all widgets in this pass.
		date = df.format(GregorianCalendar.getInstance().getTime());

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);

		for (int i = 0; i < appWidgetIds.length; i++) {
			int widgetId = appWidgetIds[i];

			RemoteViews widgetViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout);

			// Start main query on widget click
			Intent intent = new Intent(context, WeatherWidgetProvider.class);
			// Tapping the widget broadcasts an update back to this provider. Request code 0 with
			// FLAG_UPDATE_CURRENT makes all widgets share one PendingIntent, and its extras are
			// refreshed on each pass.
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			widgetViews.setOnClickPendingIntent(R.id.layout, pendingIntent);

			// Settings button intent
			intent = new Intent(context, WeatherWidgetConfigure.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
			// Using the widget id as the request code keeps each widget's settings PendingIntent
			// distinct, because intents that differ only in extras would otherwise collapse into
			// one.
			pendingIntent = PendingIntent.getActivity(context, widgetId,
					intent, 0);
			widgetViews.setOnClickPendingIntent(R.id.settingsButton,
					pendingIntent);

			// 0 means no city is configured for this widget, and it gates the data lookup below.
			Long cityId = pref.getLong("cityId" + widgetId, 0);

			// units holds the id of the button chosen in settings. -1 (nothing saved) and any
			// value other than imperial or kelvin keep °C. The label has to match the units
			// parameter that getCurrentWeatherURL sends.
			int units = pref.getInt("units", -1);
			String Unit = "°C";

			if (units == R.id.imperialButton) {
				Unit = "°F";
			} else if (units == R.id.kelvinButton) {
				Unit = "°K";
			}

			if (cityId != 0 && weatherWrap != null) {
				WeatherData weatherData = weatherWrap
						.getWeatherDataByCityId(cityId);

				if (weatherData != null) {
					Log.e("Widget", weatherData.weather[0].main);
					// Any exception while choosing the icon is only printed. The icon then keeps
					// the layout's default, and the text fields below are still set.
					try {
						Log.e("Widget", weatherData.weather[0].main);
						// Clouds, Clear and Smoke have separate day and night icons chosen by
						// getDayTime. The other conditions use one icon each, and any unlisted
						// condition falls back to the fog icon.
						if (weatherData.weather[0].main.equals("Clouds")) {
							int SunRise = new BigDecimal(
									weatherData.sys.sunrise).intValue();
							int SunSet = new BigDecimal(weatherData.sys.sunset)
									.intValue();
							boolean IsDay = getDayTime(SunRise, SunSet);
							if (IsDay) {
								widgetViews.setImageViewResource(
										R.id.weatherIcon,
										R.drawable.widget_cloud);
							} else {
								widgetViews.setImageViewResource(
										R.id.weatherIcon,
										R.drawable.cloud_night);
							}

						} else if (weatherData.weather[0].main.equals("Clear")) {
							int SunRise = new BigDecimal(
									weatherData.sys.sunrise).intValue();
							int SunSet = new BigDecimal(weatherData.sys.sunset)
									.intValue();
							boolean IsDay = getDayTime(SunRise, SunSet);

							if (IsDay) {
								widgetViews.setImageViewResource(
										R.id.weatherIcon,
										R.drawable.widget_clear_day);
							} else {
								widgetViews.setImageViewResource(
										R.id.weatherIcon,
										R.drawable.widget_clear_night);
							}

						}

						else if (weatherData.weather[0].main.equals("Mist")) {
							widgetViews.setImageViewResource(R.id.weatherIcon,
									R.drawable.widget_fog);
						} else if (weatherData.weather[0].main.equals("Snow")) {
							widgetViews.setImageViewResource(R.id.weatherIcon,
									R.drawable.snow);
						} else if (weatherData.weather[0].main.equals("Rain")) {
							widgetViews.setImageViewResource(R.id.weatherIcon,
									R.drawable.widget_rain);
						} else if (weatherData.weather[0].main.equals("Haze")) {
							widgetViews.setImageViewResource(R.id.weatherIcon,
									R.drawable.widget_fog);
						} else if (weatherData.weather[0].main.equals("Smoke")) {
							int SunRise = new BigDecimal(
									weatherData.sys.sunrise).intValue();
							int SunSet = new BigDecimal(weatherData.sys.sunset)
									.intValue();
							boolean IsDay = getDayTime(SunRise, SunSet);
							if (IsDay) {
								widgetViews.setImageViewResource(
										R.id.weatherIcon, R.drawable.smoke_day);
							} else {
								widgetViews.setImageViewResource(
										R.id.weatherIcon,
										R.drawable.smoke_night);
							}
						} else if (weatherData.weather[0].main.equals("Thunderstorm")) {
							widgetViews.setImageViewResource(R.id.weatherIcon,
									R.drawable.thunderstorm);

						} else if (weatherData.weather[0].main
								.equals("Extreme")) {
							widgetViews.setImageViewResource(R.id.weatherIcon,
									R.drawable.thunderstorm);
						} else if (weatherData.weather[0].main
								.equals("Drizzle")) {
							widgetViews.setImageViewResource(R.id.weatherIcon,
									R.drawable.widget_rain);
						} else if (weatherData.weather[0].main.equals("Fog")) {
							widgetViews.setImageViewResource(R.id.weatherIcon,
									R.drawable.widget_fog);
						} else {
							widgetViews.setImageViewResource(R.id.weatherIcon,
									R.drawable.widget_fog);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					// Temperatures are rounded to whole numbers, so 21.6 in metric becomes "22°C".
					widgetViews
							.setTextViewText(
									R.id.temp1,
									new StringBuilder()
											.append(Long.toString(Math
													.round(weatherData.main.temp)))
											.append(Unit).toString());
					widgetViews
							.setTextViewText(
									R.id.temp_min1,
									new StringBuilder()
											.append(Long.toString(Math
													.round(weatherData.main.tempMin)))
											.append(Unit).toString());
					widgetViews
							.setTextViewText(
									R.id.temp_max1,
									new StringBuilder()
											.append(Long.toString(Math
													.round(weatherData.main.tempMax)))
											.append(Unit).toString());
					widgetViews.setTextViewText(R.id.location1,
							weatherData.name);
					widgetViews.setTextViewText(R.id.condition,
							weatherData.weather[0].description);
					widgetViews.setTextViewText(R.id.time_date, date);
				}
			}

			// Replaces the widget's whole view, including the click handlers set above.
			appWidgetManager.updateAppWidget(widgetId, widgetViews);
		}

	}

	/**
	 * Uses partiallyUpdateAppWidget so only the icon bitmap changes, and the temperatures and
	 * click handlers already shown are kept.
	 */
	static void setWeatherImage(Context context,
			AppWidgetManager appWidgetManager, int widgetId, Bitmap bm) {

		RemoteViews widgetViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_layout);
		widgetViews.setImageViewBitmap(R.id.weatherIcon, bm);
		appWidgetManager.partiallyUpdateAppWidget(widgetId, widgetViews);
	}

	/**
	 * Builds one group request for all given widgets. It returns null when no API key is saved or
	 * when none of the widgets has a city. For example, widgets whose cities are 101, 0 and 202
	 * produce the id parameter "101,202".
	 */
	static Uri getCurrentWeatherURL(Context context, int[] appWidgetIds) {
		Uri uri = null;

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		String ids = "";
		Uri.Builder builder = new Uri.Builder();
		String apiKey = pref.getString("apiKey", null);
		if (apiKey != null) { // if no API key, there is no point in querying

			builder.scheme("http").authority("api.openweathermap.org")
					.appendPath("data").appendPath("2.5")
					.appendPath("group").appendQueryParameter("APPID", apiKey);

			int units = pref.getInt("units", -1);

			// Kelvin sends no units parameter. No choice asks for metric, as updateViews labels it °C.
			if (units == R.id.imperialButton) {
				builder.appendQueryParameter("units", "imperial");
			} else if (units != R.id.kelvinButton) {
				builder.appendQueryParameter("units", "metric");
			}

			// Widgets without a city (0) are skipped, and a comma is added only before the second
			// and later ids.
			for (int i = 0; i < appWidgetIds.length; i++) {
				Long cityId = pref.getLong("cityId" + appWidgetIds[i], 0);
				if (cityId != 0) {
					if (!ids.equals("")) {
						ids += ","; // comma as separator
					}
					ids += Long.toString(cityId);
				}
			}
			if (!ids.equals("")) { // if no cities, there is no point in
									// querying
				builder.appendQueryParameter("id", ids);
				uri = builder.build();
			}
		}
		return uri;
	}

	/**
	 * Builds a name search with type=like for cityName, and returns null when no key is available.
	 */
	static Uri getCitiesURL(Context context, int appWidgetId, String cityName) {

		Uri uri = null;
		String apiKey = "YOUR_OPENWEATHERMAP_API_KEY";
		// When the built-in key is blank, the widget's own key ("apiKey" plus its id) is tried
		// first, then the shared "apiKey".
		if (apiKey.equals("")) {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);
			apiKey = pref.getString("apiKey" + appWidgetId,
					pref.getString("apiKey", null));
		}
		if (apiKey != null) { // if no API key, there is no point in querying
			Uri.Builder builder = new Uri.Builder();

			builder.scheme("http").authority("api.openweathermap.org")
					.appendPath("data").appendPath("2.5")
					.appendPath("find").appendQueryParameter("q", cityName)
					.appendQueryParameter("type", "like")
					.appendQueryParameter("APPID", apiKey);

			uri = builder.build();
		}

		return uri;
	}

	/**
	 * Ignores the passed ids and refreshes every widget of this provider, so one request covers
	 * all cities. queryURL is null when no key or city is set, and it is passed on as it is.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		ComponentName thisWidget = new ComponentName(context,
				WeatherWidgetProvider.class);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget); 
		
		Uri queryURL = getCurrentWeatherURL(context, allWidgetIds);
		new QueryOWM(context, appWidgetManager, allWidgetIds)
				.execute(queryURL);
	}

	/**
	 * Drops the removed widgets' city keys so their settings do not remain in preferences. commit
	 * writes synchronously before the super call.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		for (int widgetId : appWidgetIds) {
			edit.remove("city" + widgetId);
			edit.remove("cityId" + widgetId);
		}
		edit.commit();
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * Formats epoch seconds, converted to milliseconds, as 12-hour time with minutes and an AM/PM
	 * marker in the device time zone.
	 */
	public static String getDate(long seconds) {
		String date = android.text.format.DateFormat.format("hh:mm:aa",
				seconds * 1000).toString();
		return date;
	}

	/**
	 * Minutes are dropped, so only the hour and the marker are returned.
	 */
	public static String getHourAmPm(long seconds) {
		// Produces e.g. "06:PM" in any language; getDayTime splits this on the colon.
		String date = new SimpleDateFormat("hh:aa", Locale.US).format(
				new Date(seconds * 1000));
		return date;
	}

	/**
	 * Returns true when the current local hour lies from the sunrise hour up to, but not
	 * including, the sunset hour. A PM marker adds 12 to the 12-hour value: "06:AM" and "07:PM"
	 * give 6 and 19, so hour 14 is day and hour 19 or later is night. Only whole hours are
	 * compared.
	 */
	private static boolean getDayTime(long SunRise, long SunSet) {

		String SunRiseString = WeatherWidgetProvider.getHourAmPm(SunRise);
		String SunSetString = WeatherWidgetProvider.getHourAmPm(SunSet);
		String StringHours, AmorPmString;
		int SunriseHours, SunsetHours;

		Calendar c = Calendar.getInstance();

		int hourOfDay;

		hourOfDay = c.get(Calendar.HOUR_OF_DAY); // Today time in military

		String[] SunRiseTime = SunRiseString.split(":");
		StringHours = SunRiseTime[0];
		AmorPmString = SunRiseTime[1];

		SunriseHours = new BigDecimal(StringHours).intValue();

		if (AmorPmString.equals("PM")) {
			SunriseHours = SunriseHours + 12;
		}

		String[] SunSetTime = SunSetString.split(":");
		StringHours = SunSetTime[0];
		AmorPmString = SunSetTime[1];

		SunsetHours = new BigDecimal(StringHours).intValue();

		if (AmorPmString.equals("PM")) {
			SunsetHours = SunsetHours + 12;
		}

		Log.e("Hour of day", String.valueOf(hourOfDay));

		// The end bound is exclusive, so the sunset hour itself already counts as night.
		if (hourOfDay >= SunriseHours && hourOfDay < SunsetHours) {

			return true;

		} else {
			return false;
		}
	}

}
