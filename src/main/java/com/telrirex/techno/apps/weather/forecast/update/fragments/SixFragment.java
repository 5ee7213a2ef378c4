package com.telrirex.techno.apps.weather.forecast.update.fragments;

/**
 * Page 6 of the main screen.
 */
public class SixFragment extends CityPageFragment {
    public SixFragment() {
        super(5);
    }
}
