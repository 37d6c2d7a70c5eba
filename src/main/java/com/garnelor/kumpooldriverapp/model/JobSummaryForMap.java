/*
 * Job record placed by location; LocationLat and LocationLng are boxed Doubles, so a job without
 * coordinates keeps them null rather than 0.0.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.Date;

public class JobSummaryForMap {
    public int JobRequestID;
    public String JobRequestStatus;
    public String Type;
    public Date JobTimestamp;
    public String TimeSlotStartTime;
    public String TimeSlotEndTime;
    public boolean NotAllowViewDetails;
    public Double LocationLat;
    public Double LocationLng;
}
