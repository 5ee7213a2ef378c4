/*
 * Reports a weather call's result: parsed response, failing status with message, or thrown error.
 */
package com.brivevio.openweathermap.library.response;

import retrofit2.Call;

public interface OpenWeatherResponseCallback
{
    void onResponseSuccess(OpenWeatherResponse openWeatherResponse);

    void onResponseFail(int statusCode, String message);

    void onFailure(Call<OpenWeatherResponse> call, Throwable t);
}
