/*
 * Response adding a public list of Bank entries to BaseResponse's return code.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class BankListResponse extends BaseResponse {
    public List<Bank> List;
}
