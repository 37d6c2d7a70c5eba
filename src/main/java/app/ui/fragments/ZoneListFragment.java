/*
 * Lists the zones of the signed-in user's branch, fetched from the fleet service in one request,
 * with pull-to-refresh. onResume loads until the first reply lands, and scrolling to the bottom
 * calls loadZones again, but refreshed turns those calls away once a list or 404 has arrived. Only
 * a pull clears refreshed and the rows, so the next load starts from an empty adapter.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.driver.ui.LayoutIds;
import app.driver.ui.SessionManager;
import app.driver.ui.ViewIds;
import app.driver.ui.ZoneAdapter;

import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.BranchZoneListResponse;
import com.garnelor.kumpooldriverapp.util.WrapContentLinearLayoutManager;

import java.util.Objects;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ZoneListFragment extends BaseFragment {
    private ZoneAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set by a 200 or 404 reply; onResume loads only while it is false.
     */
    private boolean zonesLoaded = false;
    /**
     * True once a 200 or 404 reply has arrived; loadZones then sends nothing until a pull clears
     * it.
     */
    private boolean refreshed = false;
    /**
     * Tracks whether the adapter's empty footer is showing, so it is switched only when that state
     * changes.
     */
    private boolean emptyShown = false;
    /**
     * True while a request is on its way, so events during it send no second request.
     */
    private boolean loading = false;

    public static ZoneListFragment newInstance() {
        return new ZoneListFragment();
    }

    @Override
    protected boolean shouldLoadOnResume(){
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(8);
        if(!zonesLoaded) loadZones(0);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        refreshLayout = view.findViewById(ViewIds.zoneRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // loading is not cleared here, so a pull during a request is ignored by loadZones
                // and that request's reply fills the emptied list.
                refreshed = false;
                adapter.clearZones();
                adapter.notifyDataSetChanged();
                loadZones(0);
            }
        });
        RecyclerView recyclerView = view.findViewById(ViewIds.recyclerView);
        final WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                if (!rv.canScrollVertically(1)) {
                    // Once a reply has set refreshed, reaching the bottom sends nothing.
                    loadZones(0);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager.getInstance(getActivity());
        adapter = new ZoneAdapter(this.activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentZoneList,container,false);
    }

    private void loadZones(int zoneIndex){
        if(refreshed || loading) return;

        loading = true;

        refreshLayout.post(new Runnable(){
            @Override public void run(){
                refreshLayout.setRefreshing(true);
            }
        });

        SessionManager sessionManager = SessionManager.getInstance(getActivity());

        int branch;
        // The branch id is kept in the session as text; null or empty sends branch 0.
        if(sessionManager.getBranchId() != null && !Objects.equals(sessionManager.getBranchId(), "")) {
            branch = Integer.parseInt(sessionManager.getBranchId());
        }else{
            branch = 0;
        }

        WebServiceUtils.getFleetApi(getContext()).getBranchZoneList(26,branch, new Callback<BranchZoneListResponse>() {
            @Override
            public void success(BranchZoneListResponse zoneListResponse, Response response) {
                loading = false;

                if (!isFragmentReady()) return;

                refreshLayout.setRefreshing(false);
                if (zoneListResponse.getReturnCode() == 200) {

                    // Zones are appended; a pull empties the adapter before the next load, so a
                    // refresh does not repeat rows.
                    adapter.addZones(zoneListResponse.List);
                    adapter.notifyDataSetChanged();

                    if (emptyShown) {
                        emptyShown = false;
                        adapter.setShowFooter(false);
                    }

                    zonesLoaded = true;
                    refreshed = true;

                } else if (zoneListResponse.getReturnCode() == 404) {
                    zonesLoaded = true;
                    refreshed = true;
                    if(adapter.getItemCount() == 0 && !emptyShown){
                        emptyShown = true;
                        adapter.setShowFooter(true);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Other codes leave refreshed false, so a scroll to the bottom or onResume
                    // tries again.
                    MessageDialogFragment.newMessage("", "Error getting zone.").show(activity.getSupportFragmentManager(), "zonelisteror");
                }
            }
            @Override
            public void failure(RetrofitError error) {
                // As with an error code, refreshed stays false, so the load can be retried.
                loading = false;

                if (!isFragmentReady()) return;

                refreshLayout.setRefreshing(false);
                Log.e("ZoneListFrag", "Error getting zone list");
                MessageDialogFragment.newMessage("", "Error getting zone.").show(activity.getSupportFragmentManager(), "zonelisteror");
            }
        });
    }
}
