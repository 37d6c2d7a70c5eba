/*
 * Public-field request with an assignee ID, a log ID string and a reason.
 */
package com.garnelor.kumpooldriverapp.model;

public class DriverIdleLogRequest {
    public int AssigneeID;
    public String LogID;
    public String Reason;
}
