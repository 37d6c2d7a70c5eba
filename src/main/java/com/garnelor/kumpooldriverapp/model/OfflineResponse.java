/*
 * Returns a message and a flag saying whether to notify the driver about being offline while on
 * duty.
 */
package com.garnelor.kumpooldriverapp.model;

public class OfflineResponse extends BaseResponse {
    public String Message;
    public boolean NotifyDriverOfflineInDuty;
}
