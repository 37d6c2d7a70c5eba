/*
 * Wraps one UserLocation (latitude, longitude and timestamp) in a response, under the field Model.
 */
package com.garnelor.kumpooldriverapp.model;

public class PassengerLocationResponse extends BaseResponse {
    public UserLocation Model;
}
