/*
 * Immutable value holding a city's name, country code and coordinates, all fixed in the
 * constructor.
 */
package com.jalnetra.wearweather;

class City {
    private final String name;
    private final String countryCode;
    /**
     * Predefined cities are built with 0, 0 here, so coordinates may not locate the city.
     */
    private final double latitude;
    private final double longitude;

    public City(String name, String countryCode, double latitude, double longitude) {
        this.name = name;
        this.countryCode = countryCode;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
