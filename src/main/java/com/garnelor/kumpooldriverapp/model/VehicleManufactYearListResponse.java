/*
 * Returns manufacture years as strings, not numbers, under the field List.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class VehicleManufactYearListResponse extends BaseResponse {
    public List<String> List;
}
