/*
 * Reports whether to go back to the job list, plus an integer result named Model.
 */
package com.garnelor.kumpooldriverapp.model;

public class UpdatePointStatusResponse extends BaseResponse {
    public boolean BackToJobList;
    public int Model;
}
