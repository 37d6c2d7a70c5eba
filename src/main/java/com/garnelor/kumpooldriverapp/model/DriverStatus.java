/*
 * Driver status request with Manjalink, operator and device IDs from the constructor; the public
 * int Status is not set there and stays 0 until assigned.
 */
package com.garnelor.kumpooldriverapp.model;

public class DriverStatus {
    public String ManjalinkID;
    public int Status;
    public int OptID;
    public String DriverAppDeviceID;

    public DriverStatus(String manjalinkID, int optID, String deviceID) {
        this.ManjalinkID = manjalinkID;
        this.OptID = optID;
        this.DriverAppDeviceID = deviceID;
    }
}
