package com.telrirex.techno.apps.weather.forecast.update.fragments;

/**
 * Page 10 of the main screen.
 */
public class TenFragment extends CityPageFragment {
    public TenFragment() {
        super(9);
    }
}
