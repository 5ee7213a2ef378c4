package com.telrirex.techno.apps.weather.forecast.update.fragments;

/**
 * Page 4 of the main screen.
 */
public class FourFragment extends CityPageFragment {
    public FourFragment() {
        super(3);
    }
}
