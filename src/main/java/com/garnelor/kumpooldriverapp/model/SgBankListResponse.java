/*
 * Returns bank names as strings under the field List.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class SgBankListResponse extends BaseResponse {
    public List<String> List;
}
