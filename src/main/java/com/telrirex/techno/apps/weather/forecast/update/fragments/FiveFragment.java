package com.telrirex.techno.apps.weather.forecast.update.fragments;

/**
 * Page 5 of the main screen.
 */
public class FiveFragment extends CityPageFragment {
    public FiveFragment() {
        super(4);
    }
}
