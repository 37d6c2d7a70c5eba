/*
 * Adds a single int JobCount, 0 when unset, to BaseResponse.
 */
package com.garnelor.kumpooldriverapp.model;

public class JobScheduleCountResponse extends BaseResponse {

    public int JobCount;
}
