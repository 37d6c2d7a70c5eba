/*
 * One schedule day with name and date strings, its DriverScheduleDayItems list and a selection
 * flag.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class DriverScheduleDay {
    public String DayName;

    public String DateName;
    public String DayDate;
    public List<DriverScheduleDayItems> Dispatching;
    public boolean isSelected;
}
