/*
 * Holds one page of payout entries, each a TotalJobsAndCommissionResponse, together with the page
 * number and the total count.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class PayoutHistoryResponse extends BaseResponse {
    public List<TotalJobsAndCommissionResponse> List;
    public int PageNumber;
    public int TotalCount;
}
