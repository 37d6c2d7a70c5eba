/*
 * Declares the asynchronous Retrofit calls the driver app makes to the job request service. Every
 * method returns void and gets its parsed reply through the final Callback argument, so a call
 * only starts the request and the caller reacts inside the callback. POST methods send their @Body
 * object through the adapter's converter. GET methods carry their arguments as query parameters
 * under the exact names given in each @Query. Several endpoints share one response type, so the
 * declared type decides which fields a caller can read.
 */
package app.driver.api;

import com.garnelor.kumpooldriverapp.model.BaseResponse;
import com.garnelor.kumpooldriverapp.model.CancelJobInput;
import com.garnelor.kumpooldriverapp.model.CancelJobResponse;
import com.garnelor.kumpooldriverapp.model.DeleteJobImagesRequest;
import com.garnelor.kumpooldriverapp.model.DriverArriveMessagesRequest;
import com.garnelor.kumpooldriverapp.model.DriverArriveMessagesResponse;
import com.garnelor.kumpooldriverapp.model.DriverArriveMessagesSendRequest;
import com.garnelor.kumpooldriverapp.model.DriverIdleLogRequest;
import com.garnelor.kumpooldriverapp.model.DriverIdleLogResponse;
import com.garnelor.kumpooldriverapp.model.DriverIdleQuestionAndReasonResponse;
import com.garnelor.kumpooldriverapp.model.DriverPayslipResponse;
import com.garnelor.kumpooldriverapp.model.JobDetailResponse;
import com.garnelor.kumpooldriverapp.model.JobHistoryResponse;
import com.garnelor.kumpooldriverapp.model.JobScheduleAndBroadcastCountResponse;
import com.garnelor.kumpooldriverapp.model.JobScheduleCountResponse;
import com.garnelor.kumpooldriverapp.model.JobStatusBulkRequest;
import com.garnelor.kumpooldriverapp.model.JobStatusRequest;
import com.garnelor.kumpooldriverapp.model.JobSummaryForMapResponse;
import com.garnelor.kumpooldriverapp.model.NextStopSummary;
import com.garnelor.kumpooldriverapp.model.PassengerLocationResponse;
import com.garnelor.kumpooldriverapp.model.PayoutHistoryResponse;
import com.garnelor.kumpooldriverapp.model.RemainingStopResponse;
import com.garnelor.kumpooldriverapp.model.SignUpRequest;
import com.garnelor.kumpooldriverapp.model.TotalJobsAndCommissionResponse;
import com.garnelor.kumpooldriverapp.model.UpdatePointStatusResponse;
import com.garnelor.kumpooldriverapp.model.UploadJobImagesRequest;
import com.garnelor.kumpooldriverapp.model.UploadJobImagesResponse;
import com.garnelor.kumpooldriverapp.model.VerifyBookingCodeInput;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Retrofit builds the implementation from these annotations at runtime, so only the path and
 * parameter annotations shape a request. Paths are appended to the endpoint the adapter is
 * configured with.
 */
public interface JobRequestApi {

    @POST("/jobrequest/RegisterDriverFromDriverApp")
    void registerDriver(@Body SignUpRequest model, Callback<BaseResponse> cb);

    /**
     * Sends the whole list as one body array; updateJobStatus below posts a single
     * JobStatusRequest to a sibling path with the same reply type.
     */
    @POST("/jobrequest/UpdateJobRequestStatusBulk")
    void updateJobStatusBulk(@Body List<JobStatusRequest> points, Callback<UpdatePointStatusResponse> cb);

    @GET("/jobrequest/SelectAssignedJobsCount")
    void getAssignedJobsCount(@Query("manjalinkid") int driverId, Callback<JobScheduleCountResponse> cb);

    @GET("/jobrequest/SelectRideRemainingStop")
    void getRemainingStops(@Query("manjalinkid") int driverId, Callback<RemainingStopResponse> cb);

    @POST("/jobrequest/UpdateJobRequestStatus")
    void updateJobStatus(@Body JobStatusRequest point, Callback<UpdatePointStatusResponse> cb);

