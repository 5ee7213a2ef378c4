package com.telrirex.techno.apps.weather.forecast.update.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * While enabled, an edit of the city text drops the city chosen in the configure activity, so
 * that Create matches the typed text again.
 */
class OnOffTextWatcher implements TextWatcher {
    private final WeatherWidgetConfigure configure;
    private boolean enabled = true;

    OnOffTextWatcher(WeatherWidgetConfigure configure) {
        this.configure = configure;
    }

    void disable() {
        enabled = false;
    }

    void enable() {
        enabled = true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (enabled) {
            configure.cityId = 0;
        }
    }
}
