/*
 * Batches CancelJobInput job requests with JobStatusRequest point updates in one request.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class JobStatusBulkRequest {
    public List<CancelJobInput> JobRequests;
    public List<JobStatusRequest> Points;
}
