/*
 * Adds a single string Value to BaseResponse's return code and description.
 */
package com.garnelor.kumpooldriverapp.model;

public class DriverStatusResponse extends BaseResponse {
    public String Value;
}
