/*
 * Public-field holder for a country code, phone number, request ID, an in-progress flag and two
 * long time values.
 */
package com.garnelor.kumpooldriverapp.model;

public class VerifyModel {
    public String CountryCode;
    public String PhoneNumber;
    public long MlilisCountDownStartTime;
    public boolean IsVerificationInProgress;
    public String RequestID;
    public long ExpiresInMillis;
}
