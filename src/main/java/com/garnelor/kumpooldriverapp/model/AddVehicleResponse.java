/*
 * Adds a Vehicle list to BaseResponse's return code and description.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class AddVehicleResponse extends BaseResponse {

    private List<Vehicle> VehicleList;

    public List<Vehicle> getVehicleList() {
        return VehicleList;
    }
}
