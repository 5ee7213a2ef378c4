package com.telrirex.techno.apps.weather.forecast.update.fragments;

/**
 * Page 7 of the main screen.
 */
public class SevenFragment extends CityPageFragment {
    public SevenFragment() {
        super(6);
    }
}
