/*
 * One dispatching entry: dispatching, branch and zone IDs as ints with their names, plus date,
 * duty start, duty end and break times as strings.
 */
package com.garnelor.kumpooldriverapp.model;

public class DriverScheduleDayItems {
    public int DispatchingId;
    public int BranchId;
    public String BranchName;
    public String DispatchingDate;
    public String DutyStart;
    public String DutyEnd;
    public String BreakTime;
    public int ZoneId;
    public String ZoneName;
}
