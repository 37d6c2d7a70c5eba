/*
 * Shows a list of points in a dialog and forwards call, message, photo and remark taps from the
 * adapter to a PointActionListener. An optional action button asks the listener to clear all, and
 * setPoints replaces the shown points while the dialog is open. Points, listener and the button
 * flag arrive only through newInstance, as plain fields.
 */
package app.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.driver.ui.DimenResources;
import app.driver.ui.LayoutIds;
import app.driver.ui.PointAdapter;
import app.driver.ui.ViewIds;
import app.util.ViewUtils;

import com.garnelor.kumpooldriverapp.model.Point;
import com.garnelor.kumpooldriverapp.util.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public class PointListDialog extends DialogFragment {
  private ArrayList<Point> points;
  private PointAdapter adapter;
  private PointActionListener actionListener;
  private boolean showActionButton;

  public static PointListDialog newInstance(ArrayList<Point> points,
  PointActionListener actionListener, boolean showActionButton) {
    PointListDialog dialog = new PointListDialog();

    dialog.actionListener = actionListener;
    dialog.points = points;
    dialog.showActionButton = showActionButton;

    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View dialogView = getActivity().getLayoutInflater().inflate(LayoutIds.dialogPointList, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setView(dialogView);

    ImageView closeButton = dialogView.findViewById(ViewIds.closeButton);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    ViewUtils.expandTouchArea(closeButton, dialogView, getResources().getDimension(DimenResources.cardElevation));

    // Adapter actions with no use here (view location, status and collect) are left empty; the
    // rest go straight to actionListener, which must therefore be set.
    adapter = new PointAdapter(0, points, new PointAdapter.OnPointActionListener() {

      @Override
      public void onCall(String phone) {
        actionListener.onCall(phone);
      }

      @Override
      public void onViewLocation(Point point) {
        //not applicable
      }

      @Override
      public void onMessage(String phone) {
        actionListener.onMessage(phone);
      }

      @Override
      public void onPhoneClick(String photo) {
        // onPhoneClick is passed on to the listener as onPhoto.
        actionListener.onPhoto(photo);
      }

      @Override
      public void onCollect(int pointId, int jobRequestId, String paymentType,
        double paymentAmount, boolean isNoPayment, boolean isBookingCodeEnabled, String currency) {

      }

      @Override
      public void onStatusClick(Point point) {
        //not applicable
      }

      @Override
      public void onRemarkClick(String remark) {
        actionListener.onRemark(remark);
      }

    }, true, true);

    RecyclerView recyclerView = dialogView.findViewById(ViewIds.pointRecycler);
    LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity(),
    LinearLayoutManager.VERTICAL, false);

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);

    ImageButton actionButton = dialogView.findViewById(ViewIds.actionButton);
    if(!showActionButton) {
      // Hidden rather than removed; its click listener is still attached below.
      actionButton.setVisibility(View.GONE);
    }
    actionButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The button is disabled at once and re-enabled 2000 ms later, so repeated taps in that
        // window cannot fire onClearAll again.
        actionButton.setEnabled(false);
        actionListener.onClearAll();
        // A Handler made without a looper uses the current thread's looper, here the UI thread of
        // the click, so the re-enable runs there.
        Handler handler = new Handler();
        final Runnable r = new Runnable() {
          public void run() {
            actionButton.setEnabled(true);
          }
        };
        handler.postDelayed(r, 2000);
      }
    });

    return builder.create();
  }

  public void setPoints(ArrayList<Point> points) {
    // Needs the adapter built in onCreateDialog; calling it earlier fails on the null adapter.
    adapter.setPoints(points);
    adapter.notifyDataSetChanged();
  }

  public interface PointActionListener {
    public void onPhoto(String photo);
    public void onCall(String phone);
    public void onMessage(String phone);
    public void onRemark(String remark);

    /**
     * Fired only by the action button.
     */
    public void onClearAll();
  }

}
