/*
 * Zone update request that parses the Manjalink and zone IDs from strings into ints.
 */
package com.garnelor.kumpooldriverapp.model;

public class DriverZoneUpdateRequest {
    public int ManjalinkID;
    public int OptID;
    public int DriverID;
    public int ZoneID;

    /**
     * Integer.parseInt throws NumberFormatException on null, empty or non-numeric input such as
     * "12a".
     */
    public DriverZoneUpdateRequest(int optID, int driverID, String manjalinkID, String zoneID) {
        ManjalinkID = Integer.parseInt(manjalinkID);
        OptID = optID;
        DriverID = driverID;
        ZoneID = Integer.parseInt(zoneID);
    }
}
