/*
 * Issue report snapshot of the driver, branch, zone, phone, app version, current state, passenger
 * counts, job IDs and status, issue text, location and report time; every field is private and set
 * once by the constructor.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.Date;

public class DriverReportIssueRequest {
    private Date ReportDate;
    private String DriverId;
    private String DriverName;
    private String BranchName;
    private String ZoneId;
    private String ZoneName;
    private String PhoneNumber;
    private String AppVersion;
    private String CurrentState;
    private String NoOfPax;
    /**
     * Passenger counts and job ID lists are strings, so callers must format them before building
     * the request.
     */
    private String PickUpPax;
    private String DropOffPax;
    private String PickupJobIds;
    private String DropoffJobIds;
    private String JobStatus;
    private String Issue;
    private double Latitude;
    private double Longtitude;

    /**
     * Takes 18 arguments, 15 of them adjacent Strings, so swapping two compiles silently; the Date
     * comes last even though ReportDate is the first field.
     */
    public DriverReportIssueRequest(String driverId, String driverName, String branchName, String zoneId, String zoneName, String phoneNumber, String appVersion, String currentState, String noOfPax, String pickUpPax, String dropOffPax, String pickupJobIds, String dropoffJobIds, String jobStatus, String issue, double latitude, double longtitude, Date reportDate) {
        DriverId = driverId;
        DriverName = driverName;
        BranchName = branchName;
        ZoneId = zoneId;
        ZoneName = zoneName;
        PhoneNumber = phoneNumber;
        AppVersion = appVersion;
        CurrentState = currentState;
        NoOfPax = noOfPax;
        PickUpPax = pickUpPax;
        DropOffPax = dropOffPax;
        PickupJobIds = pickupJobIds;
        DropoffJobIds = dropoffJobIds;
        JobStatus = jobStatus;
        Issue = issue;
        Latitude = latitude;
        Longtitude = longtitude;
        // Stores the Date reference passed in, so later changes to that object show here.
        ReportDate = reportDate;
    }
}
