/*
 * Lets the user set up one widget: pick a city from a search dropdown and a unit system, then
 * saves those choices and starts a first weather query for that widget id. onCreate restores saved
 * choices and wires the views; the create button resolves a city id from the dropdown pick or by
 * nearest spelling. Saving runs right away, or after the interstitial ad closes when it had
 * loaded, through a second copy of the same steps. Both paths return RESULT_OK with the widget id
 * and open the main tabs screen.
 */
package com.telrirex.techno.apps.weather.forecast.update.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.telrirex.techno.apps.weather.forecast.update.R;
import com.telrirex.techno.apps.weather.forecast.update.ScrollableTabsActivity;

/**
 * Configure Weather
 */
public class WeatherWidgetConfigure extends AppCompatActivity {
    /**
     * Shown between pressing create and saving; its onAdClosed listener runs the save steps when
     * it loaded in time.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Zero means no city chosen yet; set by a dropdown pick or restored from preferences,
     * otherwise resolved by fuzzy match on click.
     */
    protected long cityId = 0;
    private AutoCompleteTextView cityView;
    private RadioGroup unitRadioGroup;
    private int mAppWidgetId = 0;
    private CityAutoCompleteAdapter cityAutoCompleteAdapter;
    private OnOffTextWatcher textWatcher;


    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            // The watcher is turned off before the setText below and turned back on only when no
            // city is found, so it stays off on every other path.
            textWatcher.disable();
            // Text typed but never picked from the dropdown: take the adapter city whose name has
            // the smallest edit distance. E.g. typed "Lodon" scores 1 against "London" and 2
            // against "Lyon", so London wins.
            if (cityId == 0) {
                String typed = cityView.getText().toString();
                City bestMatch = null;
                int shortestDistance = Integer.MAX_VALUE;
                for (City city : cityAutoCompleteAdapter.getCities()) {
                    int distance = getLevenshteinDistance(typed, city.getName());
                    // Strict less-than keeps the first city in list order when two distances tie.
                    if (distance < shortestDistance) {
                        shortestDistance = distance;
                        bestMatch = city;
                    }
                }
                // Null only when the adapter holds no cities, since any real distance beats
                // Integer.MAX_VALUE.
                if (bestMatch == null) {
                    new CityNotFoundDialogFragment().show(getFragmentManager(), "cityNotFound");
                    textWatcher.enable();
                    return;
                }
                cityId = bestMatch.getId();
                cityView.setText(bestMatch.getName());
            }

