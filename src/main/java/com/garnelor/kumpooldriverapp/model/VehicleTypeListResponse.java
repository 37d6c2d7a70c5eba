/*
 * Returns the available VehicleType entries under the field List.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class VehicleTypeListResponse extends BaseResponse {
    public List<VehicleType> List;
}
