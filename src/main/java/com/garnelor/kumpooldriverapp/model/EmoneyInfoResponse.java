/*
 * Wraps a single EmoneyInfo Item in BaseResponse's return envelope.
 */
package com.garnelor.kumpooldriverapp.model;

public class EmoneyInfoResponse extends BaseResponse {
    public EmoneyInfo Item;
}
