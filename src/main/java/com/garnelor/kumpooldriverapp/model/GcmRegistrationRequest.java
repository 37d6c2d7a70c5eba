/*
 * Public-field registration request: a Manjalink ID, a registration token and a device ID.
 */
package com.garnelor.kumpooldriverapp.model;

public class GcmRegistrationRequest {
    public int manjalinkId;
    public String regToken;
    public String deviceId;
}
