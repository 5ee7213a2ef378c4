package com.telrirex.techno.apps.weather.forecast.update.fragments;

/**
 * Page 1 of the main screen.
 */
public class OneFragment extends CityPageFragment {
    public OneFragment() {
        super(0);
    }
}
