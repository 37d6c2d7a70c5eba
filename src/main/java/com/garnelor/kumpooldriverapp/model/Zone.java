/*
 * Public-field holder for zone and branch IDs, a zone name and two Boolean flags that may be null.
 */
package com.garnelor.kumpooldriverapp.model;

public class Zone {
    public String ZoneID;
    public String ZoneName;
    public String BranchID;
    public Boolean AllowDriverChangeFirstStop;
    public Boolean AllowDriverOverwritePickUpDropOff;
}
