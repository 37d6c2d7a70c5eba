/*
 * Condensed job record with IDs, charge, vehicle type, timestamps, status, locations, customer,
 * time slot, payment, package, rating and flags.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.Date;

public class JobSummary {
    public int WaypointCount;
    public int JobRequestID;
    public String ExternalRefNo;
    public String Currency;
    public double Charge;
    public String VehicleType;
    /**
     * Date fields are null when absent, while numbers and booleans default to 0 and false.
     */
    public Date ScheduledTimestamp;
    public Date JobTimestamp;
    public Date DropOffTimestamp;
    public Date CreatedTimestamp;
    public Date CancelledTimestamp;
    public Date BroadcastedTimestamp;
    public String Status;
    public String StatusDesc;
    public String PickUpLocation;
    public String DropOffLocation;
    public String CustomerName;
    public String BreakdownType;
    public String BreakdownService;
    /**
     * Time slot and drop-off window bounds are strings, not Dates, so ordering them requires
     * parsing.
     */
    public String TimeSlotStartTime;
    public String TimeSlotEndTime;
    public boolean DoEarlier;
    public String PaymentType;
    public int PackageSize;
    public float Rating;
    public int SecondaryPackageSize;
    /**
     * These four flags are primitive, so a missing value reads as false.
     */
    public boolean NotAllowViewDetails;
    public boolean IsJobCancelled;
    public boolean IsNoPayment;
    public boolean JobHasOKUPax;
    public String Address;
    public Date CompletedTimestamp;
    public String DropOffStartTime;
    public String DropOffEndTime;
}
