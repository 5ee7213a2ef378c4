package com.telrirex.techno.apps.weather.forecast.update.fragments;

/**
 * Page 8 of the main screen.
 */
public class EightFragment extends CityPageFragment {
    public EightFragment() {
        super(7);
    }
}
