/*
 * Describes the driver's next stop as public fields: address and coordinates, pickup and drop-off
 * passenger counts and points, fixed-task data, timestamps, waiting rules, arrival blocking and
 * idle-reason settings.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.Date;
import java.util.List;

public class NextStopSummary extends BaseResponse {

    public String Address;
    public String Status;

    public Date FixedTaskDepartureTimestamp;
    public boolean IsFixedTask;
    public List<Point> FixedTaskPoints;

    public boolean IsAdvancedBooking;
    public boolean IsEnabledDriverMessage;
    /**
     * NoOfPax and NoOfStopRemaining are strings here, whereas RemainingStopResponse keeps
     * NoOfStopRemaining as an int.
     */
    public String NoOfPax;
    public String NoOfStopRemaining;
    public Date LastJobETATimestamp;

    public int PickUpPax;
    public List<Point> PickUpPoints;
    public boolean PickUpHasOKUPax;

    public int DropOffPax;
    public List<Point> DropOffPoints;
    public boolean DropOffHasOKUPax;
    public int SequenceID;
    public Date AssignedTimestamp;
    public double Latitude;
    public double Longitude;
    public Date ReachedTimestamp;
    /**
     * WaitingTime is a boxed Integer, so null can mark no value, unlike the int fields, which read
     * 0.
     */
    public Integer WaitingTime;
    public List<Integer> PointIDs;
    public List<Integer> ToBeAcceptedJobRequestIDs;
    public boolean IsMandatoryWaitingTime;
    public Date JobTimestamp;
    public String NextAddress;
    public String StopImgUrl;
    public double BlockArrivalDistanceMeter;
    public boolean BlockArrivalEnabled;
    /**
     * Also boxed and nullable, unlike LoginResponse's int AskDriverIdleReasonAfterMinutes, which
     * reads 0 when absent.
     */
    public Integer AskDriverIdleReasonAfterXMinutes;
    public Date ScheduledTimestamp;
    public String TimeSlotStartTime;
    public String TimeSlotEndTime;
}
