/*
 * Lists the driver's payslips from one request and, while resumed, listens for the system's
 * download-complete broadcast so a finished payslip download can be announced. onResume registers
 * the receiver and onPause unregisters it, and the two must stay paired. loadPayslips sends the
 * request unless one is out or the list is complete; a 200 reply fills the adapter, a 404 shows
 * its empty card, and other replies or failures show an error dialog. A pull to refresh clears the
 * rows and loads them again.
 */
package app.ui.fragments;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.driver.ui.LayoutIds;
import app.driver.ui.PayslipAdapter;
import app.driver.ui.ViewIds;

import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.DriverPayslipResponse;
import com.garnelor.kumpooldriverapp.util.WrapContentLinearLayoutManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PayslipListFragment extends BaseFragment {

  private SwipeRefreshLayout refreshLayout;
  private PayslipAdapter adapter;

  private boolean loaded = false;
  private boolean complete = false;
  private boolean showingEmpty = false;
  private boolean loading = false;

  public static PayslipListFragment newInstance() {
    return new PayslipListFragment();
  }

  private void registerDownloadReceiver() {
    // RECEIVER_EXPORTED exists from API 33, and from that level the flag is passed so the
    // broadcast sent by the system download service can reach this receiver; older levels use the
    // call without flags.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      getActivity().registerReceiver(downloadReceiver,
          new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
          Context.RECEIVER_EXPORTED);
    } else {
      getActivity().registerReceiver(downloadReceiver,
          new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    refreshLayout.setRefreshing(false);
    // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
    // relies on onResume having registered it.
    getActivity().unregisterReceiver(downloadReceiver);
  }

  @Override
  public void onResume() {
    super.onResume();
    setActionBarTitle(9);
    registerDownloadReceiver();
    // loaded is set only by a 200 or 404 reply, so after an error the next resume asks again.
    if(!loaded) loadPayslips();
  }

  @Override
  protected boolean shouldLoadOnResume() {
    // False turns the drawer off through BaseFragment.onResume.
    return false;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    refreshLayout = view.findViewById(ViewIds.payslipRefreshLayout);
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // If a request is still out, loadPayslips returns at once and that earlier reply fills the
        // cleared list.
        complete = false;
        adapter.clearPayslips();
        loadPayslips();
      }
    });

    RecyclerView recyclerView = view.findViewById(ViewIds.listRecycler);

    LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(
    activity, LinearLayoutManager.VERTICAL, false);

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView v, int dx, int dy) {
        super.onScrolled(v, dx, dy);

        // Because a 200 or 404 reply sets complete, reaching the bottom only sends a new request
        // after an error reply or a failure.
        if(!v.canScrollVertically(1)) {
          loadPayslips();
        }
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // activity is already set here, since onAttach runs before onCreate.
    adapter = new PayslipAdapter(activity);
  }

  @Override
  public View onCreateView(
  LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(LayoutIds.fragmentPayslipList, container, false);
  }

  /**
   * Created with the fragment, so it exists before onResume registers it.
   */
  private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      // Falls back to -1 when the broadcast carries no download id.
      long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
      // The success dialog appears only when the adapter reports true for this id.
      if(adapter.cancelToastForDownload(downloadId)) {
        MessageDialogFragment.newMessage("", "Payslip successfully downloaded.").show(activity.getSupportFragmentManager(), "paysliplistmsg");
      }
    }
  };

  private void loadPayslips() {
    if(complete || loading) return;
    loading = true;
    // Posted to the refresh view's queue so the spinner is switched on from the UI thread.
    refreshLayout.post(new Runnable() {
      @Override public void run() {
        refreshLayout.setRefreshing(true);
      }
    });

    int loginId = activity.getUserId();
    WebServiceUtils.getTssApi(getContext()).getPayslip(loginId, new Callback<DriverPayslipResponse>() {
      @Override public void success(DriverPayslipResponse payslipResult, Response response) {
        loading = false;
        // loading is cleared before this check so a later load can still run after the screen was
        // left.
        if(!isFragmentReady()) return;

        refreshLayout.setRefreshing(false);
        if(payslipResult.getReturnCode() == 200) {
          if(payslipResult.List != null && !payslipResult.List.isEmpty()) {
            adapter.addPayslips(payslipResult.List);
            adapter.notifyDataSetChanged();
            if(showingEmpty) {
              //remove the empty payslip card if it is showing
              showingEmpty = false;
              adapter.setLoading(false);
            }
          }

          loaded = true;
          complete = true; //no paging: one request returns every payslip
        }
        else if(payslipResult.getReturnCode() == 404) {
          loaded = true;
          complete = true;

          if(adapter.getItemCount() == 0 && !showingEmpty) {
            showingEmpty = true;
            adapter.setLoading(true);
          }
        }
        else {
          // loaded and complete stay false, so a scroll, pull or resume retries the request.
          MessageDialogFragment.newMessage("", "Error getting payslip.").show(activity.getSupportFragmentManager(), "paysliplisteror");
        }
      }

      @Override public void failure(RetrofitError e) {
        loading = false;
        if(!isFragmentReady()) return;

        refreshLayout.setRefreshing(false);
        Log.e("PayslipListFrag", "Error getting payslip list");
        MessageDialogFragment.newMessage("", "Error getting payslip.").show(activity.getSupportFragmentManager(), "paysliplisteror");
      }
    });
  }

}