            // If the ad is loaded the save is deferred to onAdClosed; otherwise it runs now.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();

            } else {
                try {
                    final Context context = WeatherWidgetConfigure.this;
                    // When the button is clicked, store the string locally
                    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    prefs.putString("apiKey", "YOUR_OWM_API_KEY");
                    // City id and name are stored per widget id, while units and the key are
                    // shared by all widgets.
                    prefs.putLong("cityId" + mAppWidgetId, cityId);
                    prefs.putString("city" + mAppWidgetId, cityView.getText().toString());
                    // Units are stored as the checked radio button's view id and restored with
                    // check() in onCreate.
                    prefs.putInt("units", unitRadioGroup.getCheckedRadioButtonId());
                    // commit writes synchronously, so the values are stored before the weather
                    // query below starts.
                    prefs.commit();

                    // It is the responsibility of the configuration activity to update the app widget
                    int[] Ids = {mAppWidgetId};
                    AppWidgetManager instance = AppWidgetManager.getInstance(context);
                    // The widget is filled once here; the query's onPostExecute updates the views
                    // for just this id.
                    new QueryOWM(WeatherWidgetConfigure.this, instance, Ids).execute(WeatherWidgetProvider.getCurrentWeatherURL(context, Ids));

                    // Make sure we pass back the original appWidgetId
                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    setResult(RESULT_OK, resultValue);

                    startActivity(new Intent(WeatherWidgetConfigure.this, ScrollableTabsActivity.class));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Calculates the Levenshtein distance between two strings.
     * This distance is defined by the minimum number of insertions, deletions, or substitutions
     * required to transform one string (s) into another (t).
     *
     * @param s the first string to compare, must not be {@code null}.
     * @param t the second string to compare, must not be {@code null}.
     * @return result distance
     * @throws IllegalArgumentException if either String is {@code null}.
     */
    private static int getLevenshteinDistance(final CharSequence s, final CharSequence t) {
        if (s == null || t == null) {
            throw new IllegalArgumentException("Strings must not be null");
        }
        int n = s.length();
        int m = t.length();

        // An empty side costs one insertion per character of the other, e.g. "" against "Rome"
        // gives 4.
        if (n == 0) {
            return m;
        } else if (m == 0) {
            return n;
        }

        CharSequence s2 = s;
        CharSequence t2 = t;

        // Swapping makes s2 the shorter string so each row holds only min(length)+1 ints; the
        // distance is symmetric, so the result is unchanged.
        if (n > m) {
            final CharSequence tmp = s2;
            s2 = t2;
            t2 = tmp;
            n = m;
            m = t2.length();
        }

        // p holds the costs for the previous character of t2 and d those for the current one; p
        // starts as 0..n, the cost of deleting each prefix of s2.
        int[] p = new int[n + 1];
        int[] d = new int[n + 1];

        int i;
        int j;

        char t_j;
        int cost;

        for (i = 0; i <= n; i++) {
            p[i] = i;
        }

        for (j = 1; j <= m; j++) {
            t_j = t2.charAt(j - 1);
            d[0] = j;

            for (i = 1; i <= n; i++) {
                cost = s2.charAt(i - 1) == t_j ? 0 : 1;
                // Minimum of insertion (d[i-1]+1), deletion (p[i]+1) and match or substitution
                // (p[i-1]+cost). For "cat" against "cut" only the 'a'/'u' cell costs 1, giving a
                // distance of 1.
                d[i] = Math.min(Math.min(d[i - 1] + 1, p[i] + 1), p[i - 1] + cost);
            }

            // int arrays swap
            final int[] tmp = p;
            p = d;
            d = tmp;
        }
        // After the final swap p holds the last filled row, so p[n] is the full distance.
        return p[n];
    }

    @Override
    public void onBackPressed() {
        // Back opens the tabs screen without setting RESULT_OK, so the result stays as last set.
        startActivity(new Intent(this, ScrollableTabsActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);


        setContentView(R.layout.configure);
        findViewById(R.id.createButton).setOnClickListener(mOnClickListener);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            // If extras are null the field keeps its initial 0, which equals INVALID_APPWIDGET_ID,
            // so the check below catches that too.
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // If they gave us an intent without the widget Ids, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        // A failure to load the banner ad is caught and ignored, so setup goes on without it.
        try {
            NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {

        }

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.Inter));
        // Repeats the click handler's save, query and result steps once the user closes the ad;
        // cityId was already resolved before show().
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                try {
                    final Context context = WeatherWidgetConfigure.this;
                    // Store the configuration locally
                    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    prefs.putString("apiKey", "YOUR_OWM_API_KEY");
                    prefs.putLong("cityId" + mAppWidgetId, cityId);
                    prefs.putString("city" + mAppWidgetId, cityView.getText().toString());
                    prefs.putInt("units", unitRadioGroup.getCheckedRadioButtonId());
                    prefs.commit();

                    // It is the responsibility of the configuration activity to update the app widget
                    int[] Ids = {mAppWidgetId};
                    AppWidgetManager instance = AppWidgetManager.getInstance(context);
                    new QueryOWM(WeatherWidgetConfigure.this, instance, Ids).execute(WeatherWidgetProvider.getCurrentWeatherURL(context, Ids));

                    // Make sure we pass back the original appWidgetId
                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    setResult(RESULT_OK, resultValue);

                    startActivity(new Intent(WeatherWidgetConfigure.this, ScrollableTabsActivity.class));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Loaded only here, so the ad is ready on click only if this load has finished by then.
        requestNewInterstitial();

        cityView = (DelayedAutoCompleteTextView) findViewById(R.id.autoCompleteCity);
        unitRadioGroup = (RadioGroup) findViewById(R.id.units_radio_group);

        // find existing configuration

        String city = pref.getString("city" + mAppWidgetId, "");
        // A restored id lets a re-configured widget keep its city and skip the fuzzy match on
        // click.
        cityId = pref.getLong("cityId" + mAppWidgetId, 0);
        int units = pref.getInt("units", R.id.metricButton);
        cityView.setText(city);
        unitRadioGroup.check(units);
        ((EditText) findViewById(R.id.apikey)).setText(pref.getString("apiKey" + mAppWidgetId, pref.getString("apiKey", "")));

        // The adapter also supplies the candidates for the fuzzy match in the click handler.
        cityAutoCompleteAdapter = new CityAutoCompleteAdapter(this, android.R.layout.simple_dropdown_item_1line, mAppWidgetId);
        cityView.setAdapter(cityAutoCompleteAdapter);
        cityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                City city = (City) adapterView.getItemAtPosition(position);
                cityView.setText(city.getName());
                // Setting cityId here makes the click handler skip its fuzzy match.
                cityId = city.getId();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
        // Attached after the restored text was set above, so that initial setText is not seen by
        // the watcher.
        textWatcher = new OnOffTextWatcher(this);
        cityView.addTextChangedListener(textWatcher);
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
