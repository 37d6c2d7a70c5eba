/*
 * Request carrying an operator ID and Manjalink ID, optionally with driver status, coordinates and
 * two check flags.
 */
package com.garnelor.kumpooldriverapp.model;

public class DriverAppLogCheckRequest {
    private String ManjalinkID;
    private double DriverLocationLat;
    private double DriverLocationLng;
    private boolean CheckOutOfZone;
    private boolean CheckStartShift;
    private String DriverStatus;
    /**
     * OptID is public, while every other field is private with no getter.
     */
    public int OptID;

    public DriverAppLogCheckRequest(int optID, String manjalinkID, String driverStatus, double lat, double lng, boolean checkOutOfZone, boolean checkStartShift) {
        ManjalinkID = manjalinkID;
        OptID = optID;
        DriverStatus = driverStatus;
        DriverLocationLat = lat;
        DriverLocationLng = lng;
        CheckOutOfZone = checkOutOfZone;
        CheckStartShift = checkStartShift;
    }

    /**
     * Short form leaves DriverStatus null, both coordinates 0.0 and both check flags false.
     */
    public DriverAppLogCheckRequest(int optID, String manjalinkID) {
        ManjalinkID = manjalinkID;
        OptID = optID;
    }
}
