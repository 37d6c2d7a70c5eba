/*
 * Describes one vehicle through getters: its type, ID, manufacturer, model, default and OKU flags,
 * and capacity.
 */
package com.garnelor.kumpooldriverapp.model;

public class Vehicle {
    /**
     * Capacity is a boxed Integer, so a missing value is null; this getter turns null into 0. For
     * example, null gives 0 and 4 gives 4.
     */
    public int getCapacity() {
        return Capacity != null ? Capacity : 0;
    }

    private String Type;
    private String VehicleID;
    private String Manufacturer;
    private String Model;
    private boolean IsDefault;
    private boolean IsOkuVehicle;

    public boolean getIsOkuVehicle() {
        return IsOkuVehicle;
    }

    public String getManufacturer() {
        return Manufacturer;
    }

    public String getModel() {
        return Model;
    }

    public String getType() {
        return Type;
    }

    public String getVehicleID() {
        return VehicleID;
    }

    public boolean isDefault() {
        return IsDefault;
    }

    private Integer Capacity;
}
