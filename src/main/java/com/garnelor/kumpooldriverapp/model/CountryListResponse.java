/*
 * Response adding a public list of strings to BaseResponse.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class CountryListResponse extends BaseResponse {
    public List<String> List;
}
