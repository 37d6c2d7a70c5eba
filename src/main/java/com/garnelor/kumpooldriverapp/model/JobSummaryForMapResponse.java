/*
 * Response adding a public list of JobSummaryForMap entries to BaseResponse.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class JobSummaryForMapResponse extends BaseResponse {
    public List<JobSummaryForMap> List;
}
