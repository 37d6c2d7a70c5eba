/*
 * Lists the driver's payout history twenty rows per page, loading the next page when the list is
 * scrolled to its end and starting over on a pull to refresh. loadPayouts is the single entry
 * point; loading, lastPage and the pull counter decide whether a request goes out and whether its
 * reply still counts. A 200 reply appends rows and advances the page, a 404 ends paging and may
 * show the adapter's empty card, and any other reply shows an error dialog.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.driver.ui.LayoutIds;
import app.driver.ui.TotalsAdapter;
import app.driver.ui.ViewIds;

import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.PayoutHistoryResponse;
import com.garnelor.kumpooldriverapp.util.WrapContentLinearLayoutManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PayoutHistoryFragment extends BaseFragment {

  private SwipeRefreshLayout refreshLayout;
  private TotalsAdapter adapter;

  private int pageIndex = 0;
  private boolean loaded = false;
  private boolean lastPage = false;
  private boolean showingEmpty = false;
  private boolean loading = false;
  /**
   * Counts the pulls. A reply to a request sent before the latest pull is dropped, so an old page
   * never joins the cleared list.
   */
  private int pulls = 0;

  public static PayoutHistoryFragment newInstance() {
    return new PayoutHistoryFragment();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops the spinner when the screen leaves the foreground.
    refreshLayout.setRefreshing(false);
  }

  @Override
  public void onResume() {
    super.onResume();
    setActionBarTitle(2);
    // Only a 200 or 404 reply sets loaded, so a screen whose first load failed tries again on each
    // resume.
    if(!loaded) loadPayouts();
  }

  @Override
  protected boolean shouldLoadOnResume() {
    // False turns the drawer off through BaseFragment.onResume.
    return false;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    refreshLayout = view.findViewById(ViewIds.payoutRefreshLayout);
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // A pull clears the rows and starts again at page 0, even while a request is still on
        // its way.
        pageIndex = 0;
        adapter.clearItems();
        lastPage = false;
        loading = false;
        pulls++;
        loadPayouts();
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

        // canScrollVertically(1) is false once the bottom is reached; loadPayouts itself ignores
        // the call while a request is out or the last page is in.
        if(!v.canScrollVertically(1)) {
          loadPayouts();
        }
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Made in onCreate rather than with the view, so fetched rows survive the view being rebuilt.
    adapter = new TotalsAdapter();
  }

  @Override
  public View onCreateView(
  LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(LayoutIds.fragmentPayoutHistory, container, false);
  }

  private void loadPayouts() {
    if(lastPage || loading) return;
    loading = true;
    // Posted to the refresh view's queue so the spinner is switched on from the UI thread after
    // the current work.
    refreshLayout.post(new Runnable() {
      @Override public void run() {
        refreshLayout.setRefreshing(true);
      }
    });

    int loginId = activity.getUserId();
    // Captures the pull count at send time; the reply compares it with pulls to learn whether a
    // pull came in between.
    final int pull = pulls;
    WebServiceUtils.getTssApi(getContext()).getPayoutHistory(loginId, pageIndex, 20, new Callback<PayoutHistoryResponse>() {
      @Override public void success(PayoutHistoryResponse payoutResult, Response response) {
        // A stale reply returns before clearing loading, because loading now belongs to the
        // request the newer pull sent.
        if(pull != pulls) return;
        loading = false;
        if(!isFragmentReady()) return;
        
        refreshLayout.setRefreshing(false);
        if (payoutResult.getReturnCode() == 200) {
          if(payoutResult.List != null && !payoutResult.List.isEmpty()) {
            adapter.addItems(payoutResult.List);
            adapter.notifyDataSetChanged();
            if(showingEmpty) {
              //remove the empty earnings card if it is showing
              showingEmpty = false;
              adapter.setLoading(false);
            }
          }

          loaded = true;
          pageIndex++;

          // PageNumber comes from the reply; with 20 rows per page, PageNumber 1 gives lastIndex
          // 40, so a TotalCount of 35 marks the last page while 41 leaves one more to fetch.
          int lastIndex = (payoutResult.PageNumber + 1) * 20;
          if(payoutResult.TotalCount <= lastIndex) lastPage = true;
        }
        else if(payoutResult.getReturnCode() == 404) {
          loaded = true;
          lastPage = true;

          // The empty card is shown only when no rows are listed, and only once.
          if(adapter.getItemCount() == 0 && !showingEmpty) {
            showingEmpty = true;
            adapter.setLoading(true);
          }
        }
        else {
          // loaded and pageIndex are left alone, so the same page is asked for again on the next
          // scroll, pull or resume.
          MessageDialogFragment.newMessage("", "Error getting payout history.").show(activity.getSupportFragmentManager(), "payoutlisteror");
        }

      }

      @Override public void failure(RetrofitError e) {
        if(pull != pulls) return;
        loading = false;
        if(!isFragmentReady()) return;

        refreshLayout.setRefreshing(false);
        Log.e("PayoutHisListFrag", "Error getting payout history list");
        MessageDialogFragment.newMessage("", "Error getting payout history.").show(activity.getSupportFragmentManager(), "payoutlisteror");
      }
    });
  }

}
