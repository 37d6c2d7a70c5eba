/*
 * Returns region names as a plain list of strings under the field List.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class RegionListResponse extends BaseResponse{
    public List<String> List;
}
