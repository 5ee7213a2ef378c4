package com.telrirex.techno.apps.weather.forecast.update.fragments;

/**
 * Page 2 of the main screen.
 */
public class TwoFragment extends CityPageFragment {
    public TwoFragment() {
        super(1);
    }
}
