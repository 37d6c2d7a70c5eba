/*
 * Wraps a single DriverDocExpiryNotification Item in BaseResponse's return envelope.
 */
package com.garnelor.kumpooldriverapp.model;

public class DriverDocExpiryNotificationResponse extends BaseResponse {
    public DriverDocExpiryNotification Item;
}
