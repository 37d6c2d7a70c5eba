/*
 * Broadcast and assigned job counts plus the last broadcast JobSummary, which may be null.
 */
package com.garnelor.kumpooldriverapp.model;

public class JobScheduleAndBroadcastCountResponse extends BaseResponse {

    public int BroadcastedJobCount;
    public int AssignedJobCount;
    public JobSummary LastBroadcastedJob;
}
