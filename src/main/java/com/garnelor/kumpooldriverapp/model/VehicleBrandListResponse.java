/*
 * Returns vehicle brand names as strings under the field List.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class VehicleBrandListResponse extends BaseResponse {
    public List<String> List;
}
