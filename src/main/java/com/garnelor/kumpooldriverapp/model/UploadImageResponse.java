/*
 * Returns the single string result of an image upload in Item.
 */
package com.garnelor.kumpooldriverapp.model;

public class UploadImageResponse extends BaseResponse {
    public String Item;
}
