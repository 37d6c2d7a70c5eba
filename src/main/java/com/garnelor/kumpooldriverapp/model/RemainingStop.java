/*
 * Summarises one upcoming stop: its address, job times, passenger counts, duration, and its
 * points, both as full Point objects and as bare PointBase identifiers.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.Date;
import java.util.List;

public class RemainingStop {
    public String Address;
    public Date JobTimestamp;
    public Date EarliestJobTimestamp;
    public int PickUpPax;
    public boolean PickUpHasOKUPax;
    public int DropOffPax;
    public boolean DropOffHasOKUPax;
    public int DurationMinutes;
    public List<Point> PickUpPoints;
    public List<Point> DropOffPoints;
    public List<PointBase> Points;
}
