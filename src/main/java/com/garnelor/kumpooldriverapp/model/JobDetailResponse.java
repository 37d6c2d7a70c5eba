/*
 * Full job detail carried with BaseResponse's return code: identifiers, status, package, pricing
 * and promo values, consumer and recipient contacts, timestamps, general, pick-up and drop-off
 * image lists, the Point list, and pick-up and drop-off locations with coordinates.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.Date;
import java.util.List;

public class JobDetailResponse extends BaseResponse {

    public int JobRequestID;
    public String OnlineRefNum;
    public String Status;
    public String StatusDesc;
    public String Description;
    public String PackageType;
    public String PackageSizeDesc;
    public int PackageSize;
    public float Rating;
    public String Comment;
    /**
     * Charge and JobPrice are doubles while DriverCommission, DeliveryFeeCollection, Markup and
     * PriceBeforeMarkup are strings, so arithmetic across them needs parsing.
     */
    public double Charge;
    public String Currency;
    public String ExternalRefNo;
    public String DeliveryTravelTime;
    public String DeliveryDistanceInKM;
    /**
     * Date fields stay null when absent, while primitive numbers and booleans default to 0 or
     * false, so a missing value cannot be told from a real zero.
     */
    public Date CompletedTimestamp;
    public String DriverCommission;
    public String DeliveryFeeCollection;
    public Date ETAPickUpTimestamp;
    public Date ETADropOffTimestamp;
    public Date DropOffTimestamp;
    public int CurrentPointID;
    public ConsumerInfo ConsumerInfo;
    public Date CreatedTimestamp;
    public String TimeSlotStartTime;
    public String TimeSlotEndTime;
    public Date ScheduledTimestamp;
    public Date AssignedTimestamp;
    public List<String> ImageList;
    public List<String> ImageListPickUp;
    public List<String> ImageListDropOff;
    public List<Point> PointList;
    public boolean DoEarlier;
    public boolean IsScheduledActivated;
    public ConsumerInfo RecipientInfo;
    public double JobPrice;
    public String VehicleType;
    public String BreakdownType;
    public String BreakdownService;
    public String Markup;
    public String MarkupType;
    public String PricingTier;
    public String DropOffLocation;
    /**
     * Coordinates are primitive doubles, so absent ones read as 0.0, which is itself a valid
     * position.
     */
    public double DropOffLocationLat;
    public double DropOffLocationLng;
    public String DropOffStartTime;
    public String DropOffEndTime;
    public String PickUpLocation;
    public double PickUpLocationLat;
    public double PickUpLocationLng;
    public String SubPaymentType;
    public String PriceBeforeMarkup;
    public String PaymentType;
    /**
     * Discount, PromoCodeValue, RewardDeduct and Surcharge default to 0.0 when absent.
     */
    public double Discount;
    public String PromoCode;
    public String PromoCodeType;
    public double PromoCodeValue;
    public double RewardDeduct;
    public double Surcharge;
    public String CancelledRemark;
    public String CompletedRemark;
    public boolean IsNoPayment;
    public boolean IsCustomPrice;

}
