/*
 * Holds one Amount as a double, 0.0 when unset.
 */
package com.garnelor.kumpooldriverapp.model;

public class EmoneyInfo {
    public double Amount;
}
