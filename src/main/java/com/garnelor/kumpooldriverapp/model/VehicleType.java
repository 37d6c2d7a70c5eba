/*
 * Wraps one vehicle type name, readable both as the public field and through getTypeName.
 */
package com.garnelor.kumpooldriverapp.model;

public class VehicleType {
    public VehicleType(String typeName) {
        TypeName = typeName;
    }

    public String TypeName;

    public String getTypeName() {
        return TypeName;
    }
}
