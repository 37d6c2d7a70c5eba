/*
 * Returns the results of a job image upload as a list of strings in Item.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class UploadJobImagesResponse extends BaseResponse{
    public List<String> Item;
}
