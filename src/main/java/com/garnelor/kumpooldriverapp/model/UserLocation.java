/*
 * Holds a latitude, a longitude and the time that location was recorded.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.Date;

public class UserLocation {
    public double Latitude;
    public double Longitude;
    public Date LocationTimestamp;
}
