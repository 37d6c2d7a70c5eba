/*
 * Status change for one job point with location, creator, reason, GPS time and options.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.Date;

public class JobStatusRequest {
    public int JobRequestID;
    public int PointID;
    public String Status;
    public double Latitude;
    public double Longitude;
    public int CreatedBy;
    public String Reason;
    public Date GPSTimestamp;
    public boolean OverwriteByDriver;
    /**
     * Distance and ProceedFirstStopChange are boxed, so they can be null, unlike
     * OverwriteByDriver, which defaults to false.
     */
    public Float Distance;
    public Boolean ProceedFirstStopChange;
    public String OnboardPaymentIssueReason;
}
