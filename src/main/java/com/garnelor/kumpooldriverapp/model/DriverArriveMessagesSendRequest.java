/*
 * Bundles one Message and driver name with a list of DriverArriveMessagesSendReceiver recipients.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class DriverArriveMessagesSendRequest {
    public int ManjalinkID;
    public String DriverName;
    public List<DriverArriveMessagesSendReceiver> Receivers;

    public String Message;
}
