package com.telrirex.techno.apps.weather.forecast.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.brivevio.openweathermap.library.OpenWeatherMap;
import com.brivevio.openweathermap.library.response.OpenWeatherResponse;
import com.brivevio.openweathermap.library.response.OpenWeatherResponseCallback;
import com.natasa.progressviews.CircleSegmentBar;
import com.natasa.progressviews.utils.ProgressStartPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Shows the device's local IP, then the weather for the location found from its public IP. The
 * geolocation lookup runs first, and the weather request uses the Lat and Lng it sets.
 */
public class MainActivity extends Activity {
    private String API_KEY = "YOUR_OPENWEATHERMAP_API_KEY";
    private String TAG = "MainActivity";
    private CircleSegmentBar segmentBar;
    TextView weatherText;
    private Handler mHandler;

    protected int progress;
    String Lat;
    String Lng;
    private Runnable mTimer;
    private ProgressDialog pDialog;
    int celsius;
    String parsedString ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before any OpenWeatherMap call, including the one in requestWeather.
        OpenWeatherMap.initialize(API_KEY);
        mHandler = new Handler();
        TextView ipText=(TextView)findViewById(R.id.text1);
        weatherText=(TextView)findViewById(R.id.text2);
        TextView AddCity = (TextView)findViewById(R.id.textView);
        AddCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this,AddCity.class));
            }
        });

        ipText.setText("Your IP Address : " + getLocalIpAddress());

        initSegmentProgressBar();

        OpenWeatherMap.enableDebugLog(true);
        // Lat and Lng are set in the background and requestWeather runs only from onPostExecute, so
        // the weather request never starts before the lookup ends.
        new LoadLocation().execute();
    }

    /**
     * Requests weather for Lat and Lng. On error weatherText says so and no animation starts.
     */
    private void requestWeather(){
        OpenWeatherMap.getWeatherGeoLocation(Lat, Lng, new OpenWeatherResponseCallback() {
            @Override
            public void onResponseSuccess(OpenWeatherResponse openWeatherResponse) {
                OpenWeatherMap.printResponse(openWeatherResponse);
                BigDecimal temperature = new BigDecimal(openWeatherResponse.getMain().getTemp());
                celsius= temperature.intValue();
                // Kelvin to whole Celsius. intValue truncates before the subtraction, so 293.6 K
                // gives 293 and then 20.
                celsius =  celsius - 273;

                String weatherFinal = "Humidity : " + openWeatherResponse.getMain().getHumidity() + "\nPressure : " + openWeatherResponse.getMain().getPressure() +
                        "\nTemperature : " + celsius + "\nYour City : "+ openWeatherResponse.getName();
                weatherText.setText(weatherFinal);

                Log.i(TAG, openWeatherResponse.toString());
                // Started only here, after celsius is set, because the timer counts up to it.
                setTimer();
            }

            @Override
            public void onResponseFail(int statusCode, String message) {
                weatherText.setText("Weather not available");
            }

            @Override
            public void onFailure(Call<OpenWeatherResponse> call, Throwable t) {
                weatherText.setText("Weather not available");
            }
        });
    }

    /**
     * Returns the first non-loopback address of any interface. Returns null if there is none or if
     * listing the interfaces fails.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress();
                        Log.i(TAG, "***** IP="+ ip);
                        return ip;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(TAG, ex.toString());
        }
        return null;
    }

    /**
     * Reads the whole stream as UTF-8 and ends every line, including the last, with "\n". A null
     * stream gives "". The stream is closed even when reading throws.
     */
    public static String convertInputStreamToString(InputStream stream)
            throws IOException {
        if (stream != null) {
            StringBuilder sb = new StringBuilder();
            String line;

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } finally {
                stream.close();
            }
            return sb.toString();

        } else {
            return "";
        }
    }

    private void initSegmentProgressBar() {
        segmentBar = (CircleSegmentBar)findViewById(R.id.segment_bar1);
        segmentBar.setCircleViewPadding(2);
        segmentBar.setWidth(250);
        segmentBar.setWidthProgressBackground(25);
        segmentBar.setWidthProgressBarLine(25);
        segmentBar.setStartPositionInDegrees(ProgressStartPoint.BOTTOM);
        segmentBar.setLinearGradientProgress(true);
    }

    /**
     * Every 100 ms raises progress by one and draws it only while progress <= celsius. Values
     * above celsius are never drawn. If celsius is zero or below, nothing is drawn at all.
     */
    private void setTimer() {
        // Initialize a new Runnable object
        mTimer = new Runnable(){
            @Override
            public void run() {

                progress++;
                if(progress<=celsius){
                    // Do something or set some text for the TextView
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            segmentBar.setProgress(progress);
                            segmentBar.setText("Temperature " + progress, 60, Color.WHITE);
                        }
                    });
                }


                // Schedule the next repeat with a pause, until the activity is gone
                if (!isDestroyed()) {
                    mHandler.postDelayed(this, 100);
                }
            }
        };
        // Start the initial runnable task by posting through the handler
        mHandler.postDelayed(mTimer, 1);
    }


    /**
     * Fetches geolocation JSON for the public IP off the main thread and stores the latitude and
     * longitude in Lat and Lng.
     */
    class LoadLocation extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage("Loading Data");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the dialog stays up until the lookup finishes and the weather
            // request is started.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                URL url = new URL("http://freegeoip.net/json/");
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setAllowUserInteraction(false);
                httpConn.setInstanceFollowRedirects(true);
                httpConn.setRequestMethod("GET");
                httpConn.connect();

                InputStream is = httpConn.getInputStream();

                parsedString=convertInputStreamToString(is);


                JSONObject jsonObj = new JSONObject(parsedString);

                Log.e("No doing", "I am here");

                Log.e("Json", jsonObj.toString()); // prints the string

                // getString throws if a key is missing. The catch below then leaves Lat and Lng as
                // they were.
                Lat= jsonObj.getString("latitude");
                Lng=jsonObj.getString("longitude");


            } catch (Exception e) {

                // A failure is only logged. onPostExecute then finds Lat or Lng still null.
                Log.e("Exception", "I am here");
                e.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         */
        @Override
        protected void onPostExecute(String result) {
            // A lookup that outlives its activity, as on rotation, leaves that activity alone
            if (isDestroyed()) {
                return;
            }
            // dismiss the dialog and request the weather for the location
            pDialog.dismiss();
            // Runs on the main thread after doInBackground returns, so the Lat and Lng written
            // there are visible here.
            if (Lat == null || Lng == null) {
                weatherText.setText("Location not available");
            } else {
                requestWeather();
            }
        }

    }
}
