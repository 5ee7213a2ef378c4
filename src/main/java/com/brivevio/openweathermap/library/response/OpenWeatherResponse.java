/*
 * Gson maps the service's JSON onto these private fields by name, with dt_txt, temp_min and
 * temp_max renamed. The same class serves the current-weather reply, the forecast reply whose
 * readings are nested OpenWeatherResponse objects in list, and an error reply whose text lands in
 * message. Fields absent from a reply stay null or zero, so callers check coord, main and sys
 * before use.
 */
package com.brivevio.openweathermap.library.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One reply of the weather service: the weather of one place, or, from the forecast call, the
 * readings of its forecast in getList(). Temperatures are in Kelvin.
 */
public class OpenWeatherResponse {
    private Coord coord;
    private List<Weather> weather;
    private Main main;
    private Sys sys;
    /**
     * Zero when the reply has no dt key.
     */
    private long dt;
    @SerializedName("dt_txt")
    private String dtTxt;
    private String name;
    /**
     * Filled from the message key; OpenWeatherMap.errorMessage reads it from error replies.
     */
    private String message;
    /**
     * Each reading is decoded as a full OpenWeatherResponse; null when the reply has no list.
     */
    private List<OpenWeatherResponse> list;

    public Coord getCoord() {
        return coord;
    }

    /** The first condition of the reading, or null when it has none. */
    public Weather getWeather() {
        return weather == null || weather.isEmpty() ? null : weather.get(0);
    }

    public Main getMain() {
        return main;
    }

    public Sys getSys() {
        return sys;
    }

    /** The time of the reading, in seconds since the epoch. */
    public long getDt() {
        return dt;
    }

    public String getDtTxt() {
        return dtTxt;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public List<OpenWeatherResponse> getList() {
        return list;
    }

    @Override
    public String toString() {
        // Each part is added only when present, so a forecast reply prints its name and a count
        // such as readings=4, and a bare error reply prints name=null.
        Weather w = getWeather();
        return "OpenWeatherResponse{name=" + name
                + (main == null ? "" : ", temp=" + main.temp + ", min=" + main.tempMin + ", max=" + main.tempMax
                        + ", humidity=" + main.humidity + ", pressure=" + main.pressure)
                + (w == null ? "" : ", weather=" + w.main + " (" + w.description + ")")
                + (list == null ? "" : ", readings=" + list.size()) + "}";
    }

    public static class Coord {
        private double lat;
        private double lon;

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }
    }

    public static class Weather {
        private String main;
        private String description;

        public String getMain() {
            return main;
        }

        public String getDescription() {
            return description;
        }
    }

    public static class Main {
        /**
         * Kelvin as sent; CityPageFragment.celsius turns it into whole Celsius.
         */
        private double temp;
        @SerializedName("temp_min")
        private double tempMin;
        @SerializedName("temp_max")
        private double tempMax;
        private double pressure;
        /**
         * Shown by the city page as a percentage.
         */
        private int humidity;

        public double getTemp() {
            return temp;
        }

        public double getTempMin() {
            return tempMin;
        }

        public double getTempMax() {
            return tempMax;
        }

        public double getPressure() {
            return pressure;
        }

        public int getHumidity() {
            return humidity;
        }
    }

    public static class Sys {
        private String country;
        private long sunrise;
        private long sunset;

        public String getCountry() {
            return country;
        }

        /** Seconds since the epoch. */
        public long getSunrise() {
            return sunrise;
        }

        /** Seconds since the epoch. */
        public long getSunset() {
            return sunset;
        }
    }
}