    @GET("/jobrequest/SelectDriverPayslip")
    void getPayslip(@Query("manjalinkid") int driverId, Callback<DriverPayslipResponse> cb);

    /**
     * Each element of pointId becomes its own PointIDs parameter, so a list of 12 and 15 yields
     * PointIDs=12&PointIDs=15; sendDepartMessage is sent as the given string.
     */
    @GET("/jobrequest/SelectRideNextStop")
    void getNextStop(@Query("manjalinkid") int driverId, @Query("PointIDs") List<Integer> pointId,
                     @Query("sendDepartMessage") String sendDepartMessage, Callback<NextStopSummary> cb);

    @POST("/jobrequest/VerifyRideBookingCode")
    void verifyBookingCode(@Body VerifyBookingCodeInput point, Callback<BaseResponse> cb);

    /**
     * Takes the same list body as the bulk status calls, but its reply is typed
     * DriverIdleLogResponse, so callbacks must be written for that type.
     */
    @POST("/jobrequest/UpdateRideRemainingStopFirstSequence")
    void updateRemainingStopFirstSequence(@Body List<JobStatusRequest> points, Callback<DriverIdleLogResponse> cb);

    /**
     * Same body and reply types as updateJobStatusBulk and only the path differs, so swapping the
     * two still compiles.
     */
    @POST("/jobrequest/UpdatePointStatusBulk")
    void updatePointStatusBulk(@Body List<JobStatusRequest> points, Callback<UpdatePointStatusResponse> cb);

    /**
     * The id is a String here and goes out as UserID, unlike the int manjalinkid used elsewhere.
     */
    @GET("/jobrequest/SelectCustomerLocation")
    void getCustomerLocation(@Query("UserID") String userId, Callback<PassengerLocationResponse> cb);

    @GET("/jobrequest/SelectNoOfJobsAndRatingInPast14Days")
    void getJobsAndRatingPast14Days(@Query("manjalinkid") int userId, Callback<TotalJobsAndCommissionResponse> cb);

    @GET("/jobrequest/SelectAssignedJobForMap")
    void getAssignedJobsForMap(@Query("manjalinkid") int userId, Callback<JobSummaryForMapResponse> cb);

    /**
     * Each status entry is sent as a separate status parameter, so two entries give two status
     * pairs in the query string. StartDate and EndDate are passed as given, so the caller formats
     * the dates.
     */
    @GET("/jobrequest/SelectJobRequestHistory")
    void getJobHistory(@Query("manjalinkid") int userId, @Query("pageNumber") int pageNumber, @Query("pageSize") int pageSize, @Query("status") String[] status,
                       @Query("StartDate") String startDate, @Query("EndDate") String endDate, Callback<JobHistoryResponse> cb);

    /**
     * Only the callback is passed, so no driver id appears in the request this interface builds.
     */
    @GET("/jobrequest/ReassignJobRequestOnToggleOffline")
    void reassignJobOnToggleOffline(Callback<BaseResponse> cb);

    @GET("/jobrequest/SelectAssignedAndBroadcastedJobsCount")
    void getAssignedAndBroadcastedJobsCount(@Query("manjalinkid") int driverId, Callback<JobScheduleAndBroadcastCountResponse> cb);

    @POST("/jobrequest/SendArriveMessages")
    void sendArriveMessages(@Body DriverArriveMessagesSendRequest request, Callback<BaseResponse> cb);

    /**
     * The parameter name is ManjalinkID with this capitalisation, not manjalinkid, and it is sent
     * exactly as written; the reply reuses DriverArriveMessagesResponse.
     */
    @GET("/jobrequest/SelectOnboardPaymentIssueReason")
    void getOnboardPaymentIssueReason(@Query("ManjalinkID") int driverId, Callback<DriverArriveMessagesResponse> cb);

    @POST("/jobrequest/UpdateDriverIdleReason")
    void updateDriverIdleReason(@Body DriverIdleLogRequest request, Callback<BaseResponse> cb);

