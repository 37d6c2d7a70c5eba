/*
 * Carries stop rules: a departure waiting time in seconds and an arrival distance in metres, as
 * the names state.
 */
package com.garnelor.kumpooldriverapp.model;

public class StopConditions extends BaseResponse {
    public int DepartureWaitingTimeSecond;
    public int ArrivalStopDistanceMeter;
}
