/*
 * Response adding a public list of DriverPayslip entries to BaseResponse.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class DriverPayslipResponse extends BaseResponse {
    public List<DriverPayslip> List;
}
