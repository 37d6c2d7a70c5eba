/*
 * Applies the next-stop summary from the server to NextStopFragment, choosing the en-route or the
 * at-stop layout and starting or stopping the fragment's periodic handlers and departure countdown
 * to match. success first drops the result if the fragment is not ready. With return code 200 it
 * either hands pending job requests to the activity or fills the views; any other result clears
 * the stop state and pauses the session. Everything is written straight into the owner's fields,
 * which DepartureCountdown and StopPointCallback read and change as well. failure shows an error
 * dialog and logs the error.
 */
package app.ui.fragments;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.driver.ui.DimensionIds;
import app.driver.ui.PointAdapter;
import app.driver.ui.SessionManager;
import app.driver.ui.StringRes;
import app.driver.ui.ThemeResources;
import app.util.AppHelpers;
import app.util.DateFormats;
import app.util.ErrorLogger;
import app.util.ImageLoader;

import com.garnelor.kumpooldriverapp.model.NextStopSummary;
import com.garnelor.kumpooldriverapp.model.Point;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Retrofit callback for the driver's next-stop summary. It fills the owner's views in one of two
 * modes: en route (flipper child 0) or at the stop (child 1). Listeners it creates keep a
 * reference to this instance.
 */
class NextStopCallback implements Callback<NextStopSummary> {
    /**
     * The driver's id, passed on to the payment and boarding requests made from the stop rows.
     */
    final int userId;
    final NextStopFragment owner;

    NextStopCallback(NextStopFragment owner, int userId) {
        this.owner = owner;
        this.userId = userId;
    }

