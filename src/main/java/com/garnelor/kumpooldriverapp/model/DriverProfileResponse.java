/*
 * Wraps a single DriverProfile Item in BaseResponse's return envelope.
 */
package com.garnelor.kumpooldriverapp.model;

public class DriverProfileResponse extends BaseResponse {

    public DriverProfile Item;
}
