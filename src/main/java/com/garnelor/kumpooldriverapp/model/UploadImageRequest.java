/*
 * Sends a driver image as raw bytes, together with the driver's ID, name, contact details and an
 * OptID.
 */
package com.garnelor.kumpooldriverapp.model;

public class UploadImageRequest {
    public byte[] DriverImageByte;
    public int DriverID;

    public String DriverName;
    public String ContactNumber;
    public String Email;
    public String UserName;
    public String ManjalinkID;
    public int OptID;
}