    @Override
    public void success(NextStopSummary summary, Response response) {
        // A response arriving after the fragment stopped being ready is dropped, so no view or
        // field is touched.
        if (!owner.isFragmentReady()) return;

        owner.swipeRefresh.setRefreshing(false);

        if (summary != null && summary.getReturnCode() == 200) {
            owner.nextStop = summary;

            // Pending job requests take priority: the activity is told to show them and nothing
            // else is updated, including the slider listeners set at the end.
            if (summary.ToBeAcceptedJobRequestIDs != null && summary.ToBeAcceptedJobRequestIDs.size() > 0) {
                owner.activity.showPendingJobRequests();
                return;
            }

            owner.activity.setNextStop(summary);
            owner.addressText.setText(summary.Address);
            owner.activity.setCurrentAddress(summary.Address);

            if (summary.AskDriverIdleReasonAfterXMinutes != null) {
                owner.activity.setIdleReasonDelay(summary.AskDriverIdleReasonAfterXMinutes);
            }

            // The stop photo panel shows only when the fragment has an image view and StopImgUrl
            // is a valid URL; otherwise the drop-off panel is centred instead of left-aligned.
            if (owner.vehicleImage != null && URLUtil.isValidUrl(summary.StopImgUrl)) {
                owner.pickUpPanel.setVisibility(View.VISIBLE);
                owner.dropOffPanel.setGravity(Gravity.LEFT);
                ImageLoader.load(owner.vehicleImage, summary.StopImgUrl);
                owner.vehicleImage.setOnClickListener(new ShowStopImageClickListener(this, summary));
            } else {
                owner.pickUpPanel.setVisibility(View.GONE);
                owner.dropOffPanel.setGravity(Gravity.CENTER);
            }

            // The driver counts as not yet arrived when the job is ACCEPTED, or
            // DELIVERY_IN_PROGRESS with no ReachedTimestamp; status matching ignores case.
            boolean isNotArrived = summary.Status.equalsIgnoreCase("ACCEPTED") || (summary.Status.equalsIgnoreCase("DELIVERY_IN_PROGRESS") && summary.ReachedTimestamp == null);

            // Once every pick-up is completed, stay on the boarding view while waiting time remains;
            // otherwise reset the boarding state and reload
            if (isNotArrived) {
                // This check runs only while the activity holds a non-empty list of point ids.
                if (owner.activity.getPointIds() != null && owner.activity.getPointIds().size() > 0) {
                    int completedCount = 0;

                    for (Point pickUpPoint : owner.nextStop.PickUpPoints) {
                        if (pickUpPoint.Status != null && pickUpPoint.Status.equalsIgnoreCase("COMPLETED")) {
                            completedCount++;
                        }
                    }

                    // Example: 3 pick-up points, all COMPLETED, WaitingTime 5 and no advanced
                    // booking switch to the at-stop view; with WaitingTime 0 or null the boarding
                    // state is cleared, jobs reload, and this response still renders en route. An
                    // empty PickUpPoints list also counts as all completed, since 0 equals 0.
                    if (completedCount == owner.nextStop.PickUpPoints.size()) {
                        if (owner.nextStop.WaitingTime != null && owner.nextStop.WaitingTime > 0 && !owner.nextStop.IsAdvancedBooking) {
                            isNotArrived = false;
                        } else {
                            owner.activity.setPointIds(null);
                            owner.boardedDate = null;
                            owner.hasBoarded = false;
                            owner.reloadJobs();
                        }
                    }
                }
            }

            // En-route mode: flipper child 0 with the arrived slider, pull-to-refresh enabled, and
            // the ETA, proximity, last-job and remaining-stop handlers started.
            if (isNotArrived) {
                owner.actionPanel.setBackgroundColor(owner.getResources().getColor(ThemeResources.panelDefault));
                owner.viewFlipper.setDisplayedChild(0);

                String goToString = "GO TO" + (summary.IsFixedTask ? " " + owner.getString(StringRes.fixedTaskStop) : "");
                owner.addressLabel.setText(goToString);
                owner.arrivedButton.setVisibility(View.VISIBLE);
                owner.boardButton.setVisibility(View.GONE);

                owner.swipeRefresh.setEnabled(true);
                // A new RefreshListener bound to this callback replaces the previous one on every
                // en-route success.
                owner.swipeRefresh.setOnRefreshListener(new RefreshListener(this));

                owner.etaText.setVisibility(View.GONE);

                // The ETA text is prepared from JobTimestamp only when ScheduledTimestamp is set,
                // while the view itself stays hidden here.
                if (summary.ScheduledTimestamp != null) {
                    String etaString = AppHelpers.formatDateOrNow(summary.JobTimestamp);
                    owner.etaText.setText(etaString);
                }

                if (summary.JobTimestamp != null) {
                    owner.addressView.setText(DateFormats.timeFormat.format(summary.JobTimestamp));
                    owner.etaDate = summary.JobTimestamp;
                    owner.updateEtaText(summary.JobTimestamp);

                    // Handlers are created once on the main looper and reused, so later successes
                    // only post the runnable again. The at-stop branch checks each handler for
                    // null because one may not exist yet.
                    if (owner.etaHandler == null) {
                        owner.etaHandler = new Handler(Looper.getMainLooper());
                    }

                    owner.etaHandler.post(owner.etaRunnable);
                }

                if (summary.IsFixedTask) {
                    owner.distanceText.setText(owner.getString(StringRes.fixedTaskLabel));
                } else {
                    owner.distanceText.setText(summary.IsAdvancedBooking ? owner.getString(StringRes.advancedBookingLabel) : owner.getString(StringRes.instantBookingLabel));
                }

                owner.updateProximityText(summary);

                if (owner.proximityHandler == null) {
                    owner.proximityHandler = new Handler(Looper.getMainLooper());
                }

                owner.proximityHandler.post(owner.proximityRunnable);
                owner.fareText.setOnClickListener(new OpenMapClickListener(this, summary));
                owner.passengerCountText.setOnClickListener(new OpenDirectionsClickListener(this, summary));
                owner.proximityText.setVisibility(View.VISIBLE);
                owner.statusText.setOnClickListener(new ContactsClickListener(this, summary));

                // If the contacts dialog from an earlier tap is still open and not being removed,
                // it gets the new pick-up points and a toast confirms it; a null or empty list
                // leaves it unchanged.
                Fragment frag = owner.activity.getSupportFragmentManager().findFragmentByTag("contacts");

                if (frag instanceof PointListDialog) {
                    PointListDialog contactsDialog = (PointListDialog) frag;

                    if (contactsDialog != null && contactsDialog.getDialog() != null && contactsDialog.getDialog().isShowing() && !contactsDialog.isRemoving()) {
                        if (summary.PickUpPoints != null && summary.PickUpPoints.size() > 0) {
                            contactsDialog.setPoints(new ArrayList(summary.PickUpPoints));
                            Toast.makeText(owner.getActivity(), "Pick-up contacts are up-to-date.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                // The departure countdown belongs to the at-stop mode, so any timer is cancelled
                // and its text hidden on the way back to en route.
                if (owner.countDownTimer != null) {
                    owner.countDownTimer.cancel();
                }

                owner.timerText.setVisibility(View.GONE);
                Log.d("TAG", "success: "+summary.PickUpPax);

                // NoOfPax gates the whole passenger block: when it is null or empty, the centre
                // panel and both footer views are hidden and the pax counts are not written.
                if (summary.NoOfPax != null && !summary.NoOfPax.isEmpty()) {
                    owner.centerPanel.setVisibility(View.VISIBLE);
                    owner.nameText.setText(summary.NoOfPax);
                    owner.footerLine.setVisibility(View.VISIBLE);
                    owner.pickUpPaxText.setText(String.format(Locale.ENGLISH, "%d", summary.PickUpPax));

                    if (summary.PickUpHasOKUPax) {
                        // The icon goes into the right-hand drawable slot; passing 0 everywhere
                        // clears an icon left from an earlier summary.
                        owner.pickUpPaxText.setCompoundDrawablesWithIntrinsicBounds(0, 0, DimensionIds.okuIcon, 0);
                    } else {
                        owner.pickUpPaxText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }

                    owner.footer.setVisibility(View.VISIBLE);
                    owner.noteText.setText(String.format(Locale.ENGLISH, "%d", summary.DropOffPax));

                    if (summary.DropOffHasOKUPax) {
                        owner.noteText.setCompoundDrawablesWithIntrinsicBounds(0, 0, DimensionIds.okuIcon, 0);
                    } else {
                        owner.noteText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                } else {
                    owner.centerPanel.setVisibility(View.GONE);
                    owner.footerLine.setVisibility(View.GONE);
                    owner.footer.setVisibility(View.GONE);
                }

                // Together with the next check, the job label stays visible only when PickUpPax is
                // above 0 and IsEnabledDriverMessage is true; for example, 2 pax with messaging
                // off shows the status text but hides the label.
                if (summary.PickUpPax > 0) {
                    owner.statusText.setVisibility(View.VISIBLE);
                    owner.jobLabel.setVisibility(View.VISIBLE);
                } else {
                    owner.statusText.setVisibility(View.GONE);
                    owner.jobLabel.setVisibility(View.GONE);
                }

                if (owner.jobLabel.getVisibility() == View.VISIBLE) {
                    if (!summary.IsEnabledDriverMessage) {
                        owner.jobLabel.setVisibility(View.GONE);
                    }
                }

                owner.jobLabel.setOnClickListener(new ReorderClickListener(this, summary));

                if (summary.NoOfStopRemaining != null && !summary.NoOfStopRemaining.isEmpty()) {
                    owner.bottomBar.setVisibility(View.VISIBLE);
                    owner.nextStopText.setText(summary.NoOfStopRemaining);
                    owner.bottomBar.setOnClickListener(new ReturnToRideClickListener(this));
                } else {
                    owner.bottomBar.setVisibility(View.GONE);
                }

                // The last-job and remaining-stop handlers start only when LastJobETATimestamp is
                // present; without it the value shows a dash and neither runnable is posted by
                // this response.
                if (summary.LastJobETATimestamp != null) {
                    owner.lastEtaValue.setText(DateFormats.timeFormat.format(summary.LastJobETATimestamp));
                    owner.lastJobDate = summary.LastJobETATimestamp;
                    owner.updateLastJobText(owner.lastJobDate);

                    if (owner.lastJobHandler == null) {
                        owner.lastJobHandler = new Handler(Looper.getMainLooper());
                    }

                    owner.lastJobHandler.post(owner.lastJobRunnable);

                    if (owner.remainingStopHandler == null) {
                        owner.remainingStopHandler = new Handler(Looper.getMainLooper());
                    }

                    owner.remainingStopHandler.post(owner.remainingRunnable);
                } else {
                    owner.lastEtaValue.setText("-");
                }

                // Pending what-0 messages on the refresh handler, if one exists, are removed; the
                // 20 second boarding refresh is only scheduled in at-stop mode.
                if (owner.refreshHandler != null) {
                    owner.refreshHandler.removeMessages(0);
                }
            } else {
                // At-stop mode: flipper child 1 with the board slider, pull-to-refresh switched
                // off, and one of three layouts chosen below.
                owner.viewFlipper.setDisplayedChild(1);
                owner.arrivedButton.setVisibility(View.GONE);
                owner.boardButton.setVisibility(View.VISIBLE);
                owner.proximityText.setVisibility(View.GONE);
                owner.jobLabel.setVisibility(View.GONE);
                owner.swipeRefresh.setEnabled(false);
                owner.swipeRefresh.setOnRefreshListener(null);
                owner.swipeRefresh.setRefreshing(false);

                if (summary.ScheduledTimestamp != null) {
                    String etaString = AppHelpers.formatDateOrNow(summary.JobTimestamp);
                    owner.etaText.setText(etaString);
                }

                // The pick-up adapter is created on the first at-stop success and then reused, so
                // its action listener stays the StopPointCallback built around that first
                // callback; later summaries only replace the points.
                if (owner.pickUpAdapter == null) {
                    owner.pickUpAdapter = new PointAdapter(0, new ArrayList(summary.PickUpPoints), new StopPointCallback(this));
                    owner.pickupList.setAdapter(owner.pickUpAdapter);
                } else {
                    owner.pickupList.setAdapter(owner.pickUpAdapter);
                    owner.pickUpAdapter.setPoints(summary.PickUpPoints);
                }

                // Layout choice: a fixed task with no pick-up or drop-off pax shows DEPART and its
                // departure time; otherwise any drop-off pax give the alighting list, even when
                // pick-ups remain; else the boarding list.
                if (summary.IsFixedTask && summary.DropOffPax == 0 && summary.PickUpPax == 0) {
                    owner.actionPanel.setBackgroundColor(owner.getResources().getColor(ThemeResources.panelFixedTask));
                    owner.noteLabel.setVisibility(View.GONE);
                    owner.pickupList.setVisibility(View.GONE);
                    owner.stopText.setVisibility(View.GONE);
                    owner.boardButton.setInnerText("DEPART");
                    owner.stopText.setVisibility(View.GONE);
                    String atStopString = "AT " + owner.getString(StringRes.fixedTaskStop);
                    owner.addressLabel.setText(atStopString);
                    owner.etaText.setVisibility(View.GONE);

                    if (summary.FixedTaskDepartureTimestamp != null) {
                        String departString = owner.getString(StringRes.departureLabel) + " " + DateFormats.timeFormat.format(summary.FixedTaskDepartureTimestamp);
                        owner.etaText.setText(departString);
                        owner.etaText.setVisibility(View.VISIBLE);
                    }
                } else if (summary.DropOffPax > 0) {
                    if (owner.taskAdapter == null) {
                        // Unlike the pick-up adapter, the drop-off adapter is given a null action
                        // listener.
                        owner.taskAdapter = new PointAdapter(1, new ArrayList(summary.DropOffPoints), null);
                        owner.dropoffList.setAdapter(owner.taskAdapter);
                    } else {
                        owner.dropoffList.setAdapter(owner.taskAdapter);
                        owner.taskAdapter.setPoints(summary.DropOffPoints);
                    }

                    owner.actionPanel.setBackgroundColor(owner.getResources().getColor(ThemeResources.panelDefault));
                    owner.noteLabel.setVisibility(View.VISIBLE);
                    owner.noteLabel.setText(String.format(Locale.ENGLISH, "Drop-off (%d pax)", summary.DropOffPax));
                    owner.pickupList.setVisibility(View.GONE);
                    owner.stopText.setVisibility(View.GONE);

                    // With pick-ups still waiting the button reads DROP OFF; with none, the same
                    // action is labelled DROP OFF & DEPART.
                    if (summary.PickUpPax > 0) {
                        owner.boardButton.setInnerText("DROP OFF");
                    } else {
                        owner.boardButton.setInnerText("DROP OFF & DEPART");
                    }

                    owner.stopText.setVisibility(View.GONE);
                    owner.addressLabel.setText("ALIGHTING");
                    owner.etaText.setVisibility(View.GONE);

                    if (owner.refreshHandler != null) {
                        owner.refreshHandler.removeMessages(0);
                    }
                } else {
                    owner.actionPanel.setBackgroundColor(owner.getResources().getColor(ThemeResources.panelDefault));
                    owner.noteLabel.setVisibility(View.GONE);
                    owner.boardButton.setInnerText("DEPART");
                    owner.addressLabel.setText("BOARDING");
                    owner.stopText.setVisibility(View.VISIBLE);
                    owner.stopText.setText(String.format(Locale.ENGLISH, "Pick-up (%d pax)", summary.PickUpPax));
                    owner.pickupList.setVisibility(View.VISIBLE);
                    owner.etaText.setVisibility(View.VISIBLE);

                    // Boarding with pax pending reloads the summary after 20 s (20 * 1000 = 20000
                    // ms). An existing handler first has its queued refreshRunnable removed, so
                    // repeated successes do not stack delayed refreshes.
                    if (summary.PickUpPax > 0) {
                        if (owner.refreshHandler == null) {
                            owner.refreshHandler = new Handler(Looper.getMainLooper());
                        } else {
                            owner.refreshHandler.removeMessages(0);
                            owner.refreshHandler.removeCallbacks(owner.refreshRunnable);
                        }

                        owner.refreshHandler.postDelayed(owner.refreshRunnable, 20 * 1000);
                    }
                }

                // The first ReachedTimestamp seen is kept; later ones do not move boardedDate
                // until this callback clears it on reload or on a failed summary.
                if (summary.ReachedTimestamp != null && owner.boardedDate == null) {
                    owner.boardedDate = summary.ReachedTimestamp;
                }

                if (owner.etaHandler != null) {
                    owner.etaHandler.removeMessages(0);
                }

                if (owner.proximityHandler != null) {
                    owner.proximityHandler.removeMessages(0);
                }

                if (owner.lastJobHandler != null) {
                    owner.lastJobHandler.removeMessages(0);
                }

                if (owner.remainingStopHandler != null) {
                    owner.remainingStopHandler.removeMessages(0);
                }

                // If the computed deadline is still ahead, a new DepartureCountdown with 1 s ticks
                // runs for the gap; a deadline 90 s ahead gives lastUpdateMillis 90000 and about
                // 90 ticks. An older timer is cancelled first only while lastUpdateMillis is above
                // 0, which DepartureCountdown keeps during its ticks and resets to 0 on finish.
                owner.waitDeadline = owner.computeNextDeadline(summary);
                Date currentDate = new Date();

                if (owner.waitDeadline != null && owner.waitDeadline.after(currentDate)) {
                    if (owner.lastUpdateMillis > 0) {
                        if (owner.countDownTimer != null) {
                            owner.countDownTimer.cancel();
                        }
                    }

                    owner.lastUpdateMillis = owner.waitDeadline.getTime() - currentDate.getTime();
                    owner.timerText.setVisibility(View.VISIBLE);
                    owner.countDownTimer = new DepartureCountdown(this, owner.lastUpdateMillis, 1000);
                    owner.countDownTimer.start();
                } else {
                    // With no future deadline, an existing timer is cancelled and its text hidden;
                    // when no timer was ever made, the text is left as it is.
                    if (owner.countDownTimer != null) {
                        owner.countDownTimer.cancel();
                        owner.timerText.setVisibility(View.GONE);
                    }
                }
            }

            // Both sliders are rebound on every successful update so that their listeners act on
            // the latest summary.
            owner.arrivedButton.setOnActiveListener(new ArrivedAtStopListener(this, summary));
            owner.boardButton.setOnActiveListener(new DepartStopListener(this, summary));
        } else {
            // A null body or any code other than 200 clears the stop, the boarding state and the
            // current address and pauses the session; 503 shows a dialog whose listener decides
            // what follows, and every other case pops the back stack.
            owner.nextStop = null;
            owner.boardedDate = null;
            owner.hasBoarded = false;
            SessionManager.getInstance(owner.activity).setPaused(true);
            owner.activity.setCurrentAddress(null);

            if (summary != null && summary.getReturnCode() == 503) {
                MessageDialogFragment dialog = MessageDialogFragment.newMessageWithCallback("", "Error getting job details.", new RideBoardListener(this));
                dialog.show(owner.activity.getSupportFragmentManager(), "loadFailed");
            } else {
                owner.popBackStack();
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // A failed request is ignored when the fragment is no longer ready; otherwise it stops the
        // refresh spinner, shows the server's message or a default text, and logs the error under
        // SelectRideNextStop.
        if (!owner.isFragmentReady()) return;

        owner.swipeRefresh.setRefreshing(false);
        String message = AppHelpers.errorMessage(error, "Error getting next stop, please try again later.");
        owner.showMessageDialog("", message, "NextstopDialog");
        ErrorLogger.log("SelectRideNextStop", error, message);
    }
}
