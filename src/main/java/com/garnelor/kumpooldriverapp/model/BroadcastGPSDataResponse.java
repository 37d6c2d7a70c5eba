/*
 * Read-only response holding an offline GPS frequency in seconds with its own return code and
 * description; it does not extend BaseResponse, so it cannot be handled as one.
 */
package com.garnelor.kumpooldriverapp.model;

public class BroadcastGPSDataResponse {

    private int OfflineGpsFrequencyInSeconds;
    private int ReturnCode;
    private String ReturnDesc;

    public int getOfflineGpsFrequencyInSeconds() {
        return OfflineGpsFrequencyInSeconds;
    }

    public int getReturnCode() {
        return ReturnCode;
    }

    public String getReturnDesc() {
        return ReturnDesc;
    }

}
