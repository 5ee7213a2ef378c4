package com.telrirex.techno.apps.weather.forecast.update.fragments;

/**
 * Page 9 of the main screen.
 */
public class NineFragment extends CityPageFragment {
    public NineFragment() {
        super(8);
    }
}
