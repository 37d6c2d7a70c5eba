/*
 * Lists the remaining stops with totals: stop count, pickup and drop-off passenger counts,
 * OKU-passenger flags and the last job's ETA.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.Date;
import java.util.List;

public class RemainingStopResponse extends BaseResponse {
    public List<RemainingStop> Stops;
    public int NoOfStopRemaining;
    public int PickUpPax;
    public boolean PickUpHasOKUPax;
    public int DropOffPax;
    public boolean DropOffHasOKUPax;
    public Date LastJobETATimestamp;
}
