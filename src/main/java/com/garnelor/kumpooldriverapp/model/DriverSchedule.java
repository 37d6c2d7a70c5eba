/*
 * Pairs a date label with a list of DriverScheduleDay entries.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class DriverSchedule {
    public List<DriverScheduleDay> Dispatchings;
    public String DateLabel;
}
