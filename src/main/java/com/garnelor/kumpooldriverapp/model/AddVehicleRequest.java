/*
 * Request describing a vehicle to add for a driver under an operator, with a flag for making it
 * the default.
 */
package com.garnelor.kumpooldriverapp.model;

public class AddVehicleRequest {

    private int OptID;
    private int DriverID;
    private String DefaultVehicleType;
    private String DefaultVehicleID;
    private String DefaultVehicleBrand;
    private String DefaultVehicleModel;
    private boolean SetDefaultVehicle;

    /**
     * Integer and Boolean arguments unbox into int and boolean fields, so null for optId, driverId
     * or setDefaultVehicle throws NullPointerException.
     */
    public AddVehicleRequest(Integer optId, Integer driverId, String vehicleTypes, String vehicleID, String vehicleBrand, String vehicleModel, Boolean setDefaultVehicle) {
        OptID = optId;
        DriverID = driverId;
        DefaultVehicleType = vehicleTypes;
        DefaultVehicleID = vehicleID;
        DefaultVehicleBrand = vehicleBrand;
        DefaultVehicleModel = vehicleModel;
        SetDefaultVehicle = setDefaultVehicle;
    }

    /**
     * Only the brand, ID, model and type have getters; the two IDs and the default flag are set
     * only through the constructor.
     */
    public String getVehicleBrand() {
        return DefaultVehicleBrand;
    }

    public String getVehicleID() {
        return DefaultVehicleID;
    }

    public String getVehicleModel() {
        return DefaultVehicleModel;
    }

    public String getVehicleTypes() {
        return DefaultVehicleType;
    }

    /**
     * Leaves every field at its default: 0, null or false.
     */
    public AddVehicleRequest() {
    }
}
