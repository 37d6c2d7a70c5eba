/*
 * Bundles a JobStatusRequest with key-value lists to update and to remove, and a flag for removing
 * promo code usage.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class JobStatusAndDetails {
    public JobStatusRequest JobRequestStatus;
    public List<KeyValue> ListKeyValue;
    public List<KeyValue> ListKeyValueRemove;
    public boolean RemovePromoCodeUsage;

    /**
     * Stores both list references as given, so null or shared lists pass straight through; the
     * update list lands in ListKeyValue.
     */
    public JobStatusAndDetails(JobStatusRequest jobRequestStatus, List<KeyValue> listKeyValueUpdate, List<KeyValue> listKeyValueRemove, boolean removePromoCodeUsage) {
        this.JobRequestStatus = jobRequestStatus;
        this.ListKeyValue = listKeyValueUpdate;
        this.ListKeyValueRemove = listKeyValueRemove;
        this.RemovePromoCodeUsage = removePromoCodeUsage;
    }
}