    /**
     * Takes the same JobStatusRequest body as isBroadcastedJobAvailable, so one request object can
     * be sent to both.
     */
    @POST("/jobrequest/AcceptBroadcastedJobRequest")
    void acceptBroadcastedJob(@Body JobStatusRequest request, Callback<UpdatePointStatusResponse> cb);

    /**
     * Although it reads data, this is a POST whose filter goes in the body rather than in query
     * parameters.
     */
    @POST("/jobrequest/SelectDriverArriveMessages")
    void getDriverArriveMessages(@Body DriverArriveMessagesRequest request, Callback<DriverArriveMessagesResponse> cb);

    /**
     * Uses the snake_case parameter names user_id and job_request_id, unlike the other GET calls.
     */
    @GET("/jobrequest/SelectJobRequestDetail")
    void getJobDetail(@Query("user_id") int userId, @Query("job_request_id") int jobId, Callback<JobDetailResponse> cb);

    @POST("/jobrequest/InsertDriverIdleLog")
    void insertDriverIdleLog(@Body DriverIdleLogRequest request, Callback<DriverIdleLogResponse> cb);

    @GET("/jobrequest/SelectRideDriverPayoutDashboard")
    void getPayoutDashboard(@Query("manjalinkid") int driverId, @Query("Currency") String currencyCode,
                            Callback<TotalJobsAndCommissionResponse> cb);

    /**
     * Paged by pageNumber and pageSize like getJobHistory and getAssignedJobs, and all three parse
     * into JobHistoryResponse.
     */
    @GET("/jobrequest/SelectBroadcastedJob")
    void getBroadcastedJobs(@Query("manjalinkid") int driverId, @Query("pageNumber") int pageNumber, @Query("pageSize") int pageSize,
                            Callback<JobHistoryResponse> cb);

    @POST("/jobrequest/UploadJobRequestImages")
    void uploadJobImages(@Body UploadJobImagesRequest request, Callback<UploadJobImagesResponse> cb);

    @GET("/jobrequest/SelectRideDriverPayoutHistory")
    void getPayoutHistory(@Query("ManjalinkID") int driverId, @Query("pageNumber") int pageNumber,
                          @Query("pageSize") int pageSize, Callback<PayoutHistoryResponse> cb);

    @POST("/jobrequest/DeleteJobRequestImages")
    void deleteJobImages(@Body DeleteJobImagesRequest request, Callback<BaseResponse> cb);


    @GET("/jobrequest/SelectAssignedJob")
    void getAssignedJobs(@Query("manjalinkid") int driverId, @Query("pageNumber") int pageNumber,
                          @Query("pageSize") int pageSize, Callback<JobHistoryResponse> cb);

    @POST("/jobrequest/UpdatePointStatusAndCancelJobRequestBulk")
    void updatePointStatusAndCancelBulk(@Body JobStatusBulkRequest request, Callback<UpdatePointStatusResponse> cb);

    @POST("/jobrequest/CancelJobRequest")
    void cancelJob(@Body CancelJobInput request, Callback<CancelJobResponse> cb);

    @GET("/jobrequest/SelectDriverIdleQuestionAndReason")
    void getDriverIdleQuestionAndReason(Callback<DriverIdleQuestionAndReasonResponse> cb);

    @POST("/jobrequest/IsBroadcastedJobRequestAvailable")
    void isBroadcastedJobAvailable(@Body JobStatusRequest request, Callback<BaseResponse> cb);

    @GET("/jobrequest/IsOnboardPaymentIssueReasonEnabled")
    void isOnboardPaymentIssueReasonEnabled(@Query("ManjalinkID") int driverId, Callback<BaseResponse> cb);

    /**
     * Single-point counterpart of updatePointStatusBulk; the parameter is named points but holds
     * one JobStatusRequest.
     */
    @POST("/jobrequest/UpdatePointStatus")
    void updatePointStatus(@Body JobStatusRequest points, Callback<UpdatePointStatusResponse> cb);

}
