/*
 * Lists a job's points in a RecyclerView, either as full interactive cards (mode 0) or as compact
 * summaries with completion times (mode 1). Taps for calling, WhatsApp, navigation, maps and
 * photos go to a PointActionListener. Points arrive through the constructors or through setPoints
 * and setPointsAndHighlight, which copy the list and rebind every row. Each card bind rebuilds its
 * listeners and its photo strip's CheckableListAdapter, and it restores two kinds of per-row state
 * kept in the adapter: which non-selected rows a tap has opened (openRowKeys), and which row has
 * photo selection open (expanded, expandedPosition). The row whose PointID equals selectedPointId
 * always stays open, while the highlighted point is forced closed.
 */
package app.driver.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnelor.kumpooldriverapp.model.Point;
import com.garnelor.kumpooldriverapp.util.WrapContentLinearLayoutManager;
import com.garnelor.kumpooldriverapp.view.CompoundTitleAndDescView;

import app.util.AppHelpers;
import app.util.KeyboardUtils;
import app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PointsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives every user action from the cards. Each call is skipped while the adapter's listener
     * is null.
     */
    public interface PointActionListener {
        void onWhatsAppPhone(String contactPhoneNumber);
        void onCallPhone(String contactPhoneNumber);
        void onNavigate(double lat, double lng, String name);
        void onShowOnMap(double lat, double lng, String name);
        void onSubmitPhotos(int pointId, ArrayList<String> photoPathList);
        void onPhotoClick(String photoPath);
        /**
         * The adapter passes 350 for pick-up points and 345 otherwise, with the point's PointID as
         * pointId.
         */
        void onAddPhoto(int requestId, int pointId);
    }

    /**
     * Null when the adapter is built with the three-argument constructor, which turns every tap
     * callback into a no-op.
     */
    private PointActionListener listener;
    private ArrayList<Point> points;
    /**
     * PointID of the current point. Its row is always open, uses the selected background, and
     * ignores whole-row taps.
     */
    private int selectedPointId;
    /**
     * 0 shows full cards and 1 shows summaries, as getItemViewType maps it.
     */
    private int mode;
    /**
     * Position of the row with photo selection open, or -1. It is kept together with expanded so
     * that collapseExpandedItem can rebind that row.
     */
    private int expandedPosition;
    private boolean readOnly;
    /**
     * True while a row is in photo selection mode. Only one row is tracked at a time.
     */
    private boolean expanded;
    /**
     * Keys are decimal strings of the int returned by the holder's getBindingAdapterPosition(). A key that is present
     * means a tap opened that row's container.
     */
    private ArrayList<String> openRowKeys;

    /**
     * PointID whose row is forced closed on bind. -1 means none, and only a positive id replaces
     * it.
     */
    private int highlightedPointId;

    /**
     * Copies the incoming list, so later changes to the caller's list do not reach the rows, and
     * then rebinds every row. A highlight id of 0 or below keeps the previous highlight instead of
     * clearing it, so setPoints, which passes -1, leaves an earlier highlight in force.
     */
    private void updatePoints(List<Point> points, int selectedPointId, int pointIdToHighlight){
        this.points = new ArrayList<>(points);
        this.selectedPointId = selectedPointId;
        if(pointIdToHighlight > 0) this.highlightedPointId = pointIdToHighlight;
        this.notifyDataSetChanged();
    }

    /**
     * Closes photo selection on this holder directly, without a rebind, and clears the
     * adapter-wide expanded state. It returns false when selection was not open.
     */
    private boolean collapseDetails(PointViewHolder holder){
        if(isDetailsVisible(holder)){
            holder.uploadPhotosButton.setVisibility(View.INVISIBLE);
            holder.expandText.setVisibility(View.VISIBLE);
            holder.collapseButton.setVisibility(View.INVISIBLE);
            holder.photoAdapter.setSelectionMode(false);
            expanded = false;
            expandedPosition = -1;
            return true;
        }
        return false;
    }

    /**
     * Rebinds the expanded row before clearing the state, because notifyItemChanged needs
     * expandedPosition still set, and the bind then resets that row's selection controls. Returns
     * false when no row was expanded.
     */
    public boolean collapseExpandedItem(){

        if(isExpanded()){
            notifyItemChanged(expandedPosition);
            expanded = false;
            expandedPosition = -1;
            return true;
        }
        return false;
    }

    public boolean isExpanded() {
        return expanded;
    }

    // the upload button is only shown while a row's photo selection is open
    public boolean isDetailsVisible(PointViewHolder pointViewHolder){
        return pointViewHolder.uploadPhotosButton.getVisibility() == View.VISIBLE;
    }

    /**
     * The listener may be null, since every callback checks it first. The readOnly argument
     * decides whether status containers are hidden.
     */
    public PointsAdapter(ArrayList<Point> points, PointActionListener listener, int selectedPointId, int mode, boolean readOnly) {
        openRowKeys = new ArrayList<>();
        this.expanded = false;
        this.expandedPosition = -1;
        highlightedPointId = -1;
        this.readOnly = false;
        this.points = points;
        this.listener = listener;
        this.selectedPointId = selectedPointId;
        this.mode = mode;
        this.readOnly = readOnly;
    }


    /**
     * Leaves the listener null and readOnly false, so rows show their status but taps on actions
     * call nothing.
     */
    public PointsAdapter(ArrayList<Point> points, int selectedPointId, int mode) {
        openRowKeys = new ArrayList<>();
        this.expanded = false;
        this.expandedPosition = -1;
        highlightedPointId = -1;
        this.readOnly = false;
        this.points = points;
        this.selectedPointId = selectedPointId;
        this.mode = mode;
    }

    /**
     * Keeps any highlight set earlier, because -1 is not a positive id.
     */
    public void setPoints(List<Point> points, int selectedPointId){ updatePoints(points, selectedPointId, -1); }

    public void setPointsAndHighlight(List<Point> points, int selectedPointId, int highlightId){ updatePoints(points, selectedPointId, highlightId);}


    @Override
    public int getItemCount() {
        if(points != null) return points.size();
        return 0;
    }

    /**
     * The type depends only on mode, so every row in one adapter uses the same layout: mode 0
     * gives full cards (1) and mode 1 gives summaries (2).
     */
    @Override
    public int getItemViewType(int position) {
        if (mode == 0) return 1;
        else if (mode == 1) return 2;
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PointViewHolder) {
            PointViewHolder pointHolder = (PointViewHolder) holder;
            Point point = points.get(position);

            // Hidden points stay in the list so positions still match the data, but their rows
            // collapse to GONE with zero width and height. Visible rows get fresh
            // MATCH_PARENT/WRAP_CONTENT params because a recycled holder may still carry the zero
            // size.
            if(!point.HideInDriverApp) {
                pointHolder.itemView.setVisibility(View.VISIBLE);
                pointHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            }
            else{
                pointHolder.itemView.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = pointHolder.itemView.getLayoutParams();
                params.height = 0;
                params.width = 0;
                pointHolder.itemView.setLayoutParams(params);
            }

            pointHolder.addressText.setText(AppHelpers.insertLineBreaks(point.Address));
            pointHolder.statusText.setText(point.StatusDesc);
            // Type is compared to PICK_UP ignoring case, and any other value gets the drop-off
            // icon.
            pointHolder.typeIcon.setImageDrawable(pointHolder.context.getResources().getDrawable(point.Type.equalsIgnoreCase("PICK_UP") ? DrawableIds.pickUpIcon : DrawableIds.dropOffIcon));
            pointHolder.remarkView.setDescription(point.Remark);
            pointHolder.nameView.setDescription(point.Name);

            // The leg line needs both distance and duration above zero. For 3.5 km it joins "3.5
            // km" and the formatted duration through joinWithBullet. Otherwise the line is hidden,
            // so a recycled row shows no stale leg.
            if(point.DurationInSecFromPreviousPoint > 0 && point.DistanceInKMFromPreviousPoint > 0){
                String duration = AppHelpers.formatDuration(point.DurationInSecFromPreviousPoint);

                pointHolder.durationText.setText(AppHelpers.joinWithBullet(point.DistanceInKMFromPreviousPoint + " km", duration).trim());

                pointHolder.durationText.setVisibility(View.VISIBLE);
            }else{
                pointHolder.durationText.setVisibility(View.GONE);
            }

            pointHolder.whatsappButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Country code and number are joined with a space and passed through
                    // toDialable before they reach the listener. The call button sends the same
                    // string to onCallPhone.
                    if(listener != null) listener.onWhatsAppPhone(KeyboardUtils.toDialable(String.format(Locale.ENGLISH, "%s %s", point.CountryCode, point.PhoneNumber)));
                }
            });

            pointHolder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null) listener.onCallPhone(KeyboardUtils.toDialable(String.format(Locale.ENGLISH,  "%s %s", point.CountryCode, point.PhoneNumber)));
                }
            });

            pointHolder.navigateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null) listener.onNavigate(point.Lat, point.Lng, point.Name);
                }
            });

            pointHolder.mapText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null) listener.onShowOnMap(point.Lat, point.Lng, point.Name);
                }
            });

            // The card elevation dimension, in pixels as getDimension returns it, is passed to
            // expandTouchArea for each of the five small controls.
            float elevation = pointHolder.context.getResources().getDimension(DimenResources.cardElevation);
            ViewUtils.expandTouchArea(pointHolder.navigateText, pointHolder.itemView, elevation);
            ViewUtils.expandTouchArea(pointHolder.mapText, pointHolder.itemView, elevation);
            ViewUtils.expandTouchArea(pointHolder.whatsappButton, pointHolder.itemView, elevation);
            ViewUtils.expandTouchArea(pointHolder.callButton, pointHolder.itemView, elevation);
            ViewUtils.expandTouchArea(pointHolder.checkIcon, pointHolder.itemView, elevation);

            // tapping a non-selected row toggles its details container
            pointHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(selectedPointId != point.PointID) {

                        boolean open = true;
                        // Keys are adapter positions, not PointIDs, so an opened row stays open by
                        // position. Tapping the row at position 2 adds "2" and expands it, and
                        // tapping it again removes "2" and collapses it. If the points are
                        // reordered, the key stays on position 2.
                        int pos = pointHolder.getBindingAdapterPosition();
                        if (openRowKeys.contains("" + pos)) {
                            open = false;
                            openRowKeys.remove("" + pos);
                        } else {
                            open = true;
                            openRowKeys.add("" + pos);
                        }
                        if (open) {
                            AppHelpers.expandView(pointHolder.selectedContainer);
                            pointHolder.checkIcon.setImageDrawable(pointHolder.context.getResources().getDrawable(DrawableIds.expandedIcon));
                        } else {
                            AppHelpers.collapseView(pointHolder.selectedContainer);
                            pointHolder.checkIcon.setImageDrawable(pointHolder.context.getResources().getDrawable(DrawableIds.collapsedIcon));
                        }

                    }
                }
            });
            // The selected row is always open and shows no check icon. Its whole-row tap does
            // nothing, because the listener above skips it.
            if(selectedPointId == point.PointID){
                pointHolder.selectedContainer.setVisibility(View.VISIBLE);
                pointHolder.checkIcon.setImageDrawable(null);
                pointHolder.itemView.setBackgroundResource(DrawableIds.selectedBackground);
            }
            else{
                pointHolder.itemView.setBackgroundResource(DrawableIds.defaultBackground);
                // Other rows show the container open only while their key is present, because the
                // holder may have shown another row.
                boolean open = openRowKeys.contains("" + position);
                pointHolder.selectedContainer.setVisibility(open ? View.VISIBLE : View.GONE);
                pointHolder.checkIcon.setImageDrawable(pointHolder.context.getResources().getDrawable(open ? DrawableIds.expandedIcon : DrawableIds.collapsedIcon));
                // A highlighted row is collapsed and its key dropped even if a tap had opened it,
                // so after setPointsAndHighlight with its id it starts closed. Later binds keep
                // closing it for as long as the highlight stays.
                if(highlightedPointId > -1 && highlightedPointId == point.PointID){
                    AppHelpers.collapseView(pointHolder.selectedContainer);
                    int pos = pointHolder.getBindingAdapterPosition();
                    if (openRowKeys.contains("" + pos)) {
                        openRowKeys.remove("" + pos);
                    }
                    pointHolder.checkIcon.setImageDrawable(pointHolder.context.getResources().getDrawable(DrawableIds.collapsedIcon));
                }
            }

            ArrayList<String> photoList;
            // The photo list is copied, so the strip's adapter never shares the point's own
            // ImageList, and a null list becomes an empty strip.
            if(point.ImageList != null) photoList = new ArrayList<>(point.ImageList);
            else photoList = new ArrayList<>();
            // A new photo adapter is made on every bind and stored on the holder, so
            // collapseDetails and the expand link act on the adapter of the row currently shown.
            pointHolder.photoAdapter = new CheckableListAdapter(photoList, new CheckableListAdapter.Listener(){
                @Override
                public void onItemClick(String photoPath) {
                    if(listener != null) listener.onPhotoClick(photoPath);
                }

                @Override
                public void onFooterClick() {
                    if(listener != null) listener.onAddPhoto(point.Type.equalsIgnoreCase("PICK_UP") ? 350 : 345, point.PointID);
                }
            });

            // The footer is hidden, so adding a photo goes through addPhotoContainer. Both paths
            // send the same request code and PointID.
            pointHolder.photoAdapter.setShowFooter(false);

            pointHolder.addPhotoContainer.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    if(listener != null) listener.onAddPhoto(point.Type.equalsIgnoreCase("PICK_UP") ? 350 : 345, point.PointID);
                }
            });

            pointHolder.photoList.setAdapter(pointHolder.photoAdapter);

            pointHolder.uploadPhotosButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Photos are submitted only when at least one is selected. An empty or missing
                    // selection does nothing.
                    if (listener != null) {
                        if (pointHolder.photoAdapter != null
                                && pointHolder.photoAdapter.getSelectedItems() != null
                                && !pointHolder.photoAdapter.getSelectedItems().isEmpty()) {
                            listener.onSubmitPhotos(point.PointID, pointHolder.photoAdapter.getSelectedItems());
                        }
                    }
                }
            });

            pointHolder.collapseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    collapseDetails(pointHolder);
                }
            });

            // Every bind starts with photo selection closed. The expand link is shown only when the
            // point has photos.
            pointHolder.uploadPhotosButton.setVisibility(View.INVISIBLE);
            pointHolder.collapseButton.setVisibility(View.INVISIBLE);
            if(point.ImageList != null && point.ImageList.size() > 0) pointHolder.expandText.setVisibility(View.VISIBLE);
            else pointHolder.expandText.setVisibility(View.INVISIBLE);

            // Read-only adapters hide the status on every row. Otherwise the selected row always
            // shows it, and other rows show it only when Status is non-empty.
            if (!readOnly) {
                if(selectedPointId != point.PointID){
                    if(point.Status == null || point.Status.isEmpty()) pointHolder.statusContainer.setVisibility(View.GONE);
                    else pointHolder.statusContainer.setVisibility(View.VISIBLE);
                }else pointHolder.statusContainer.setVisibility(View.VISIBLE);
            } else {
                pointHolder.statusContainer.setVisibility(View.GONE);
            }

            // Toggles photo selection mode. While open, expandedPosition holds the value of getBindingAdapterPosition(),
            // so collapseExpandedItem can rebind that row.
            pointHolder.expandText.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // When selection is open, this repeats the steps of collapseDetails. When it
                    // is closed, it shows the upload and collapse controls and turns on checkable
                    // selection, and expandedPosition then records this row in place of any
                    // earlier one.
                    if(isDetailsVisible(pointHolder)){
                        pointHolder.uploadPhotosButton.setVisibility(View.INVISIBLE);
                        pointHolder.collapseButton.setVisibility(View.INVISIBLE);
                        pointHolder.expandText.setVisibility(View.VISIBLE);
                        pointHolder.photoAdapter.setSelectionMode(false);
                        expanded = false;
                        expandedPosition = -1;
                    }
                    else{
                        pointHolder.uploadPhotosButton.setVisibility(View.VISIBLE);
                        pointHolder.collapseButton.setVisibility(View.VISIBLE);
                        pointHolder.expandText.setVisibility(View.INVISIBLE);
                        pointHolder.photoAdapter.setSelectionMode(true);
                        expanded = true;
                        expandedPosition = pointHolder.getBindingAdapterPosition();
                    }
                }
            });

        } else if (holder instanceof SummaryViewHolder) {
            SummaryViewHolder summaryViewHolder = (SummaryViewHolder) holder;
            // Summary rows show the completion time, or " - " when CompletedTimestamp is null.
            // They pick the action string by the same case-insensitive PICK_UP test as the cards.
            Point point = points.get(position);
            summaryViewHolder.typeText.setText(point.TypeDesc);
            summaryViewHolder.addressText.setText(AppHelpers.insertLineBreaks(point.Address));
            summaryViewHolder.actionText.setText(point.Type.equalsIgnoreCase("PICK_UP") ? StringRes.pickUpAction : StringRes.dropOffAction);
            summaryViewHolder.timeText.setText(point.CompletedTimestamp != null ? AppHelpers.formatDate(point.CompletedTimestamp) : " - ");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates the full card and type 2 the summary, matching getItemViewType.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.pointItem, parent, false);
            return new PointViewHolder(parent.getContext(), v);
        } else if(viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.pointSummaryItem, parent, false);
            return new SummaryViewHolder(parent.getContext(), v);
        }
        return null;
    }

    /**
     * Looks up every view once per inflated card. onBindViewHolder fills in photoAdapter later;
     * the constructor does not.
     */
    public static class PointViewHolder extends RecyclerView.ViewHolder {


        public Context context;
        public ImageView typeIcon;
        public TextView addressText, statusText, navigateText, mapText, durationText, statusLabel, expandText;
        public ImageButton whatsappButton, callButton;
        public ViewGroup selectedContainer;
        public CompoundTitleAndDescView remarkView, nameView;
        public CheckableListAdapter photoAdapter;
        public RecyclerView photoList;
        public ViewGroup statusContainer;
        public ImageView uploadPhotosButton;
        public ViewGroup addPhotoContainer;
        public ImageView collapseButton;
        public ImageView checkIcon;


        public PointViewHolder(Context context, View itemView) {
            super(itemView);
            this .context = context;
            typeIcon = itemView.findViewById(ViewIds.typeIcon);
            statusText = itemView.findViewById(ViewIds.statusText);
            addressText = itemView.findViewById(ViewIds.pointAddressText);
            durationText = itemView.findViewById(ViewIds.durationText);

            remarkView = itemView.findViewById(ViewIds.remarkView);
            nameView = itemView.findViewById(ViewIds.nameView);
            whatsappButton = itemView.findViewById(ViewIds.whatsappButton);
            callButton = itemView.findViewById(ViewIds.callButton);
            navigateText = itemView.findViewById(ViewIds.navigateText);
            mapText = itemView.findViewById(ViewIds.mapText);
            selectedContainer = itemView.findViewById(ViewIds.selectedContainer);
            checkIcon = itemView.findViewById(ViewIds.checkIcon);
            statusContainer = itemView.findViewById(ViewIds.statusContainer);
            uploadPhotosButton = itemView.findViewById(ViewIds.uploadPhotosButton);
            expandText = itemView.findViewById(ViewIds.expandText);
            collapseButton = itemView.findViewById(ViewIds.collapseButton);
            statusLabel = itemView.findViewById(ViewIds.statusLabel);
            addPhotoContainer = itemView.findViewById(ViewIds.addPhotoContainer);

            photoList = itemView.findViewById(ViewIds.photoList);
            // The photo strip scrolls horizontally with a wrap-content layout manager, and nested
            // scrolling is turned off for it.
            photoList.setLayoutManager(new WrapContentLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            photoList.setNestedScrollingEnabled(false);

        }
    }

    /**
     * Holds the four text views of a summary row. Its context is stored, but binding reads only
     * the point.
     */
    private static class SummaryViewHolder extends RecyclerView.ViewHolder {

        public TextView typeText, addressText, actionText, timeText;
        public Context context;

        public SummaryViewHolder(Context context, View itemView) {
            super(itemView);
            this .context = context;
            typeText = itemView.findViewById(ViewIds.summaryTypeText);
            addressText = itemView.findViewById(ViewIds.summaryAddressText);
            actionText = itemView.findViewById(ViewIds.summaryActionText);
            timeText = itemView.findViewById(ViewIds.summaryTimeText);
        }
    }
}
