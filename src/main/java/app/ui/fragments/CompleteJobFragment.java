/*
 * Shows a summary of the job being finished and, when the driver swipes the button, reports the
 * current point as completed. newInstance stores the job id and the job detail serialized as JSON
 * in the arguments. onCreate parses them back into mJobId and mJobDetail, and onViewCreated reads
 * that detail to fill every view before it sets the swipe listener. The swipe calls completeJob,
 * which hides the swipe button behind a loading view and sends the status update. On a 200 return
 * code it updates the session and switches the activity to the scheduled screen; otherwise it
 * restores the button and shows an error dialog.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.swipebutton_library.SwipeButton;
import com.google.gson.Gson;
import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.JobDetailResponse;
import com.garnelor.kumpooldriverapp.model.JobStatusRequest;
import com.garnelor.kumpooldriverapp.model.Point;
import com.garnelor.kumpooldriverapp.model.UpdatePointStatusResponse;
import com.garnelor.kumpooldriverapp.util.WrapContentLinearLayoutManager;
import com.garnelor.kumpooldriverapp.view.CompoundTitleAndDescView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.driver.api.JobRequestApi;
import app.driver.ui.DimensionIds;
import app.driver.ui.LayoutIds;
import app.driver.ui.PointsAdapter;
import app.driver.ui.SessionManager;
import app.driver.ui.StringRes;
import app.driver.ui.ViewIds;
import com.example.swipebutton_library.OnActiveListener;
import app.util.AppHelpers;
import app.util.DateFormats;
import app.util.KeyboardUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CompleteJobFragment extends BaseFragment
{
    /**
     * Parsed from the arguments in onCreate. onViewCreated and completeJob read its fields without
     * a null check, so the fragment needs the "JobDetailsResponse" argument that newInstance
     * supplies.
     */
    private JobDetailResponse mJobDetail;

    private int mJobId;

    private EditText mReasonEditText;

    private SwipeButton mSwipeButton;

    private CompoundTitleAndDescView mDateView;

    private View mLoadingView;

    /**
     * Runs only from the swipe listener. The remarks are sent as typed, untrimmed and possibly
     * empty. The button and the loading view swap here and swap back on each error path, so the
     * invisible button cannot be swiped again while a request is out.
     */
    private void completeJob()
    {
        if (!isFragmentReady()) return;

        String remarks = mReasonEditText.getText().toString();
        int driverId = activity.getUserId();

        mSwipeButton.setVisibility(View.INVISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);

        JobRequestApi jobApi =
                WebServiceUtils.getTssApi(getContext());
        JobStatusRequest request = new JobStatusRequest();
        request.JobRequestID = mJobId;
        request.Status = "COMPLETED";
        request.Reason = remarks;
        request.CreatedBy = driverId;
        // The point reported is the detail's CurrentPointID as it was passed in at creation, not
        // one picked on this screen.
        request.PointID = mJobDetail.CurrentPointID;

        jobApi.updatePointStatus(request, new Callback<UpdatePointStatusResponse>()
        {
            @Override
            public void success(
                    UpdatePointStatusResponse updatePointStatusResponse, Response response)
            {
                // The callback may arrive after the fragment has left the screen; when
                // isFragmentReady() is false, nothing is touched.
                if (!isFragmentReady()) return;
                // Only return code 200 counts as done. Any other code in a successful HTTP reply
                // takes the error branch, where the user sees a fixed message and the server's
                // description goes only to the log.
                if (updatePointStatusResponse.getReturnCode() == 200)
                {
                    SessionManager session = SessionManager.getInstance(activity);

                    // The session's selected index is cleared and the session is marked paused
                    // before the activity swaps to the scheduled screen.
                    session.setSelectedIndex(-1);
                    session.setPaused(true);

                    activity.showScheduledFragment();
                    activity.setIdlePoint(-1);
                }
                else
                {
                    mSwipeButton.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.INVISIBLE);

                    showMessageDialog(
                            "", "Error completing job, please try again later.",
                            "CompleteJobDialog");
                    Log.e("CompleteJobFragment", updatePointStatusResponse.getReturnDesc());
                }
            }

            @Override
            public void failure(RetrofitError error)
            {
                if (!isFragmentReady()) return;

                // A transport failure restores the swipe button so the driver can retry, and it
                // shows the same message as a non-200 reply.
                mSwipeButton.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.INVISIBLE);

                Log.e("CompleteJobFragment", "Error updating job status to completed");
                showMessageDialog(
                        "", "Error completing job, please try again later.",
                        "CompleteJobDialog");
            }
        });
    }

    /**
     * The detail goes into the Bundle as a JSON string so the arguments can carry it, and Gson
     * rebuilds it in onCreate, including when the fragment is recreated.
     */
    public static CompleteJobFragment newInstance(int jobId, JobDetailResponse jobDetail)
    {
        CompleteJobFragment fragment = new CompleteJobFragment();
        Bundle args = new Bundle();
        args.putInt("jobId", jobId);
        args.putString("JobDetailsResponse", new Gson().toJson(jobDetail));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean shouldLoadOnResume()
    {
        // Returns false, because everything shown comes from the arguments and only the swipe
        // starts the update.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        mDateView = view.findViewById(ViewIds.dateView);
        // The time shown is taken once, when the view is created, not when the swipe is done.
        mDateView.setDescription(DateFormats.timeFormat.format(new Date()));

        mReasonEditText = view.findViewById(ViewIds.reasonEditText);
        mReasonEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Hides the keyboard as soon as the remarks field loses focus.
                if (!hasFocus) KeyboardUtils.hideKeyboard(v);
            }
        });

        mSwipeButton = view.findViewById(ViewIds.swipeButton);
        // Starting state: the swipe button is shown and the loading view is hidden; completeJob
        // flips both.
        mSwipeButton.setVisibility(View.VISIBLE);

        mLoadingView = view.findViewById(ViewIds.loadingView);
        mLoadingView.setVisibility(View.INVISIBLE);

        RecyclerView jobPointsRecycler = view.findViewById(ViewIds.jobPointsRecycler);
        jobPointsRecycler.setLayoutManager(
                new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        List<Point> pointList = mJobDetail.PointList;
        if (pointList != null && !pointList.isEmpty())
        {
            // Stamps the last point of the list as completed now, before the adapter is built.
            // This changes the Point object inside mJobDetail, and the adapter's copied list holds
            // the same objects, so it shows the stamp. A null or empty list leaves the recycler
            // without an adapter.
            pointList.get(pointList.size() - 1).CompletedTimestamp = new Date();
            PointsAdapter pointsAdapter =
                    new PointsAdapter(
                            new ArrayList<>(mJobDetail.PointList), mJobDetail.CurrentPointID, 1);
            jobPointsRecycler.setAdapter(pointsAdapter);
        }

        CompoundTitleAndDescView packageSizeView = view.findViewById(ViewIds.packageSizeView);
        CompoundTitleAndDescView externalRefView = view.findViewById(ViewIds.externalRefView);
        TextView deliveryFeeView = view.findViewById(ViewIds.deliveryFeeView);
        TextView typeLabelView = view.findViewById(ViewIds.paymentTypeView);
        TextView chargeView = view.findViewById(ViewIds.chargeView);
        TextView descriptionView = view.findViewById(ViewIds.descriptionView);

        // For shuttle jobs, matched case-insensitively, the package size and external reference
        // rows are hidden; every other breakdown type fills both rows.
        if (mJobDetail.BreakdownType.equalsIgnoreCase("shuttle"))
        {
            packageSizeView.setVisibility(View.GONE);
            externalRefView.setVisibility(View.GONE);
        }
        else
        {
            // Falls back to the vehicle type when no package size description came. The external
            // reference shows " - " when it is null or empty.
            packageSizeView.setDescription(
                    mJobDetail.PackageSizeDesc == null
                    ? mJobDetail.VehicleType
                    : mJobDetail.PackageSizeDesc);
            externalRefView.setDescription(
                    mJobDetail.ExternalRefNo == null || mJobDetail.ExternalRefNo.isEmpty()
                    ? " - "
                    : mJobDetail.ExternalRefNo);
        }

        TextView jobIdView = view.findViewById(ViewIds.jobIdView);
        // The label and the id are joined with no separator added. Locale.ENGLISH keeps the id's
        // digits ASCII, so id 4512 is appended as "4512".
        jobIdView.setText(
                String.format(
                        Locale.ENGLISH, "%s%d", getResources().getString(StringRes.jobIdLabel),
                        mJobDetail.JobRequestID));

        String currencySymbol = mJobDetail.Currency;
        // When the detail has no currency, "RM" is used.
        if (currencySymbol == null || currencySymbol.isEmpty())
            currencySymbol = "RM";

        typeLabelView.setText(
                getString(
                        mJobDetail.BreakdownType.equalsIgnoreCase("shuttle")
                        ? StringRes.shuttleTypeLabel
                        : StringRes.deliveryTypeLabel));
        deliveryFeeView.setText(
                mJobDetail.DeliveryFeeCollection == null || mJobDetail.DeliveryFeeCollection.isEmpty()
                        ? " - "
                        : mJobDetail.DeliveryFeeCollection);

        // For the "kumcharter" service the charge row is hidden entirely. Otherwise it shows
        // either the formatted charge or the no-payment label.
        if (mJobDetail.BreakdownService.equalsIgnoreCase("kumcharter"))
            chargeView.setVisibility(View.GONE);
        else
        {
            chargeView.setVisibility(View.VISIBLE);

            if (!mJobDetail.IsNoPayment)
            {
                // The charge is formatted to two decimals and prefixed with the currency and a
                // space. For example, Charge 12.5 with no currency gives "RM 12.50".
                chargeView.setText(
                        String.format(
                                "%s %s", currencySymbol,
                                String.format(Locale.ENGLISH, "%.2f", mJobDetail.Charge)));

                String paymentType = mJobDetail.PaymentType;
                // A cash job whose fee is collected from the recipient also pops a reminder dialog
                // as soon as the view is built, before any swipe.
                if (paymentType != null && paymentType.equalsIgnoreCase("CASH"))
                {
                    String collectFrom = mJobDetail.DeliveryFeeCollection;
                    if (collectFrom != null
                        && collectFrom.equalsIgnoreCase(
                            "Collect From Recipient"))
                        showMessageDialog(
                                "", getString(StringRes.collectPaymentMessage),
                                "TakePaymentJobDialog");
                }
            }
            else
                chargeView.setText(getString(StringRes.noPaymentLabel));
        }

        String description = mJobDetail.Description;
        if (description != null && !description.isEmpty())
        {
            // When the description is not empty, AppHelpers.linkifyPhoneNumbers turns its phone
            // numbers into links. LinkMovementMethod is what makes those spans respond to taps.
            SpannableStringBuilder spannableString =
                    AppHelpers.linkifyPhoneNumbers(mJobDetail.Description, getActivity());
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
            descriptionView.setText(spannableString, TextView.BufferType.SPANNABLE);
        }
        else
            descriptionView.setText(" - ");

        String paymentType = mJobDetail.PaymentType;
        // The payment icon is set only when a payment type is present and the job is not marked
        // no-payment. It is placed even when the charge row is hidden for "kumcharter".
        if (paymentType != null && !paymentType.isEmpty() && !mJobDetail.IsNoPayment)
        {
            int drawableId = 0;
            // "cash" and "e-money" pick their own icons. Any other type leaves drawableId at 0,
            // which clears the left drawable.
            if (mJobDetail.PaymentType.equalsIgnoreCase("cash"))
                drawableId = DimensionIds.cashIcon;
            else if (mJobDetail.PaymentType.equalsIgnoreCase(
                    "e-money"))
                drawableId = DimensionIds.eMoneyIcon;

            chargeView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
            // setTooltipText exists only from API 26 (Android O), so older devices get no tooltip.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                chargeView.setTooltipText(mJobDetail.PaymentType);
        }

        // The swipe is the only trigger for completeJob in this class.
        mSwipeButton.setOnActiveListener(
                new OnActiveListener()
                {
                    @Override
                    public void onActive()
                    {
                        completeJob();
                    }
                });

        View contentView = view.findViewById(ViewIds.contentView);
        AppHelpers.setupHideKeyboardOnTouch(contentView, getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null)
        {
            // getInt returns 0 when "jobId" is absent. When the JSON string is absent, mJobDetail
            // stays null.
            mJobId = args.getInt("jobId");
            String jobDetailsJson = args.getString("JobDetailsResponse");
            if (jobDetailsJson != null)
                mJobDetail = new Gson().fromJson(jobDetailsJson, JobDetailResponse.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(LayoutIds.completeJobLayout, container, false);
    }
}
