/*
 * Immutable city entry holding an id, a display name and a city name. Only cityName has a getter,
 * and toString returns the display name.
 */
package com.example.gmapplication.data.model;

public class City {
    private final int id;
    private final String name;
    private final String cityName;

    public City(int id, String name, String cityName) {
        this.id = id;
        this.name = name;
        this.cityName = cityName;
    }

    public String getCityName() {
        return cityName;
    }

    // Shown and filtered on by the city list's ArrayAdapter
    @Override
    public String toString() {
        return name;
    }
}
