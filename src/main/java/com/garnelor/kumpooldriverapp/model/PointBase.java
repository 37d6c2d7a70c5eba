/*
 * Holds only a point's ID, its job request ID and its feedback ID; RemainingStop.Points uses this
 * type.
 */
package com.garnelor.kumpooldriverapp.model;

public class PointBase {
    public int PointID;
    public int JobRequestID;
    public String FeedbackID;

}
