/*
 * One recipient entry: phone number, feedback ID and job request ID.
 */
package com.garnelor.kumpooldriverapp.model;

public class DriverArriveMessagesSendReceiver {
    public String PhoneNo;
    public String FeedbackID;
    public int JobRequestID;
}
