/*
 * Carries a phone number and a new password, both set once through the constructor.
 */
package com.garnelor.kumpooldriverapp.model;

public class ResetPasswordRequest {
    private String PhoneNumber;
    private String Password;

    public ResetPasswordRequest(String phoneNumber, String password) {
        this.PhoneNumber = phoneNumber;
        this.Password = password;
    }
}
