/*
 * Shows a driver's payslips in a RecyclerView, with an optional trailing loading row, and
 * downloads a payslip through the system DownloadManager when its button is tapped. Callers append
 * pages with addPayslips, show or hide the trailing row with setLoading, and empty the list with
 * clearPayslips. getItemViewType labels each row as a payslip (1) or a loading message (2), and
 * onCreateViewHolder inflates the layout for that label.
 */
package app.driver.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.garnelor.kumpooldriverapp.model.DriverPayslip;

import java.util.ArrayList;
import java.util.List;

public class PayslipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Backing list for the payslip rows. The constructor creates it empty and it is only appended
     * to or cleared, so it is never reassigned.
     */
    private ArrayList<DriverPayslip> payslips;
    private Context context;
    /**
     * When true, one extra message row is counted after the payslips.
     */
    private boolean loading = false;
    private Toast toast;
    /**
     * Id returned by the most recent enqueue. Each new download overwrites it, so only the latest
     * toast can be dismissed by id.
     */
    private long downloadId;

    public PayslipAdapter(Context context){
        this.context = context;
        payslips = new ArrayList<>();
    }

    /**
     * Builds a DownloadManager request from the payslip's URL and titles and describes it with its
     * FromDate-ToDate period. It asks for a notification that stays after the download completes.
     * The returned id and the toast are kept for cancelToastForDownload.
     */
    private void downloadPayslip(DriverPayslip payslip){
        Uri uri=Uri.parse(payslip.PaySlipUrl);
        DownloadManager.Request request=new DownloadManager.Request(uri);
        request.setTitle("Ridemate Payslip " + payslip.FromDate+"-"+payslip.ToDate);
        request.setDescription("your payslip for date " + payslip.FromDate+"-"+payslip.ToDate);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager downloadManager= (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(request);
        toast = Toast.makeText(context, "Downloading...", Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Appends without notifying observers, so the new rows appear on the next
     * notifyDataSetChanged, for example one from setLoading.
     */
    public void addPayslips(List<DriverPayslip> itemList){
        payslips.addAll(itemList);
    }

    /**
     * Dismisses the download toast and returns true when the id matches the latest enqueued
     * download. Any other id leaves the toast and returns false.
     */
    public boolean cancelToastForDownload(long downloadId){
        if(this.downloadId == downloadId){
            toast.cancel();
            return true;
        }
        return false;
    }

    public void clearPayslips(){
        payslips.clear();
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading){
        this.loading = loading;
        notifyDataSetChanged();
    }

    /**
     * Returns the payslip count plus one while loading. For example, three payslips with loading
     * set give 4, and the loading row sits at position 3.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if(loading){
            count ++;
        }
        if(payslips != null) return count + payslips.size();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // While loading is set, only the extra row after the payslips reports the loading type 2.
        if (loading && position == payslips.size()) return 2;
        else return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Payslip rows set their button listener again on every bind, so a recycled holder
        // downloads the payslip at its current position.
        if (holder instanceof PayslipViewHolder) {
            PayslipViewHolder payslipViewHolder = (PayslipViewHolder) holder;
            DriverPayslip payslip = payslips.get(position);
            payslipViewHolder.periodText.setText(payslip.FromDate +" - " + payslip.ToDate);
            payslipViewHolder.downloadButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    downloadPayslip(payslip);
                }
            });
        }else if(holder instanceof MessageViewHolder) {
            MessageViewHolder messageViewHolder = (MessageViewHolder)holder;
            messageViewHolder.messageText.setText(messageViewHolder.context.getString(StringRes.payslipsLoadingText));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.payslipItem, parent, false);
            return new PayslipViewHolder(parent.getContext(), v);
        } else if(viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.payslipMessageItem, parent, false);
            return new MessageViewHolder(parent.getContext(), v);
        }
        return null;
    }

    public static class PayslipViewHolder extends RecyclerView.ViewHolder {

        public TextView periodText;
        public Button downloadButton;
        public LinearLayout rowLayout;
        public Context context;


        public PayslipViewHolder(Context context, View itemView) {
            super(itemView);
            this .context = context;
            periodText = itemView.findViewById(ViewIds.periodText);
            rowLayout = itemView.findViewById(ViewIds.rowLayout);
            downloadButton = itemView.findViewById(ViewIds.downloadButton);

        }
    }

    private static class MessageViewHolder extends RecyclerView.ViewHolder {

        public TextView messageText;
        public Context context;


        public MessageViewHolder(Context context, View itemView) {
            super(itemView);
            this .context = context;
            messageText = itemView.findViewById(ViewIds.messageText);
        }
    }
}
