/*
 * Carries the login result: driver identity, default vehicle, vehicle and stop lists, zone
 * polygons, company data, feedback email text and feature flags with their numeric thresholds.
 * Some values are public fields and the rest are private with getters. Branch, zone ID and zone
 * list are not stored here but read through the Company object. The boxed flags fall back to false
 * in their getters, while primitive fields read false or 0 when never set.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class LoginResponse extends BaseResponse {
    public String DriverAPPGuideURL;
    /**
     * These two are boxed Boolean, so they can hold null. Their getters read a missing flag as
     * false.
     */
    public Boolean AllowDriverChangeFirstStop;
    public Boolean AllowDriverOverwritePickUpDropOff;
    public String DriverStatus;
    /**
     * Company must be non-null before getBranchID, getZoneID or getZoneList is called, since each
     * dereferences it directly and would throw NullPointerException on null.
     */
    public CompanyInfo Company;
    public String FeedbackEmailAddress;
    public String FeedbackEmailSubject;
    public String FeedbackEmailBody;
    public String CrossBorderTaxiSupportPhone;

    /**
     * getInfo returns this stored object itself, so a change made through it, such as
     * MemberInfo.setProfilePicture, is seen by every holder of this response.
     */
    private MemberInfo Info;
    private String DefaultVehicleID;
    private boolean DefaultVehicleIsOkuType;
    private int DriverID;
    private boolean DriverAppDisabledMockLocation;
    private boolean ViewCustomerInfo;
    private boolean DriverOnlineWithinZoneNearestStop;
    /**
     * Works with DriverOnlineWithinZoneNearestStop; as a primitive int it reads 0 when absent,
     * never null.
     */
    private int DriverOnlineWithinZoneNearestStopDistanceInMeter;
    private boolean DriverOutOfZoneNotificationEnabled;
    private boolean DriverStartShiftNotificationEnabled;
    private boolean CommissionActivated;
    private List<Vehicle> VehicleList;
    private List<Stop> StopList;
    private List<String> ZonePolygonList;
    private String PrivacyPolicyURL;
    private String EmoneyTransactionURL;
    private boolean AskDriverIdleReasonEnabled;
    /**
     * Works with AskDriverIdleReasonEnabled; like the other int fields, a missing value reads as 0
     * rather than null.
     */
    private int AskDriverIdleReasonAfterMinutes;


    public boolean getAllowDriverChangeFirstStop() {
        return Boolean.TRUE.equals(AllowDriverChangeFirstStop);
    }
    public boolean getAllowDriverOverwritePickUpDropOff() {
        return Boolean.TRUE.equals(AllowDriverOverwritePickUpDropOff);
    }
    public int getAskDriverIdleReasonAfterMinutes() {
        return AskDriverIdleReasonAfterMinutes;
    }

    public boolean getAskDriverIdleReasonEnabled() {
        return AskDriverIdleReasonEnabled;
    }
    /**
     * Reads straight from Company, so it depends on the Company precondition above.
     */
    public String getBranchID() {
        return Company.BranchId;
    }
    public String getCrossBorderTaxiSupportPhone(){return CrossBorderTaxiSupportPhone;}
    public String getDefaultVehicleID() {
        return DefaultVehicleID;
    }

    public boolean getDefaultVehicleIsOkuType() {
        return DefaultVehicleIsOkuType;
    }

    public String getDriverAPPGuideURL() {
        return DriverAPPGuideURL;
    }

    public boolean getDriverAppDisabledMockLocation() {
        return DriverAppDisabledMockLocation;
    }

    public int getDriverID() {
        return DriverID;
    }

    public boolean getDriverOnlineWithinZoneNearestStop() {
        return DriverOnlineWithinZoneNearestStop;
    }

    public int getDriverOnlineWithinZoneNearestStopDistanceInMeter() {
        return DriverOnlineWithinZoneNearestStopDistanceInMeter;
    }

    public boolean getDriverOutOfZoneNotificationEnabled() {
        return DriverOutOfZoneNotificationEnabled;
    }

    public boolean getDriverStartShiftNotificationEnabled() {
        return DriverStartShiftNotificationEnabled;
    }

    public String getEmoneyTransactionURL() {
        return EmoneyTransactionURL;
    }

    public String getFeedbackEmailAddress() {
        return FeedbackEmailAddress;
    }

    public String getFeedbackEmailBody() {
        return FeedbackEmailBody;
    }

    public String getFeedbackEmailSubject() {
        return FeedbackEmailSubject;
    }

    public MemberInfo getInfo() {
        return Info;
    }

    public String getPrivacyPolicyURL() {
        return PrivacyPolicyURL;
    }

    /**
     * The list getters return the stored list itself, not a copy, and give null if the list was
     * never set.
     */
    public List<Stop> getStopList() {
        return StopList;
    }

    public List<Vehicle> getVehicleList() {
        return VehicleList;
    }

    public String getZoneID() {
        return Company.ZoneId;
    }

    /**
     * Returns Company's own list, so it carries the same non-null Company requirement as
     * getBranchID.
     */
    public List<Zone> getZoneList(){
        return Company.ZoneList;
    }

    public List<String> getZonePolygonList() {
        return ZonePolygonList;
    }

    public boolean isCommissionActivated() {
        return CommissionActivated;
    }

    public boolean isViewCustomerInfo() {
        return ViewCustomerInfo;
    }

}
