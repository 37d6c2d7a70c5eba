/*
 * Holds a driver's job and earnings figures: counts, percentages and the earning tied to each
 * metric, such as good jobs, good stops, cancellations, online discipline, hours online,
 * kilometres and missed jobs. It also serves as the element type of PayoutHistoryResponse.List.
 * AverageRating, DisciplineOnline, HourlyOnline and KM are strings here, so any arithmetic on them
 * needs parsing first. Date and LastUpdated are strings too, not Date objects.
 */
package com.garnelor.kumpooldriverapp.model;

public class TotalJobsAndCommissionResponse extends BaseResponse {
    public int TotalNumberOfJobs;
    public int TotalNumberOfRatedJobs;
    public int TotalNumberOfRatedJobsBelow3;
    public int TotalDriverCancelledAndCompletedJobs;
    public String AverageRating;
    public double CommissionToday;
    public double TotalTodayCashCollection;
    public double TotalCommission;
    public double TotalEarnings;
    public String Date;
    public String LastUpdated;
    public double OnTimeEarnings;
    public String Currency;
    public boolean ShowEarnings;
    public double TotalGoodJobsPercent;
    public double TotalGoodStopsPercent;
    public double CancelledJobsPercent;
    public double DisciplineOnlinePercent;
    public int TotalGoodJobs;
    public int TotalGoodStops;
    public int CancelledJobs;
    public String DisciplineOnline;
    public double TotalGoodJobsEarning;
    public double TotalGoodStopsEarning;
    public double CancelledJobsEarning;
    public double DisciplineOnlineEarning;
    public String Zone;
    public double AverageRatingEarning;
    public String HourlyOnline;
    public double HourlyOnlineEarning;
    public double KMEarning;
    public String KM;
    public double MissedJobsEarning;
    public int MissedJobs;

}
