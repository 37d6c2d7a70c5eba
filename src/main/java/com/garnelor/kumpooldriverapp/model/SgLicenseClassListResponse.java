/*
 * Returns licence class names as strings under the field List.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class SgLicenseClassListResponse extends BaseResponse {
    public List<String> List;
}
