/*
 * Expiry flag, false by default, paired with a text Message.
 */
package com.garnelor.kumpooldriverapp.model;

public class DriverDocExpiryNotification {
    public boolean IsExpiry;
    public String Message;
}
