/*
 * Request carrying a Manjalink ID with the current position and the next stop's coordinates, each
 * set once by the constructor.
 */
package com.garnelor.kumpooldriverapp.model;

public class DriverArriveMessagesRequest {
    private int ManjalinkID;
    private double CurrentLatitude;
    private double CurrentLongitude;
    private double NextStopLatitude;
    private double NextStopLongitude;

    /**
     * Latitude and longitude pairs are stored as given; nothing checks their range.
     */
    public DriverArriveMessagesRequest(int manjalinkID, double currentLatitude, double currentLongitude, double nextStopLatitude, double nextStopLongitude) {
        ManjalinkID = manjalinkID;
        CurrentLatitude = currentLatitude;
        CurrentLongitude = currentLongitude;
        NextStopLatitude = nextStopLatitude;
        NextStopLongitude = nextStopLongitude;
    }

}
