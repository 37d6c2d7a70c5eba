/*
 * Waiting-at-stop flag for a Manjalink and operator ID; the boxed WaitingTime may be null.
 */
package com.garnelor.kumpooldriverapp.model;

public class DriverWaitingStop {
    public int ManjalinkID;
    public int OptID;
    public boolean IsWaitingAtStop;
    public Integer WaitingTime;
}
