package com.telrirex.techno.apps.weather.forecast.update.widget;

/**
 * A city offered by the autocomplete: its name, its country code and the weather service's id.
 */
class City {
    private final String name;
    private final String country;
    private final long id;

    City(String name, String country, long id) {
        this.name = name;
        this.country = country;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public long getId() {
        return id;
    }

    /** The text the autocomplete field takes when this city is picked. */
    @Override
    public String toString() {
        return name;
    }
}
