/*
 * Request carrying only a phone number, set once through the constructor.
 */
package com.garnelor.kumpooldriverapp.model;

public class ForgotPasswordRequest {
    private String PhoneNumber;

    public ForgotPasswordRequest(String phoneNumber) {
        this.PhoneNumber = phoneNumber;
    }
}
