/*
 * Public-field driver profile holding identity, contact, licence, vehicle and bank details; every
 * value except IsOkuVehicle is a string.
 */
package com.garnelor.kumpooldriverapp.model;

public class DriverProfile {

    public String DriverID;
    public String DriverName;
    public String DriverPhoneNo;
    public String DriverEmail;
    public String DriverMyKadNo;
    public String DriverCountryCode;
    public String DriverImage;
    public String DriverLicenseClass;
    public String DriverVocationalType;
    /**
     * Expiry dates are kept as unparsed strings, so comparing them needs parsing first.
     */
    public String DriverPsvExpiryDate;
    public String DriverVehicleRegNo;
    public String DriverVehicleInsuranceExpiryDate;
    public String DriverVehicleRoadtaxExpiryDate;
    public String DriverBankAccount;
    public Boolean IsOkuVehicle;

}
