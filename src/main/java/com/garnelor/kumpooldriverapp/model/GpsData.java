/*
 * One GPS sample for a driver: operator, driver, vehicle, position, timestamp, status, job, phone,
 * speed, in-zone flag, device, bearing and zone ID, every field private and set by the
 * constructor.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.Date;

public class GpsData {

    private int OperatorID;
    private int DriverID;
    private String VehicleID;
    private String VehicleType;
    private double Latitude;
    private double Longitude;
    private Date TimeStamp;
    private String DriverStatus;
    private int JobRequestID;
    private String Mobile;
    private long SpeedInKM;
    private boolean IsWithinZone;
    private String DriverAppDeviceID;
    /**
     * Boxed Float, so a null bearing is kept as null rather than 0.
     */
    private Float Bearing;
    private int ZoneID;

    /**
     * Argument order differs from field order: optID is twelfth, after isWithinZone, and zoneId
     * comes before bearing, so adjacent values of the same type can be swapped without a compile
     * error.
     */
    public GpsData(int driverID, String vehicleID, String vehicleType, double latitude, double longitude, Date timeStamp, String driverStatus, int jobRequestID, String phoneNo, long speed, boolean isWithinZone, int optID, String deviceID, String zoneId, Float bearing) {
        OperatorID = optID;
        DriverID = driverID;
        VehicleID = vehicleID;
        VehicleType = vehicleType;
        Latitude = latitude;
        Longitude = longitude;
        TimeStamp = timeStamp;
        DriverStatus = driverStatus;
        JobRequestID = jobRequestID;
        Mobile = phoneNo;
        SpeedInKM = speed;
        IsWithinZone = isWithinZone;
        DriverAppDeviceID = deviceID;
        Bearing = bearing;
        // A null or empty zoneId leaves ZoneID at 0; any other non-numeric value such as "A1"
        // makes parseInt throw NumberFormatException.
        if (zoneId != null && !zoneId.isEmpty()) {
            ZoneID = Integer.parseInt(zoneId);
        }
    }
}
