/*
 * Wraps a single DriverSchedule Item in BaseResponse's return envelope.
 */
package com.garnelor.kumpooldriverapp.model;

public class DriverScheduleResponse extends BaseResponse {
    public DriverSchedule Item;
}
