/*
 * Adds a text Status, with getter and setter, to BaseResponse's code and description.
 */
package com.garnelor.kumpooldriverapp.model;

public class CancelJobResponse extends BaseResponse {

    private String Status;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }
}
