/*
 * Returns the list of Service entries under the field List.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class ServiceListResponse extends BaseResponse{
    public List<Service> List;
}
