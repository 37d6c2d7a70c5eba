/*
 * Attaches images, held as strings, to one job request and point, tagged with an integer image
 * type.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class UploadJobImagesRequest {
    public int JobRequestID;
    public int PointID;
    public List<String> ImageList;
    public int ImageType;
}
