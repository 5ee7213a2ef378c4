package com.telrirex.techno.apps.weather.forecast.update.fragments;

/**
 * Page 3 of the main screen.
 */
public class ThreeFragment extends CityPageFragment {
    public ThreeFragment() {
        super(2);
    }
}
