/*
 * Holds a named stop's latitude and longitude, readable only through getters, with no setters or
 * constructor arguments.
 */
package com.garnelor.kumpooldriverapp.model;

public class Stop {
    private String Name;
    private double Lat;
    private double Lng;

    public double getLat() {
        return Lat;
    }

    public double getLng() {
        return Lng;
    }

    public String getName() {
        return Name;
    }
}
