/*
 * Wraps three GET endpoints of the weather service in static calls that answer through
 * OpenWeatherResponseCallback. initialize stores the key and builds the Retrofit client once. Each
 * request method fetches that client through service() and hands its call to enqueue. enqueue
 * sorts the outcome into a success with the decoded body, an HTTP failure with a code and message
 * from errorMessage, or a transport failure. The debug flag is read on every request, so switching
 * it takes effect without rebuilding the client.
 */
package com.brivevio.openweathermap.library;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brivevio.openweathermap.library.response.OpenWeatherResponse;
import com.brivevio.openweathermap.library.response.OpenWeatherResponseCallback;
import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Client of the OpenWeatherMap service. initialize must come first; every reply then reaches its
 * callback on the main thread. Temperatures come in Kelvin (no units are asked for).
 */
public final class OpenWeatherMap {
    private static final String TAG = "OpenWeatherMap";
    private static final String BASE_URL = "http://api.openweathermap.org/";
    /**
     * Shared by the response converter and errorMessage, so error bodies are parsed by the same
     * rules as replies.
     */
    private static final Gson GSON = new Gson();

    /**
     * Replaced on every initialize and read as each request is built, so a later key applies to
     * later requests while the client stays the same.
     */
    private static String apiKey;
    private static volatile boolean debugLog;
    private static Service service;

    /**
     * Each method sends its arguments as query strings exactly as given, with the key under appid,
     * and decodes into OpenWeatherResponse.
     */
    interface Service {
        @GET("data/2.5/weather")
        Call<OpenWeatherResponse> weatherAt(@Query("lat") String lat, @Query("lon") String lon, @Query("appid") String key);

        @GET("data/2.5/weather")
        Call<OpenWeatherResponse> weatherIn(@Query("q") String city, @Query("appid") String key);

        @GET("data/2.5/forecast")
        Call<OpenWeatherResponse> forecastAt(@Query("lat") String lat, @Query("lon") String lon, @Query("appid") String key);
    }

    private OpenWeatherMap() {
    }

    /**
     * Synchronized with service(), so a request never sees a half-built client; a second call
     * keeps the existing client and only swaps the key.
     */
    public static synchronized void initialize(String key) {
        apiKey = key;
        if (service == null) {
            final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Log.d(TAG, message);
                }
            });
            // BODY logs request and reply lines, headers and bodies, but the interceptor below
            // uses it only while debugLog is on.
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            // The callback executor posts each callback to the main looper, so callers may touch
            // views inside their callbacks.
            service = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(new OkHttpClient.Builder()
                            .addInterceptor(chain -> debugLog ? logging.intercept(chain) : chain.proceed(chain.request()))
                            .build())
                    .addConverterFactory(GsonConverterFactory.create(GSON))
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build()
                    .create(Service.class);
        }
    }

    /** While on, every request and reply is logged. */
    public static void enableDebugLog(boolean enable) {
        debugLog = enable;
    }

    /** The current weather at a latitude and longitude. */
    public static void getWeatherGeoLocation(String lat, String lng, OpenWeatherResponseCallback callback) {
        enqueue(service().weatherAt(lat, lng, apiKey), callback);
    }

    /** The current weather of a city, by its name. */
    public static void getWeatherCity(String city, OpenWeatherResponseCallback callback) {
        enqueue(service().weatherIn(city, apiKey), callback);
    }

    /** The forecast at a latitude and longitude: its readings are in the response's getList(). */
    public static void getForecastGeoLocation(String lat, String lng, OpenWeatherResponseCallback callback) {
        enqueue(service().forecastAt(lat, lng, apiKey), callback);
    }

    public static void printResponse(OpenWeatherResponse response) {
        Log.i(TAG, String.valueOf(response));
    }

    /**
     * Throws until initialize has run; the request methods call it before reading apiKey.
     */
    private static synchronized Service service() {
        if (service == null) {
            throw new IllegalStateException("OpenWeatherMap.initialize must be called first");
        }
        return service;
    }

    /**
     * A 2xx status passes the decoded body, and any other status passes its code and errorMessage;
     * a call that gets no reply, or whose body fails to decode, goes to onFailure with its cause.
     */
    private static void enqueue(Call<OpenWeatherResponse> call, final OpenWeatherResponseCallback callback) {
        call.enqueue(new Callback<OpenWeatherResponse>() {
            @Override
            public void onResponse(Call<OpenWeatherResponse> call, Response<OpenWeatherResponse> response) {
                if (response.isSuccessful()) {
                    callback.onResponseSuccess(response.body());
                } else {
                    callback.onResponseFail(response.code(), errorMessage(response));
                }
            }

            @Override
            public void onFailure(Call<OpenWeatherResponse> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /** The message of the service's error reply, else the HTTP status text. */
    private static String errorMessage(Response<OpenWeatherResponse> response) {
        try {
            // For example, a 404 whose JSON body has a message of city not found yields that text;
            // a body that can't be read or isn't JSON throws and is logged.
            OpenWeatherResponse error = GSON.fromJson(response.errorBody().string(), OpenWeatherResponse.class);
            if (error != null && error.getMessage() != null) {
                return error.getMessage();
            }
        } catch (Exception e) {
            Log.w(TAG, "Unreadable error reply", e);
        }
        // Reached when the body parsed but had no message, or when reading it threw.
        return response.message();
    }
}
