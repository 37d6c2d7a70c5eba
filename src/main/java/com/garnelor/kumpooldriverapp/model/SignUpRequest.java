/*
 * Gathers a driver sign-up: personal and contact details, identity and licence documents, bank
 * account, vehicle and insurance data, and their image lists. The full constructor copies its 34
 * arguments into private fields in one fixed order, and getters read them back. There are no
 * setters, so an object made with the no-argument constructor keeps every field null. Dates,
 * years, demerit points and accidents are plain strings, so this class applies no format or range
 * checks to them.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class SignUpRequest {
    /**
     * Leaves every field null, including TNCType, which is a boxed Integer and so stays null here
     * rather than 0.
     */
    public SignUpRequest() {
    }

    /**
     * Arguments are positional and mostly strings, so swapping two neighbours, say vehicleBrand
     * and vehicleModel, still compiles but stores each value in the other's field; callers must
     * follow this order exactly.
     */
    public SignUpRequest(
            String fullName, String mobile, String email, String vehicleTypes, String region, String icNumber,
            List<String> icImageList, List<String> drivingLicenseImageList, String bankCode, String bankAccountNumber,
            List<String> bankStatementImageList, String vehicleID, String vehicleBrand, String vehicleModel,
            List<String> PSVLicenseImageList, String PSVExpiryDate, String carRegistrationDate,
            String carManufacturedYear, String chassisNumber, String carInsuranceCompany, String carInsuranceExpiryDate,
            List<String> covernoteCarInsuranceImageList, String JPJCarGrant, String vehicleLogcard,
            String vehicleOwnership, String country, String demeritPoints, String address, String accidents,
            String licenseClass, String vocationalType, String bankName, String taxiOperatorCard, int TNCType) {
        this.FullName = fullName;
        this.Mobile = mobile;
        this.Email = email;
        this.VehicleTypes = vehicleTypes;
        this.Region = region;
        this.ICNumber = icNumber;
        // Image lists are stored by reference, not copied, so later changes the caller makes to
        // icImageList or any other passed list show through the getters.
        this.ICImageList = icImageList;
        this.DrivingLicenseImageList = drivingLicenseImageList;
        this.BankCode = bankCode;
        this.BankAccountNumber = bankAccountNumber;
        this.BankStatementImageList = bankStatementImageList;
        this.VehicleID = vehicleID;
        this.VehicleBrand = vehicleBrand;
        this.VehicleModel = vehicleModel;
        // The parameters PSVLicenseImageList, PSVExpiryDate, JPJCarGrant and TNCType share their
        // fields' names, so the this. prefix is what makes these assignments reach the fields
        // instead of the parameters.
        this.PSVLicenseImageList = PSVLicenseImageList;
        this.PSVExpiryDate = PSVExpiryDate;
        this.CarRegistrationDate = carRegistrationDate;
        this.CarManufacturedYear = carManufacturedYear;
        this.ChassisNumber = chassisNumber;
        this.CarInsuranceCompany = carInsuranceCompany;
        this.CarInsuranceExpiryDate = carInsuranceExpiryDate;
        this.CovernoteCarInsuranceImageList = covernoteCarInsuranceImageList;
        this.JPJCarGrant = JPJCarGrant;
        this.VehicleLogcard = vehicleLogcard;
        this.VehicleOwnership = vehicleOwnership;
        this.Country = country;
        this.DemeritPoints = demeritPoints;
        this.Address = address;
        this.Accidents = accidents;
        this.LicenseClass = licenseClass;
        this.VocationalType = vocationalType;
        this.BankName = bankName;
        this.TaxiOperatorCard = taxiOperatorCard;
        // The int argument is boxed into the Integer field, so an object built through this
        // constructor never has a null TNCType.
        this.TNCType = TNCType;

    }

    /**
     * Each getter returns its field as is, lists included, with no copy or null check; a value
     * that was never supplied reads as null.
     */
    public String getAccidents() {
        return Accidents;
    }

    public String getAddress() {
        return Address;
    }

    public String getBankAccountNumber() {
        return BankAccountNumber;
    }

    public String getBankCode() {
        return BankCode;
    }

    public String getBankName() {
        return BankName;
    }

    public List<String> getBankStatementImageList() {
        return BankStatementImageList;
    }

    public String getCarInsuranceCompany() {
        return CarInsuranceCompany;
    }

    public String getCarInsuranceExpiryDate() {
        return CarInsuranceExpiryDate;
    }

    public String getCarManufacturedYear() {
        return CarManufacturedYear;
    }

    public String getCarRegistrationDate() {
        return CarRegistrationDate;
    }

    public String getChassisNumber() {
        return ChassisNumber;
    }

    public String getCountry() {
        return Country;
    }

    public List<String> getCovernoteCarInsuranceImageList() {
        return CovernoteCarInsuranceImageList;
    }

    public String getDemeritPoints() {
        return DemeritPoints;
    }

    public List<String> getDrivingLicenseImageList() {
        return DrivingLicenseImageList;
    }

    public String getEmail() {
        return Email;
    }

    public String getFullName() {
        return FullName;
    }

    public List<String> getICImageList() {
        return ICImageList;
    }

    public String getICNumber() {
        return ICNumber;
    }

    public String getJPJCarGrant() {
        return JPJCarGrant;
    }

    public String getLicenseClass() {
        return LicenseClass;
    }

    public String getMobile() {
        return Mobile;
    }

    public String getPSVExpiryDate() {
        return PSVExpiryDate;
    }

    public List<String> getPSVLicenseImageList() {
        return PSVLicenseImageList;
    }

    public String getRegion() {
        return Region;
    }

    public String getTaxiOperatorCard() {
        return TaxiOperatorCard;
    }

    public String getVehicleBrand() {
        return VehicleBrand;
    }

    public String getVehicleID() {
        return VehicleID;
    }

    public String getVehicleLogcard() {
        return VehicleLogcard;
    }

    public String getVehicleModel() {
        return VehicleModel;
    }

    public String getVehicleOwnership() {
        return VehicleOwnership;
    }

    public String getVehicleTypes() {
        return VehicleTypes;
    }

    public String getVocationalType() {
        return VocationalType;
    }

    /**
     * Field order matches the constructor's parameter order one for one, so the Nth argument lands
     * in the Nth field declared here.
     */
    private String FullName;
    private String Mobile;
    private String Email;
    private String VehicleTypes;
    private String Region;
    private String ICNumber;
    private List<String> ICImageList;
    private List<String> DrivingLicenseImageList;
    private String BankCode;
    private String BankAccountNumber;
    private List<String> BankStatementImageList;
    private String VehicleID;
    private String VehicleBrand;
    private String VehicleModel;
    private List<String> PSVLicenseImageList;
    private String PSVExpiryDate;
    private String CarRegistrationDate;
    private String CarManufacturedYear;
    private String ChassisNumber;
    private String CarInsuranceCompany;
    private String CarInsuranceExpiryDate;
    private List<String> CovernoteCarInsuranceImageList;
    private String JPJCarGrant;
    private String VehicleLogcard;
    private String VehicleOwnership;
    private String Country;
    private String DemeritPoints;
    private String Address;
    private String Accidents;
    private String LicenseClass;
    private String VocationalType;
    private String BankName;
    private String TaxiOperatorCard;
    /**
     * Boxed Integer: it is null only when the object was built with the no-argument constructor.
     */
    private Integer TNCType;
}
