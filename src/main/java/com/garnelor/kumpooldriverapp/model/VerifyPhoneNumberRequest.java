/*
 * Carries a country code, phone number, method and signature that are set only through the
 * constructor.
 */
package com.garnelor.kumpooldriverapp.model;

public class VerifyPhoneNumberRequest {
    private String CountryCode;
    private String PhoneNumber;
    private String Method;
    private String Signature;

    /**
     * The class declares no getters or setters, so these four values cannot be changed after
     * construction.
     */
    public VerifyPhoneNumberRequest(String countryCode, String phoneNumber, String method, String signature) {
        this.CountryCode = countryCode;
        this.PhoneNumber = phoneNumber;
        this.Method = method;
        this.Signature = signature;
    }
}
