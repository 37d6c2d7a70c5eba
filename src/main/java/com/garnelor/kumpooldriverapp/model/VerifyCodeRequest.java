/*
 * Bundles a code with a phone number, a method and a signature, all set once by the constructor.
 * The parameter names differ in case from the fields, so the assignments without this. still reach
 * the fields.
 */
package com.garnelor.kumpooldriverapp.model;

public class VerifyCodeRequest {
    public VerifyCodeRequest(String code, String phoneNumber, String method, String signature) {
        this.Code = code;
        PhoneNumber = phoneNumber;
        Method = method;
        Signature = signature;
    }

    private String Code;
    private String PhoneNumber;
    private String Method;
    private String Signature;
}
