/*
 * Adds a public Message string to BaseResponse's return code and description.
 */
package com.garnelor.kumpooldriverapp.model;

public class DriverAppLogCheckResponse extends BaseResponse {
    public String Message;
}
