/*
 * Downloads an icon image off the main thread and hands it to one widget. doInBackground opens the
 * URI over HttpURLConnection and decodes the stream into a Bitmap. It returns null for a null URI,
 * a malformed URL or an I/O failure. onPostExecute then passes the result, null included, to
 * WeatherWidgetProvider.setWeatherImage for the widget id given at construction.
 */
package com.telrirex.techno.apps.weather.forecast.update.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class fetchWeatherImage extends AsyncTask<Uri, String, Bitmap> {

	private final Context context;
	private final AppWidgetManager appWidgetManager;
	private final int appWidgetId;

	public fetchWeatherImage(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
		super();
		this.context = context;
		this.appWidgetManager = appWidgetManager;
		this.appWidgetId = appWidgetId;
	}

	@Override
	protected Bitmap doInBackground(Uri... uri) {
		// Only the first URI is used.
		if (uri[0] == null)
			return null;

		URL url = null;
		try {
			url = new URL(uri[0].toString());
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		Log.d("QueryOWM:", url.toString());
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			Log.e("QueryOWM:", e.toString());
			return null;
		}
		try {
			InputStream in = new BufferedInputStream(
					urlConnection.getInputStream());
			Bitmap bm = BitmapFactory.decodeStream(in);
			in.close();
			return bm;
		} catch (IOException e) {
			Log.e("QueryOWM:", e.toString());
		} finally {
			// The connection is released whether decoding succeeds or throws.
			urlConnection.disconnect();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap bm) {
		super.onPostExecute(bm);
		WeatherWidgetProvider.setWeatherImage(context,
				appWidgetManager, appWidgetId, bm);
	}

}
