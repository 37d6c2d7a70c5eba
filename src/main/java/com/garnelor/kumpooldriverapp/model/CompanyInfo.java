/*
 * Public-field company settings: contact details, branch and zone identifiers, a Zone list, and
 * per-company flags and limits.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class CompanyInfo {
    public String Address;
    public String ContactNo;
    public String LogoURL;
    public String Name;
    public String BranchId;
    public String ZoneId;
    public String KumpoolZoneId;
    public String KumpoolZoneName;
    public Boolean AccessCollection;
    public List<Zone> ZoneList;
    /**
     * Primitive int, so an absent value reads as 0, while the boxed Integer and Boolean fields
     * read as null.
     */
    public int OfflineGpsFrequencyInSeconds;
    public Integer ArrivalStopDistanceMeter;
    public Boolean AllowDriverAddVehicle;
    public Integer DepartureWaitingTimeSecond;
    public Boolean IsRideOnly;
    public Boolean NotAllowedDriverSelectVehicle;
}
