/*
 * Describes one service: breakdown type, name, description, and a price kept as text.
 */
package com.garnelor.kumpooldriverapp.model;

public class Service {
    public String BreakdownType;
    public String ServiceName;
    public String ServiceDescription;
    public String Price;
}
