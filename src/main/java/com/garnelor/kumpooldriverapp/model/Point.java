/*
 * Describes one point of a job as public fields: who and where; type and status, each as ID, code
 * and description; time slot; travel from the previous point; timestamps; payment; and package
 * sizes.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.Date;
import java.util.List;

public class Point {
    public String UserId;
    public int JobRequestID;
    /**
     * A separate nested position with its own timestamp, distinct from this point's Lat and Lng.
     */
    public UserLocation UserLocation;
    public int TypeID;
    public String Type;
    public String TypeDesc;
    public int StatusID;
    public String Status;
    public String StatusDesc;
    public String Remark;
    public String TimeSlotStartTime;
    public String TimeSlotEndTime;
    /**
     * PointID, JobRequestID and FeedbackID match PointBase's fields, but Point does not extend
     * PointBase.
     */
    public int PointID;
    public String Name;
    public String PhoneNumber;
    public double Lat;
    public double Lng;
    public String Address;

    public int DurationInSecFromPreviousPoint;
    /**
     * Held as an int, so the distance from the previous point carries whole kilometres only.
     */
    public int DistanceInKMFromPreviousPoint;
    public int Sequence;
    public Date Timestamp;
    public Date ReachedTimestamp;

    public Date CompletedTimestamp;
    public Date ETATimestamp;

    public String FeedbackID;
    public List<String> ImageList;
    public boolean IsNoPayment;
    public double Charge;
    public String PaymentType;
    public String Currency;
    public String CountryCode;
    public boolean HideInDriverApp;
    public boolean IsAdvancedBooking;
    public boolean IsBookingCodeEnabled;
    public int PackageSize;
    public int SecondaryPackageSize;
}
