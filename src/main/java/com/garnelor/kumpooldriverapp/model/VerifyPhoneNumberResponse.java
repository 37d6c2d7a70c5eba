/*
 * Public-field holder for an error code string and an integer expiresIn value.
 */
package com.garnelor.kumpooldriverapp.model;

public class VerifyPhoneNumberResponse {

    public String errorCode;
    public int expiresIn;

}
