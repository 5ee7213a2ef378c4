/*
 * Fetches one weather reply in the background and parses it with Gson in one of two modes. The
 * no-argument constructor selects city-search mode: the body becomes a WeatherLike and no views
 * change. The three-argument constructor keeps a context, widget manager and widget ids, parses a
 * WeatherBlock, and on the UI thread hands the result to WeatherWidgetProvider.updateViews for
 * those widgets. Any failure gives a null result, which is still passed on.
 */
package com.telrirex.techno.apps.weather.forecast.update.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Run query to OpenWeatherMap and update widget views
 */
class QueryOWM extends AsyncTask<Uri, String, WeatherWrap> {
    private boolean fetchCities = false;
    private Context context;
    private AppWidgetManager appWidgetManager;
    private int[] appWidgetIds;

    public QueryOWM() {
        fetchCities = true;
    }

    public QueryOWM(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetIds = appWidgetIds;
    }

    @Override
    protected WeatherWrap doInBackground(Uri... uris) {
        // Only the first Uri is used; a null one ends the task with a null result.
        if (uris[0] == null) {
            return null;
        }
        URL url;
        try {
            url = new URL(uris[0].toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        Log.d("QueryOWM:", url.toString());
        HttpURLConnection urlConnection;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            Log.e("QueryOWM:", e.toString());
            return null;
        }
        WeatherWrap w;
        try {
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            // Both modes wrap the parsed object in a WeatherWrap, so the task has one result type.
            if (fetchCities) {
                w = new WeatherWrap(new Gson().fromJson(new InputStreamReader(in), WeatherLike.class));
                Log.d("QueryOWM", "Like");
            } else {
                w = new WeatherWrap(new Gson().fromJson(new InputStreamReader(in), WeatherBlock.class));
            }
            in.close();
        } catch (IOException | JsonParseException e) {
            Log.e("QueryOWM:", e.toString());
            w = null;
        } finally {
            // Runs on every path after the connection opens, including a failure while reading or
            // parsing.
            urlConnection.disconnect();
        }
        return w;
    }

    @Override
    protected void onPostExecute(WeatherWrap w) {
        super.onPostExecute(w);
        // In city-search mode the context and widget fields were never set, so the update is
        // skipped.
        if (fetchCities) {
            return;
        }
        Log.d("QueryOWM:", "updateViews");
        WeatherWidgetProvider.updateViews(context, appWidgetManager, appWidgetIds, w);
    }
}
