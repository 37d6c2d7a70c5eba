/*
 * Declares the fleet calls as Retrofit 1 methods. Each method returns nothing and passes the
 * parsed reply, or a RetrofitError, to the Callback given last, so the caller carries on inside
 * that callback. POST methods send one model object as the JSON body, and GET methods send their
 * arguments as query parameters under the names given in @Query. The interface holds no state. The
 * only dependency between calls is that the model list takes a Brand value, so a brand has to be
 * known before its models can be listed.
 */
package app.driver.api;

import com.garnelor.kumpooldriverapp.model.AddVehicleRequest;
import com.garnelor.kumpooldriverapp.model.AddVehicleResponse;
import com.garnelor.kumpooldriverapp.model.BaseResponse;
import com.garnelor.kumpooldriverapp.model.BranchZoneListResponse;
import com.garnelor.kumpooldriverapp.model.BroadcastGPSDataResponse;
import com.garnelor.kumpooldriverapp.model.DriverDocExpiryNotificationResponse;
import com.garnelor.kumpooldriverapp.model.DriverProfileResponse;
import com.garnelor.kumpooldriverapp.model.DriverScheduleResponse;
import com.garnelor.kumpooldriverapp.model.DriverStatus;
import com.garnelor.kumpooldriverapp.model.DriverVehicle;
import com.garnelor.kumpooldriverapp.model.DriverVehicleResponse;
import com.garnelor.kumpooldriverapp.model.DriverZoneUpdateRequest;
import com.garnelor.kumpooldriverapp.model.GpsData;
import com.garnelor.kumpooldriverapp.model.OfflineResponse;
import com.garnelor.kumpooldriverapp.model.UploadImageRequest;
import com.garnelor.kumpooldriverapp.model.UploadImageResponse;
import com.garnelor.kumpooldriverapp.model.VehicleBrandListResponse;
import com.garnelor.kumpooldriverapp.model.VehicleManufactYearListResponse;
import com.garnelor.kumpooldriverapp.model.VehicleModelListResponse;
import com.garnelor.kumpooldriverapp.model.VehicleTypeListResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Fleet endpoints under /fleet: driver status, vehicle, GPS, zones, schedule, profile and the
 * vehicle pick lists. OptID is the operator id (26).
 */
public interface FleetApi {

    /**
     * Sends one GpsData body per call; how often it is sent, and any batching, is left to the
     * caller.
     */
    @POST("/fleet/BroadcastGPSData")
    void broadcastGpsData(@Body GpsData gpsData, Callback<BroadcastGPSDataResponse> cb);

    @POST("/fleet/UpdateDriverVehicle")
    void updateDriverVehicle(@Body DriverVehicle driverVehicle, Callback<DriverVehicleResponse> cb);

    /**
     * Online and offline go to different paths with the same DriverStatus body type, and only the
     * offline call has a reply type of its own.
     */
    @POST("/fleet/UpdateDriverToOnline")
    void updateDriverStatus(@Body DriverStatus driverStatus, Callback<BaseResponse> cb);

    @POST("/fleet/UpdateDriverToOffline")
    void updateDriverToOffline(@Body DriverStatus driverStatus, Callback<OfflineResponse> cb);

    /**
     * OptID and DriverID are primitive ints, so both are always present in the query string and
     * neither can be left out.
     */
    @GET("/fleet/SelectDriverDocExpiryNotification")
    void getDocExpiryNotification(@Query("OptID") int optId, @Query("DriverID") int driverId, Callback<DriverDocExpiryNotificationResponse> cb);

    @GET("/fleet/SelectDriverProfile")
    void getDriverProfile(@Query("OptID") int optId, @Query("DriverID") int driverId, Callback<DriverProfileResponse> cb);

    @POST("/fleet/UploadDriverImage")
    void uploadDriverImage(@Body UploadImageRequest request, Callback<UploadImageResponse> cb);

    @GET("/fleet/SelectBranchZoneList")
    void getBranchZoneList(@Query("OptID") int optId, @Query("BranchID") int branchId, Callback<BranchZoneListResponse> cb);

    @POST("/fleet/UpdateDriverZone")
    void updateDriverZone(@Body DriverZoneUpdateRequest request, Callback<BaseResponse> cb);

    /**
     * date is yyyy-MM-dd; the reply holds the week around it.
     */
    @GET("/fleet/SelectDriverSchedule")
    void getSchedule(@Query("OptID") int optId, @Query("DriverID") int driverId, @Query("Date") String date, Callback<DriverScheduleResponse> cb);

    /**
     * The reply type is AddVehicleResponse, not the DriverVehicleResponse that updateDriverVehicle
     * gets for an existing vehicle.
     */
    @POST("/fleet/AddDriverVehicle")
    void addVehicle(@Body AddVehicleRequest request, Callback<AddVehicleResponse> cb);

    @GET("/fleet/SelectVehicleBrandList")
    void getVehicleBrandList(@Query("OptID") int optId, @Query("Keyword") String keyword, Callback<VehicleBrandListResponse> cb);

    /**
     * Brand follows the same rule as Keyword: a null value is simply not sent.
     */
    @GET("/fleet/SelectVehicleModelList")
    void getVehicleModelList(@Query("OptID") int optId, @Query("Brand") String brand, @Query("Keyword") String keyword, Callback<VehicleModelListResponse> cb);

    @GET("/fleet/SelectVehicleTypeList")
    void getVehicleTypeList(@Query("OptID") int optId, Callback<VehicleTypeListResponse> cb);

    /**
     * Takes no OptID, unlike the other vehicle pick lists.
     */
    @GET("/fleet/SelectVehicleManufacturedYearList")
    void getManufactYearList(Callback<VehicleManufactYearListResponse> cb);
}
