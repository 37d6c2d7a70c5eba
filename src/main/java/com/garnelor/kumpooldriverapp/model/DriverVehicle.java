/*
 * Links a driver, vehicle number, status, operator and dispatching ID with a flag for validating
 * the vehicle ID; every field is private and set only by the two constructors.
 */
package com.garnelor.kumpooldriverapp.model;

public class DriverVehicle {

    private int OperatorID;
    private int DriverID;
    private String VehicleID;
    private String DriverStatus;
    private String DispatchingID;
    private Boolean ValidateVehicleID;

    /**
     * Five-argument form sets ValidateVehicleID to false rather than leaving the Boolean null;
     * note optID is the fourth argument though OperatorID is the first field.
     */
    public DriverVehicle(int driverID, String vehicleNo, String driverStatus, int optID, String dispatchingID) {
        OperatorID = optID;
        DriverID = driverID;
        VehicleID = vehicleNo;
        DriverStatus = driverStatus;
        DispatchingID = dispatchingID;
        ValidateVehicleID = false;
    }

    /**
     * Stores the given Boolean as is, so null passes through.
     */
    public DriverVehicle(int driverID, String vehicleNo, String driverStatus, int optID, String dispatchingID, Boolean isValidateVehicleID) {
        OperatorID = optID;
        DriverID = driverID;
        VehicleID = vehicleNo;
        DriverStatus = driverStatus;
        DispatchingID = dispatchingID;
        ValidateVehicleID = isValidateVehicleID;
    }
}
