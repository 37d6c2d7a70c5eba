/*
 * Adds a single string Model to BaseResponse's return code and description.
 */
package com.garnelor.kumpooldriverapp.model;

public class DriverIdleLogResponse extends BaseResponse {
    public String Model;
}
