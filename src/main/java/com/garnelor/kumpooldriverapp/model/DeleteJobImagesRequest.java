/*
 * Public-field request pairing a job request ID and point ID with image strings.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class DeleteJobImagesRequest {
    public int JobRequestID;
    public List<String> ImageList;
    public int PointID;
}
