/*
 * Adds a public list of strings, named List, to the fields inherited from BaseResponse.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class VlTypeListResponse extends BaseResponse {

    public List<String> List;
}
