/*
 * Binds JobSummary rows for a RecyclerView, with an optional extra row after the last job that
 * shows an empty-list message chosen by headerType. Each job row builds its price, title, date,
 * address and status from the job's fields. A status switch then overrides the label, colours,
 * date text and which views show. A row tap goes to the JobActionListener: accept for broadcast
 * jobs, open for others, or locked when details are not allowed. addJobs does not refresh the
 * list, so rows appear only after a later notify call such as clearJobs or setShowFooter.
 */
package app.driver.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppHelpers;
import app.util.DateFormats;

import com.garnelor.kumpooldriverapp.model.JobSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JobSummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface JobActionListener {
        void onJobAccept(int jobId);
        void onJobOpen(int jobId);
        void onJobLocked();
    }

    public static class JobViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public TextView priceText;
        public TextView statusText;
        public TextView dateText;
        public TextView addressText;
        public TextView dropOffText;
        public TextView waypointText;
        public ImageView pickUpIcon;
        public ImageView vehicleIcon;
        public ImageView statusIcon;
        public Context context;

        public JobViewHolder(Context context, View itemView) {
            super(itemView);

            titleText = itemView.findViewById(ViewIds.jobTitle);
            priceText = itemView.findViewById(ViewIds.jobPrice);
            statusText = itemView.findViewById(ViewIds.jobStatus);
            dateText = itemView.findViewById(ViewIds.jobDate);
            addressText = itemView.findViewById(ViewIds.address);
            dropOffText = itemView.findViewById(ViewIds.jobDropOff);
            waypointText = itemView.findViewById(ViewIds.jobWaypoint);
            pickUpIcon = itemView.findViewById(ViewIds.jobPickUpIcon);
            vehicleIcon = itemView.findViewById(ViewIds.jobVehicleIcon);
            statusIcon = itemView.findViewById(ViewIds.jobStatusIcon);
            this.context = context;
        }
    }

    /**
     * The emptyText initializer runs after super(itemView) returns, so itemView is already set
     * when findViewById is called.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView emptyText = itemView.findViewById(ViewIds.jobListEmpty);

        public Context context;

        public HeaderViewHolder(Context context, View itemView) {
            super(itemView);

            this.context = context;
        }

    }

    private JobActionListener listener;
    /**
     * Starts false, so there is no extra row until setShowFooter(true) is called.
     */
    private boolean showFooter = false;
    /**
     * 0 and 1 pick the empty-list text. 0 also keeps the drop-off text and pick-up icon visible on
     * every job row.
     */
    private int headerType;
    private ArrayList<JobSummary> jobs = new ArrayList<JobSummary>();

    public JobSummaryAdapter(JobActionListener listener, int headerType) {
        this.listener = listener;
        this.headerType = headerType;
    }

    /**
     * Appends without notifying, so the new jobs are not drawn until a notify call follows.
     */
    public void addJobs(List<JobSummary> jobs) {
        this.jobs.addAll(jobs);
    }

    public void clearJobs()
    {
        this.jobs.clear();
        this.notifyDataSetChanged();
    }

    public void setShowFooter(boolean showFooter)
    {
        this.showFooter = showFooter;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        // Worked example: 5 jobs with showFooter true give 6 rows, and the extra row is at
        // position 5.
        int count = showFooter ? 1 : 0;

        if (jobs != null) {
            count += jobs.size();
        }

        return count;
    }

    @Override
    public int getItemViewType(int position)
    {

        // While showFooter is true, only the row after the last job binds as a header.
        if(showFooter && position == jobs.size())
        {
            return 2;
        }
        else
        {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof  JobViewHolder) {
            JobViewHolder jobHolder = (JobViewHolder)holder;
            final JobSummary job = jobs.get(position);

            // This check runs first, so the charter label replaces both the price and the
            // no-payment label.
            boolean isCharter = job.BreakdownService.equalsIgnoreCase("kumcharter");

            if(isCharter)
            {
                jobHolder.priceText.setText(jobHolder.context.getResources().getString(StringRes.charterLabel));
            }
            else if(!job.IsNoPayment)
            {
                // Default currency when Currency is null or empty. A Charge of 12.5 then shows as
                // "RM 12.50", and Locale.ENGLISH keeps the dot as the decimal sign.
                String currency = "RM";

                if(job.Currency!=null && !job.Currency.isEmpty())
                {
                    currency = job.Currency;
                }

                jobHolder.priceText.setText(
                    String.format(Locale.ENGLISH, "%s %.2f", currency, job.Charge));
            }
            else
            {
                jobHolder.priceText.setText(
                    jobHolder.context.getResources().getString(StringRes.noPaymentLabel));
            }

            if (job.ScheduledTimestamp != null) {

                String dateText = AppHelpers.formatDate(job.ScheduledTimestamp);
                jobHolder.dateText.setText(dateText);
            }

            // Defaults set before the status switch. Statuses the switch does not list, such as
            // BROADCASTED, keep this neutral background and action label.
            jobHolder.statusText.setBackgroundResource(DrawableIds.neutralBackground);

            String statusDesc = jobHolder.context.getResources().getString(StringRes.actionLabel);
            jobHolder.statusText.setText(statusDesc);

            String jobIdDesc = "";
            // Worked example: with 2 waypoints the title gets "- " plus the waypoints label.
            // waypointText shows "2 " followed by the plural string for quantity 2.
            if (job.WaypointCount > 0) {
                jobIdDesc = "- " + jobHolder.context.getString(StringRes.waypointsLabel);
                jobHolder.waypointText.setText(String.format(Locale.ENGLISH,
                    "%d %s", job.WaypointCount, jobHolder.context.getResources().getQuantityString(StyleIds.waypointsPlural,
                        job.WaypointCount, job.WaypointCount)));
                jobHolder.waypointText.setVisibility(View.VISIBLE);
            } else {
                jobHolder.waypointText.setVisibility(View.GONE);
            }

            // With no waypoints and JobRequestID 123, jobIdDesc is " #123". The title is then the
            // service, a space, and " #123".
            jobIdDesc += " #" + job.JobRequestID;
            // The else branch hides waypointText and the pick-up icon but leaves dropOffText as it
            // was. The status switch below may still change dropOffText.
            if(job.Status.equalsIgnoreCase("BROADCASTED")
                || headerType == 0)
            {
                jobHolder.dropOffText.setVisibility(View.VISIBLE);
                jobHolder.pickUpIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                jobHolder.waypointText.setVisibility(View.GONE);
                jobHolder.pickUpIcon.setVisibility(View.GONE);
            }

            jobHolder.titleText.setText(String.format(Locale.ENGLISH, "%s %s", job.BreakdownService, jobIdDesc));

            if (job.JobHasOKUPax) {
                // The OKU icon goes at the right end of the title. Clearing it in the else branch
                // matters because views are recycled.
                jobHolder.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.okuIcon, 0);
            } else {
                jobHolder.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            if (job.VehicleType != null && !job.VehicleType.isEmpty()) {
                // A VehicleType starting with "MOTOR" in any case shows the motorcycle icon. Any
                // other non-empty type shows the car icon, to the left of the date.
                int resId = job.VehicleType.toUpperCase().startsWith("MOTOR") ? DrawableIds.motorcycleIcon : DrawableIds.carIcon;
                jobHolder.dateText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            } else {
                jobHolder.dateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // Address is used when it is non-empty. Otherwise PickUpLocation is shown.
            jobHolder.addressText.setText(AppHelpers.insertLineBreaks(
                job.Address != null && !job.Address.isEmpty() ? job.Address : job.PickUpLocation));
            jobHolder.dropOffText.setText(AppHelpers.insertLineBreaks(job.DropOffLocation));

            // Reads NotAllowViewDetails and Status on each click, from the job captured when this
            // row was bound.
            View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {

                    if(!job.NotAllowViewDetails)
                    {
                        if(job.Status.equalsIgnoreCase("BROADCASTED"))
                        {
                            listener.onJobAccept(job.JobRequestID);
                        }
                        else
                        {
                            listener.onJobOpen(job.JobRequestID);
                        }
                    }
                    else
                    {
                        listener.onJobLocked();
                    }
                }
            };

            jobHolder.itemView.setOnClickListener(onClickListener);

            // Reset on each bind, because recycled rows may carry the colour of an earlier status.
            jobHolder.statusText.setTextColor(jobHolder.context.getResources().getColor(ThemeResources.statusTextDefault));

            // Matching here is exact-case, unlike the equalsIgnoreCase checks above. A status in
            // another case keeps the defaults set earlier.
            switch(job.Status)
            {
                case "ASSIGNED":
                case "ACCEPTED":
                case "REACHED_PICK_UP":
                case "SCHEDULED":
                    String statusText = job.Status;
                    // Replaces the plain date set earlier with a range built from the time slot.
                    if(job.ScheduledTimestamp !=null)
                    {
                        String dateDesc = AppHelpers.formatDateRangeOrNow(
                            job.ScheduledTimestamp, job.TimeSlotStartTime, job.TimeSlotEndTime, true);
                        jobHolder.dateText.setText(dateDesc);
                    }

                    if(job.Status.equals("ASSIGNED"))
                    {
                        jobHolder.statusText.setBackgroundResource(DrawableIds.warningBackground);
                        statusText = jobHolder.context.getResources().getString(StringRes.assignedLabel);
                    }
                    else if(job.Status.equals("ACCEPTED") || job.Status.equals("REACHED_PICK_UP"))
                    {
                        jobHolder.statusText.setBackgroundResource(DrawableIds.neutralBackground);

                        if (job.Status.equals("ACCEPTED")) {
                            statusText = jobHolder.context.getResources().getString(StringRes.acceptedLabel);
                        } else {
                            statusText = jobHolder.context.getResources().getString(StringRes.reachedPickUpLabel);
                        }
                    }
                    else
                    {
                        // Only SCHEDULED reaches this branch. It shows the raw Status string on a
                        // warning background.
                        jobHolder.statusText.setBackgroundResource(DrawableIds.warningBackground);
                    }

                    // Shuttle jobs with a JobTimestamp get " (ETA: time)" appended to the date
                    // text just set.
                    if (job.BreakdownType.equalsIgnoreCase("shuttle") && job.JobTimestamp != null) {
                        jobHolder.dateText.setText(jobHolder.dateText.getText() + " (ETA: " + DateFormats.timeFormat.format(job.JobTimestamp) + ")");
                    }

                    jobHolder.statusText.setText(statusText);
                    // Active jobs show the pick-up address and vehicle icon, and hide the drop-off
                    // text and status icon.
                    jobHolder.dropOffText.setVisibility(View.GONE);
                    jobHolder.statusIcon.setVisibility(View.GONE);
                    jobHolder.addressText.setVisibility(View.VISIBLE);
                    jobHolder.vehicleIcon.setVisibility(View.VISIBLE);
                    break;

                case "REACHED_DROP_OFF":
                case "DELIVERY_IN_PROGRESS":
                    // DELIVERY_IN_PROGRESS shows the in-progress label. REACHED_DROP_OFF shows the
                    // delivered label.
                    jobHolder.statusText.setText(jobHolder.context.getResources().getString(
                        job.Status.equals("DELIVERY_IN_PROGRESS") ? StringRes.inProgressLabel : StringRes.deliveredLabel));
                    jobHolder.statusText.setTextColor(jobHolder.context.getResources().getColor(ThemeResources.statusTextInProgress));

                    if (job.DropOffTimestamp != null)
                    {
                        // Shuttle jobs show a single drop-off date. Other jobs show a range from
                        // DropOffStartTime to DropOffEndTime.
                        if (job.BreakdownType.equalsIgnoreCase("shuttle")) {
                            jobHolder.dateText.setText(AppHelpers.formatDate(job.DropOffTimestamp));
                        } else {
                            String dateDesc = AppHelpers.formatDateRangeOrNow(
                                job.DropOffTimestamp, job.DropOffStartTime, job.DropOffEndTime, true);
                            jobHolder.dateText.setText(dateDesc);
                        }

                        // Without a DropOffTimestamp the date and the neutral background set
                        // earlier stay.
                        jobHolder.statusText.setBackgroundResource(DrawableIds.deliveryBackground);
                    }

                    jobHolder.dropOffText.setVisibility(View.VISIBLE);
                    jobHolder.statusIcon.setVisibility(View.VISIBLE);
                    jobHolder.addressText.setVisibility(View.GONE);
                    jobHolder.vehicleIcon.setVisibility(View.GONE);
                    break;

                case "COMPLETED":
                    // This branch sets no visibility, so the address, drop-off text and icons stay
                    // as set above or by an earlier bind of the recycled view.
                    jobHolder.statusText.setBackground(null);
                    jobHolder.statusText.setText(job.StatusDesc.toUpperCase());
                    jobHolder.statusText.setTextColor(jobHolder.context.getResources().getColor(ThemeResources.statusTextCompleted));
                    jobHolder.dateText.setText(AppHelpers.formatDateTwoLines(job.CompletedTimestamp));
                    break;

                case "REJECT_DRIVER":
                case "REJECT_SYS_ADMIN":
                case "REJECT_CUSTOMER":
                    // All three reject statuses share the cancelled label, colour and date
                    // handling.
                    jobHolder.statusText.setText(jobHolder.context.getResources().getString(StringRes.cancelledLabel));
                    jobHolder.statusText.setBackground(null);
                    jobHolder.statusText.setTextColor(jobHolder.context.getResources().getColor(ThemeResources.statusTextCancelled));

                    if (job.CancelledTimestamp != null) {
                        jobHolder.dateText.setText(AppHelpers.formatDateTwoLines(job.CancelledTimestamp));
                    }
                    break;
            }

        } else if (holder instanceof HeaderViewHolder) {

            HeaderViewHolder headerHolder = (HeaderViewHolder)holder;

            // Any other headerType leaves emptyText as inflated from the layout.
            if (headerType == 0) {
                headerHolder.emptyText.setText(headerHolder.context.getString(StringRes.emptyBroadcastLabel));
            } else if (headerType == 1) {
                headerHolder.emptyText.setText(headerHolder.context.getString(StringRes.emptyHistoryLabel));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        // Any type other than 1 or 2 returns null.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.jobItem, parent, false);
            return new JobViewHolder(parent.getContext(), itemView);
        } else if (viewType == 2) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.jobHeader, parent, false);
            return new HeaderViewHolder(parent.getContext(), headerView);
        }

        return null;
    }

}
