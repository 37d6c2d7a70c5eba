/*
 * Declares a Retrofit interface for one asynchronous driving-directions call whose JSON reply is
 * mapped onto plain public-field classes.
 */
package com.garnelor.kumpooldriverapp.webservice;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The Mapbox directions call: driving route between "lng,lat;lng,lat" coordinates.
 */
public interface MapboxWebService {

    /**
     * encode = false puts the coordinates into the path as given, so the ';' and ',' separators
     * are not percent-encoded. The reply arrives through cb, not as a return value.
     */
    @GET("/mapbox/driving/{coordinates}")
    void getDistance(@Path(value = "coordinates", encode = false) String coordinates, @Query("access_token") String accessToken,
                     Callback<DistanceResponse> cb);

    /**
     * code is "Ok" on success; routes are best first.
     */
    class DistanceResponse {
        public String code;
        public List<Route> routes;
    }

    /**
     * distance in metres, duration in seconds.
     */
    class Route {
        public double distance;
        public double duration;
    }
}
