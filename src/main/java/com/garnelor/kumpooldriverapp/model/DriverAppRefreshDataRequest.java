/*
 * Wraps one Manjalink ID; the Integer argument is unboxed, so null throws.
 */
package com.garnelor.kumpooldriverapp.model;

public class DriverAppRefreshDataRequest {
    private int ManjalinkId;

    public DriverAppRefreshDataRequest(Integer manjalinkId) {
        this.ManjalinkId = manjalinkId;
    }
}
