/*
 * Public-field input naming a job request, a reason and a CreatedBy ID.
 */
package com.garnelor.kumpooldriverapp.model;

public class CancelJobInput {
    public int JobRequestID;
    public String Reason;
    public int CreatedBy;
}
