/*
 * Holds dashboard totals for jobs, good jobs, ratings, cancellations, commission and cash
 * collected today. AverageRating is a float here but a String in TotalJobsAndCommissionResponse.
 */
package com.garnelor.kumpooldriverapp.model;

public class RideDriverPayoutDashboardResponse extends BaseResponse {

    public int TotalNumberOfJobs;
    public int TotalGoodJobs;
    public float AverageRating;
    public int TotalNumberOfRatedJobs;
    public int TotalNumberOfRatedJobsBelow3;
    public int TotalDriverCancelledAndCompletedJobs;
    public double CommissionToday;
    public double TotalTodayCashCollection;
    public double TotalCommission;

    /**
     * The only constructor; it sets nothing, so every number starts at 0.
     */
    public RideDriverPayoutDashboardResponse() {

    }

}
