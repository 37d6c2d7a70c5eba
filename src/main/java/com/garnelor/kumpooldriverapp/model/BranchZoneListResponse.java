/*
 * Response adding a public list of Zone entries to BaseResponse.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class BranchZoneListResponse extends BaseResponse {
    public List<Zone> List;
}
