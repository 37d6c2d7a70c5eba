/*
 * One payslip entry: from and to dates as strings, plus its URL.
 */
package com.garnelor.kumpooldriverapp.model;

public class DriverPayslip {
    public String FromDate;
    public String ToDate;
    public String PaySlipUrl;
}
