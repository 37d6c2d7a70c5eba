/*
 * Shows one job's details, fetched from a web service by the job id stored in the fragment's
 * arguments. onCreate reads the id, and onCreateView and onViewCreated find the views and hide the
 * content area. onResume either requests the details or, when a response is already held, binds
 * that response again. A response with return code 200 is kept in jobDetail and passed to
 * bindDetails, which fills the fields, picks cancelled or non-cancelled wording from the status,
 * and then reveals the content. A loading view is shown during the request and hidden when it ends
 * or when the fragment pauses.
 */
package app.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.JobDetailResponse;
import com.garnelor.kumpooldriverapp.model.Point;
import com.garnelor.kumpooldriverapp.util.WrapContentLinearLayoutManager;
import com.garnelor.kumpooldriverapp.view.CompoundTitleAndDescView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.driver.ui.DimensionIds;
import app.driver.ui.LayoutIds;
import app.driver.ui.PointsAdapter;
import app.driver.ui.StringRes;
import app.driver.ui.ViewIds;
import app.util.AppHelpers;
import app.util.DateFormats;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class JobDetailFragment extends BaseFragment {
    private View loadingView;

    private TextView jobIdText;
    private TextView jobStatusText;
    private CompoundTitleAndDescView timestampView;
    private TextView deliveryFeeText;
    private TextView chargeText;
    private CompoundTitleAndDescView cancelRemarkView;
    private CompoundTitleAndDescView completeRemarkView;
    private TextView descriptionText;
    private RecyclerView pointsList;
    /**
     * Set in onCreateView to the inflated layout, then replaced in onViewCreated by the inner
     * content view; bindDetails reveals the content view.
     */
    private View rootView;

    TextView breakdownTypeText;

    /**
     * Cached response. Non-null means onResume rebinds it instead of requesting again.
     */
    private JobDetailResponse jobDetail;

    /**
     * Read from the "jobId" argument in onCreate; newInstance is what puts that argument there.
     */
    private int jobId;

    private void bindDetails(JobDetailResponse jobDetail) {
        // Label and number are joined with no separator: a label L and id 42 give L42.
        // Locale.ENGLISH keeps the digits Western whatever the device locale.
        jobIdText.setText(String.format(Locale.ENGLISH, "%s%d", getString(StringRes.jobId), jobDetail.JobRequestID));


        // Completion time wins over assignment time. With neither set, the view keeps whatever
        // description it already had.
        if (jobDetail.CompletedTimestamp != null) {
            timestampView.setDescription(DateFormats.dateTimeFormat.format(jobDetail.CompletedTimestamp));
        } else if (jobDetail.AssignedTimestamp != null) {
            timestampView.setDescription(DateFormats.dateTimeFormat.format(jobDetail.AssignedTimestamp));
        }

        if (jobDetail.PointList != null && !jobDetail.PointList.isEmpty()) {
            // The list is copied, so the adapter gets its own ArrayList. An empty or absent list
            // leaves any earlier adapter in place.
            ArrayList<Point> points = new ArrayList<>(jobDetail.PointList);

            PointsAdapter adapter = new PointsAdapter(points, jobDetail.CurrentPointID, 1);

            pointsList.setAdapter(adapter);
        }

        // Only "shuttle", ignoring case, selects the shuttle string; every other value, even an
        // empty one, gets the other string. BreakdownType must be non-null here.
        breakdownTypeText.setText(getString(jobDetail.BreakdownType.equalsIgnoreCase("shuttle")?StringRes.breakdownShuttle:StringRes.breakdownOther));


        // An empty or missing fee is shown as " - ", the same placeholder the description uses.
        deliveryFeeText.setText(jobDetail.DeliveryFeeCollection != null && !jobDetail.DeliveryFeeCollection.isEmpty() ? jobDetail.DeliveryFeeCollection : " - ");

        // if job is cancelled
        if (jobDetail.Status.equals("REJECT_SYS_ADMIN") || jobDetail.Status.equals("REJECT_CUSTOMER") ||
                jobDetail.Status.equals("REJECT_DRIVER")) {
            // The three REJECT statuses count as cancelled. The charge line then shows the
            // cancelled-charge string instead of an amount, and only the cancel remark can appear.
            chargeText.setText(getResources().getString(StringRes.cancelledCharge));
            jobStatusText.setText(StringRes.statusCancelled);

            // An empty remark leaves the view's visibility untouched.
            if (jobDetail.CancelledRemark != null && !jobDetail.CancelledRemark.isEmpty()) {
                cancelRemarkView.setVisibility(View.VISIBLE);
                cancelRemarkView.setDescription(jobDetail.CancelledRemark);
            }

            completeRemarkView.setVisibility(View.GONE);
        } else {
            // For the one BreakdownService value compared here, the charge line is hidden.
            // BreakdownService must be non-null.
            if(jobDetail.BreakdownService.equalsIgnoreCase("kumcharter")){
                chargeText.setVisibility(View.GONE);
            }else{
                chargeText.setVisibility(View.VISIBLE);
                if (!jobDetail.IsNoPayment) {
                    String currency = "RM";

                    if (jobDetail.Currency != null && !jobDetail.Currency.isEmpty()) {
                        currency = jobDetail.Currency;
                    }

                    // For example, an empty Currency and a Charge of 12.5 give "RM 12.50".
                    // Locale.ENGLISH keeps the decimal separator a dot.
                    chargeText.setText(String.format(Locale.ENGLISH, "%s %.2f", currency, jobDetail.Charge));
                } else {
                    chargeText.setText(getString(StringRes.noPayment));
                }
            }

            String paymentType = jobDetail.PaymentType;

            // No icon or tooltip is set for a no-payment job or a missing PaymentType.
            if(paymentType!=null && !paymentType.isEmpty() && !jobDetail.IsNoPayment){
                // 0 stays for any type other than cash or e-money, which leaves no left drawable.
                int paymentIcon = 0;

                if(jobDetail.PaymentType.equalsIgnoreCase("cash")){
                    paymentIcon = DimensionIds.paymentCashIcon;
                }else if(jobDetail.PaymentType.equalsIgnoreCase("e-money")){
                    paymentIcon = DimensionIds.paymentEmoneyIcon;
                }

                chargeText.setCompoundDrawablesWithIntrinsicBounds(paymentIcon,0,0,0);

                // setTooltipText exists only from API 26, so older devices show no tooltip.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                    chargeText.setTooltipText(jobDetail.PaymentType);
                }
            }

            // The non-cancelled path hides the cancel remark, mirroring how the cancelled path
            // hides the complete remark.
            cancelRemarkView.setVisibility(View.GONE);

            if (jobDetail.CompletedRemark != null && !jobDetail.CompletedRemark.isEmpty()) {
                completeRemarkView.setVisibility(View.VISIBLE);
                completeRemarkView.setDescription(jobDetail.CompletedRemark);
            }

        }

        if (jobDetail.Description != null && !jobDetail.Description.isEmpty()) {
            // Phone numbers in the description become link spans, and LinkMovementMethod is what
            // lets those spans respond to taps.
            SpannableStringBuilder s = AppHelpers.linkifyPhoneNumbers(jobDetail.Description, getActivity());
            descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
            descriptionText.setText(s, TextView.BufferType.SPANNABLE);
        } else {
            descriptionText.setText(" - ");
        }

        // Revealed last, so the content appears only after every field is filled.
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean shouldLoadOnResume() {
        // Returns false; this fragment's own onResume decides whether to load.
        return false;
    }

    private void loadJobDetails() {
        loadingView.setVisibility(View.VISIBLE);

        WebServiceUtils.getTssApi(getContext())
                .getJobDetail(activity.getUserId(), jobId, new Callback<JobDetailResponse>() {
                    @Override
                    public void success(JobDetailResponse response, Response httpResponse) {
                        // Returns early unless isFragmentReady holds, so a late response touches
                        // no views then.
                        if (!isFragmentReady()) return;

                        loadingView.setVisibility(View.GONE);

                        // Only return code 200 is cached and bound. Any other code is only logged,
                        // leaving the content hidden and jobDetail null, so the next onResume
                        // requests again.
                        if (response.getReturnCode() == 200) {
                            jobDetail = response;
                            bindDetails(jobDetail);
                        } else {
                            Log.e("JobHistoryFragment", response.getReturnDesc());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (!isFragmentReady()) return;

                        Log.e("JobHistoryFragment", "Error getting job details #" + jobId);
                        // The driver sees the failure with the job id; the content stays hidden
                        // and jobDetail stays null, so a later resume retries.
                        Toast.makeText(activity, "Error getting job details #" + jobId, Toast.LENGTH_SHORT).show();

                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    public static JobDetailFragment newInstance(int jobId) {
        JobDetailFragment fragment = new JobDetailFragment();

        Bundle args = new Bundle();
        // The id travels in the arguments Bundle, which the system restores when it recreates the
        // fragment, unlike a plain field.
        args.putInt("jobId", jobId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();

        // A request still running continues, and its callback hides the loading view again when it
        // returns.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Once a response is held, every later resume rebinds it and no new request is made.
        if (jobDetail == null) {
            loadJobDetails();
        } else {
            bindDetails(jobDetail);
        }
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        jobIdText = root.findViewById(ViewIds.jobIdText);
        jobStatusText = root.findViewById(ViewIds.jobStatusText);
        timestampView = root.findViewById(ViewIds.timestampView);
        deliveryFeeText = root.findViewById(ViewIds.deliveryFeeText);
        breakdownTypeText = root.findViewById(ViewIds.breakdownTypeText);
        chargeText = root.findViewById(ViewIds.chargeText);
        cancelRemarkView = root.findViewById(ViewIds.cancelRemarkView);
        completeRemarkView = root.findViewById(ViewIds.completeRemarkView);
        descriptionText = root.findViewById(ViewIds.descriptionText);

        pointsList = root.findViewById(ViewIds.pointsList);
        pointsList.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        loadingView = root.findViewById(ViewIds.loadingView);

        // The extra and footer sections of the layout are hidden and not touched again in this
        // class.
        root.findViewById(ViewIds.extraSection).setVisibility(View.GONE);
        root.findViewById(ViewIds.footerSection).setVisibility(View.GONE);

        // Only the content is hidden until the first bind; the spinner beside it stays visible.
        rootView = root.findViewById(ViewIds.contentView);
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the id that newInstance stored; with no "jobId" key, getInt yields 0.
        jobId = getArguments().getInt("jobId");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.jobDetail, container, false);
        return rootView;
    }
}
