/*
 * Exercises a ride's next-stop screen through its whole life. That covers the en-route view and
 * its links, arrive messages, the distance rule on arrival, passenger contacts, refresh, boarding
 * by code and by cash with a payment-issue reason, the depart timer with its alert sound,
 * departing without unboarded pick-ups, and a mandatory wait. Each test starts from openNextStop()
 * or arrive(seconds) and moves the device with at(). It then checks both the views and the job
 * statuses or records the backend stored.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.driver.ui.AttrIds2;
import app.driver.ui.ViewIds;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class NextStopFragmentTest extends RideTest {

    @Test
    public void enRouteViewShowsTheStop() {
        // 0.0055 degrees of latitude is about 610 m from the stop. That is far enough for the
        // screen to call it too far and, in later tests, to refuse arrival.
        at(STOP_LAT + 0.0055, STOP_LNG);
        NextStopFragment f = openNextStop();
        idle(1);
        assertEquals("GO TO", f.addressLabel.getText().toString());
        assertEquals("Putrajaya Sentral", f.addressText.getText().toString());
        // Either of two adjacent minutes is accepted for the ETA, and likewise 59 or 60 for the
        // last job below.
        assertTrue(text(f.getView(), ViewIds.etaOrderText).toString().matches("\\+[78] min"));
        assertEquals("Instant booking", f.distanceText.getText().toString());
        assertTrue(f.proximityText.getText().toString().endsWith("m away (Too far)"));
        assertEquals("3", f.pickUpPaxText.getText().toString());
        assertNotNull(f.pickUpPaxText.getCompoundDrawables()[2]);
        assertEquals("0", f.noteText.getText().toString());
        assertEquals("6", f.nextStopText.getText().toString());
        assertTrue(text(f.getView(), ViewIds.lastJobMinutesText).toString().matches("\\((59|60) min\\)"));

        // Halving the offset to 0.0025 degrees, about 280 m, turns the label to Almost there once
        // five idle seconds let the new fix reach the fragment.
        at(STOP_LAT + 0.0025, STOP_LNG);
        idle(5);
        assertTrue(f.proximityText.getText().toString().endsWith("m away (Almost there)"));

        // fareText and passengerCountText each start an activity whose URI carries the stop's
        // coordinates: the first a geo: URI, the second an https link. Each is read back with
        // getNextStartedActivity.
        f.fareText.performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertTrue(map.getDataString().startsWith("geo:2.9305,101.6695"));
        f.passengerCountText.performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://waze.com/ul?ll=2.9305,101.6695"));

        // The vehicle image loads asynchronously, so it is awaited before a tap opens the image
        // dialog, whose own image is awaited too.
        waitUntil(() -> f.vehicleImage.getDrawable() != null);
        f.vehicleImage.performClick();
        waitUntil(() -> ((ImageView) dialog("DisplayImageDialog").findViewById(ViewIds.image)).getDrawable() != null);
        // Only the 12-hour clock shape is checked, since the actual time depends on when the test
        // runs.
        assertTrue(f.lastEtaValue.getText().toString().matches("\\d{1,2}:\\d{2} [AP]M"));
    }

    @Test
    public void arriveMessageIsSentToThePickUps() {
        at(STOP_LAT + 0.0055, STOP_LNG);
        NextStopFragment f = openNextStop();
        // jobLabel opens the list of arrive messages, and tapping the first one sends it.
        f.jobLabel.performClick();
        waitUntil(() -> dialog("messages") != null);
        View message = row(dialog("messages").findViewById(ViewIds.messageRecycler), 0);
        assertEquals("I am about 1 min away.", text(message, ViewIds.messageText).toString());
        message.findViewById(ViewIds.messageText).performClick();
        waitUntil(() -> dialog("sendingarrivemsg") != null);
        assertEquals("Message is sent.", message("sendingarrivemsg").toString());
        // Two stored messages come from the one tap; this stop has two pick-ups.
        assertEquals(2, backend.stored("messages").size());
        assertEquals("I am about 1 min away.", backend.stored("messages").get(0).get("Message").getAsString());
    }

    @Test
    public void arriveMessagesFailingAfterTheStopWasLeftShowNothing() throws Exception {
        at(STOP_LAT + 0.0055, STOP_LNG);
        NextStopFragment f = openNextStop();
        // Stopping the backend makes the message request fail, and the back press leaves the
        // screen before that failure comes back.
        backend.stop();
        f.jobLabel.performClick();
        main.onBackPressed();
        // The real sleep gives the failing request time to finish before the main looper runs
        // whatever it posted.
        Thread.sleep(300);
        idle(1);
        // The fragment is detached by then, and the failure must not surface as the no-message
        // toast.
        assertNull(f.getActivity());
        assertNotEquals("No arrive message is available to send.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecreatedScreenClosesTheMessagesItCannotSend() {
        at(STOP_LAT + 0.0055, STOP_LNG);
        openNextStop().jobLabel.performClick();
        waitUntil(() -> dialog("messages") != null);
        // recreate() builds a new activity, so main is reassigned, and the messages dialog must
        // not come back on it.
        main = controller.recreate().get();
        assertNull(dialog("messages"));
    }

    @Test
    public void arrivalIsBlockedAwayFromTheStop() {
        at(STOP_LAT + 0.0055, STOP_LNG);
        NextStopFragment f = openNextStop();
        // At about 610 m the arrival is refused with a notice only; after OK the job is still
        // ACCEPTED.
        f.arrivedButton.performClick();
        View blocked = dialog("boardedConfirmation");
        assertEquals("You are not at Putrajaya Sentral yet. Please get closer to the stop.", title("boardedConfirmation").toString());
        blocked.findViewById(ViewIds.dialogOk).performClick();
        idle(1);
        assertEquals("ACCEPTED", backend.jobStatus(7001));

        // 0.0005 degrees, about 55 m, is close enough. The flipper turns to its boarding child at
        // index 1 and job 7001 moves to REACHED_PICK_UP.
        at(STOP_LAT + 0.0005, STOP_LNG);
        f.arrivedButton.performClick();
        waitUntil(() -> f.viewFlipper.getDisplayedChild() == 1);
        assertEquals("REACHED_PICK_UP", backend.jobStatus(7001));
        assertEquals("BOARDING", f.addressLabel.getText().toString());
        assertEquals("Pick-up (3 pax)", f.stopText.getText().toString());
        assertEquals(View.VISIBLE, f.boardButton.getVisibility());
        assertEquals(2, f.pickupList.getAdapter().getItemCount());

        // Back while boarding is held with a notice, and the same fragment stays current.
        main.onBackPressed();
        assertEquals("Boarding is being updated. Please wait.", title("boardedConfirmation").toString());
        assertSame(f, main.getCurrentFragment());
    }

    @Test
    public void contactsCallTextAndShowTheRemark() {
        at(STOP_LAT + 0.0055, STOP_LNG);
        NextStopFragment f = openNextStop();
        f.statusText.performClick();
        RecyclerView contacts = dialog("contacts").findViewById(ViewIds.pointRecycler);
        // Call and text only hand off through ACTION_DIAL and ACTION_SENDTO intents with the
        // contact's number.
        row(contacts, 0).findViewById(ViewIds.call_button).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+60123450001", call.getDataString());
        row(contacts, 0).findViewById(ViewIds.sms_button).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+60123450001", sms.getDataString());
        // The first contact has no remark, so its button is gone, while the second one's remark
        // opens as a dialog title.
        assertEquals(View.GONE, row(contacts, 0).findViewById(ViewIds.remark_button).getVisibility());
        row(contacts, 1).findViewById(ViewIds.remark_button).performClick();
        assertEquals("Wheelchair, please use the ramp.", title("remarkDialog").toString());
    }

    @Test
    public void refreshShowsTheStopAsItStandsNow() throws Exception {
        NextStopFragment f = openNextStop();
        // With both pick-ups at this stop cancelled on the backend, a pull to refresh must drop
        // the stop and show the next one, an advanced booking.
        cancelledElsewhere(7001, 7002);
        pullToRefresh(f.swipeRefresh);
        waitUntil(() -> "Masjid Putra".contentEquals(f.addressText.getText()));
        assertEquals("Advanced booking", f.distanceText.getText().toString());
    }

    @Test
    public void boardingByBookingCodeTriesAgainAfterAWrongCode() {
        NextStopFragment f = arrive(0);
        View rajesh = row(f.pickupList, 1);
        // The second pick-up's row collects by code instead of cash.
        assertEquals("Collect with code", text(rajesh, ViewIds.collect_button).toString());
        // Closed within the auto-submit's half second: the code typed in does not go out.
        rajesh.findViewById(ViewIds.collect_button).performClick();
        ((EditText) dialog("boardedConfirmation").findViewById(ViewIds.pinField)).setText("4821");
        dialog("boardedConfirmation").findViewById(ViewIds.closeButton).performClick();
        idle(1);
        // No stored code shows that closing the dialog also cancelled the pending auto-submit.
        assertTrue(backend.stored("codes").isEmpty());
        rajesh.findViewById(ViewIds.collect_button).performClick();
        enterCode("1111");
        // The wrong code retitles the dialog instead of closing it, so after OK the right code can
        // be entered in the same dialog.
        waitUntil(() -> "Invalid verification code".contentEquals(title("boardedConfirmation")));
        // The auto-submit's half second passes: the code tapped in went out once.
        idle(1);
        dialog("boardedConfirmation").findViewById(ViewIds.dialogOk).performClick();
        enterCode("4821");
        waitUntil(() -> "Passenger boarded?".contentEquals(title("boardedConfirmation")));
        assertEquals("Paid by Cashless.", text(dialog("boardedConfirmation"), ViewIds.dialogMessage).toString());
        assertEquals(View.VISIBLE, row(f.pickupList, 1).findViewById(ViewIds.status_text).getVisibility());
        // Boarding this passenger moves job 7002 to DELIVERY_IN_PROGRESS.
        assertEquals("DELIVERY_IN_PROGRESS", backend.jobStatus(7002));
        // Two stored codes means the rejected code and the accepted one each went out once, and
        // the code closed early never did.
        assertEquals(2, backend.stored("codes").size());
    }

    @Test
    public void aRecreatedScreenClosesTheCodeEntryItCannotSend() {
        row(arrive(0).pickupList, 1).findViewById(ViewIds.collect_button).performClick();
        assertNotNull(dialog("boardedConfirmation").findViewById(ViewIds.pinField));
        main = controller.recreate().get();
        // The code entry must not come back on the recreated activity.
        assertNull(dialog("boardedConfirmation"));
    }

    /**
     * Types a code and submits it with the button instead of waiting for the auto-submit.
     */
    private void enterCode(String code) {
        View pin = dialog("boardedConfirmation");
        ((EditText) pin.findViewById(ViewIds.pinField)).setText(code);
        pin.findViewById(ViewIds.submitButton).performClick();
    }

    @Test
    public void boardingWithAPaymentIssueTakesAReason() {
        NextStopFragment f = arrive(0);
        // The first pick-up pays cash, so its collect button goes straight to a boarding prompt
        // with the RM 4.00 to collect.
        row(f.pickupList, 0).findViewById(ViewIds.collect_button).performClick();
        waitUntil(() -> "Passenger boarded?".contentEquals(title("boardedConfirmation")));
        View confirm = dialog("boardedConfirmation");
        assertEquals("Collect RM 4.00 in cash.", text(confirm, ViewIds.dialogMessage).toString());
        // Confirming there leads to a picker of four reasons. Picking the second and pressing OK
        // boards the passenger and moves job 7001 to DELIVERY_IN_PROGRESS.
        confirm.findViewById(ViewIds.buttonConfirm).performClick();
        waitUntil(() -> dialog("paymentIssueReason") != null);
        RadioGroup reasons = dialog("paymentIssueReason").findViewById(ViewIds.reasonGroup);
        assertEquals(4, reasons.getChildCount());
        reasons.getChildAt(1).performClick();
        dialog("paymentIssueReason").findViewById(ViewIds.okButton).performClick();
        waitUntil(() -> row(f.pickupList, 0).findViewById(ViewIds.status_text).getVisibility() == View.VISIBLE);
        assertEquals("DELIVERY_IN_PROGRESS", backend.jobStatus(7001));
    }

    @Test
    public void departIsHeldWhilePassengersMayStillCome() {
        // ShadowMediaPlayer only prepares a data source it has media info for. The alert sound's
        // resource URI is therefore registered, with a 60-second length and no preparation delay,
        // before the fragment builds its player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + AttrIds2.alertSound),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // Arrived 100 s ago: 20 s of the stop's 120-s wait are left.
        NextStopFragment f = arrive(100);
        // With 20 s left the timer reads 0:1x; the exact second depends on how far the clock has
        // moved by the check.
        assertTrue(f.timerText.getText().toString().startsWith("Depart in 0:1"));
        // Calling onTick directly checks long times: 3,725,000 ms is 3,725 s, or 62 min 5 s, shown
        // as 62:05 without an hour field.
        f.countDownTimer.onTick(3_725_000);
        assertEquals("Depart in 62:05", f.timerText.getText().toString());
        // Both board taps are held while the wait runs: the first names when passengers may still
        // come, the second names the departure time.
        f.boardButton.performClick();
        assertTrue(title("boardedConfirmation").toString().startsWith("Passengers may still come until "));
        dialog("boardedConfirmation").findViewById(ViewIds.dialogOk).performClick();
        f.boardButton.performClick();
        assertTrue(title("boardedConfirmation").toString().startsWith("Departure is at "));
        dialog("boardedConfirmation").findViewById(ViewIds.dialogOk).performClick();
        // The alert sounds in the last ten seconds only.
        String shown;
        // The loop steps one second at a time and stops on the first second the player is playing;
        // that second must read 0:10 or 0:09. The second condition ends the loop if the alert
        // never plays, so the assertion fails instead of the loop running on.
        do {
            idle(1);
            shown = f.timerText.getText().toString();
        } while (!f.alertPlayer.isPlaying() && shown.startsWith("Depart in 0:1"));
        assertTrue(shown.matches("Depart in 0:(10|09)"));
        // Eleven more seconds run the timer out. That only raises the depart prompt; job 7001 is
        // still REACHED_PICK_UP.
        idle(11);
        assertEquals("Time to depart.", title("departConfirmation").toString());
        assertEquals("REACHED_PICK_UP", backend.jobStatus(7001));
    }

    @Test
    public void aPauseReleasesTheAlertPlayerAndAResumeMakesANewOne() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + AttrIds2.alertSound),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
        NextStopFragment f = openNextStop();
        // The first player is kept so its state can still be read after the fragment replaces the
        // field.
        MediaPlayer unused = f.alertPlayer;
        controller.pause();
        // END is the player state after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(unused).getState());
        controller.resume();
        // After resume the field holds a different player, already PREPARED.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(f.alertPlayer).getState());
    }

    @Test
    public void departCancelsPickUpsNotBoardedAndTheRideGoesOn() {
        // Arrived 5 minutes ago: the stop's wait is over.
        NextStopFragment f = arrive(300);
        // Arriving 300 s back leaves nothing of the 120-s wait, so no timer is shown.
        assertEquals(View.GONE, f.timerText.getVisibility());
        f.boardButton.performClick();
        View cancel = dialog("boardedConfirmation");
        assertEquals("Depart now?", text(cancel, ViewIds.dialogTitle).toString());
        cancel.findViewById(ViewIds.actionText).performClick();
        // The depart action stays refused with a toast until the checkbox is ticked.
        assertEquals("Please tick the box to continue.", ShadowToast.getTextOfLatestToast());
        ((CheckBox) cancel.findViewById(ViewIds.dialogCheckbox)).setChecked(true);
        cancel.findViewById(ViewIds.actionText).performClick();
        waitUntil(() -> "Masjid Putra".contentEquals(f.addressText.getText()));
        // Both pick-ups left unboarded end as REJECT_DRIVER, and the screen has already moved to
        // the next stop.
        assertEquals("REJECT_DRIVER", backend.jobStatus(7001));
        assertEquals("REJECT_DRIVER", backend.jobStatus(7002));

        // The advanced booking there: arriving early asks first, and departing waits for its time.
        at(2.9361, 101.6893);
        f.arrivedButton.performClick();
        // Arriving before this booking's start asks first; OK still goes on to boarding its one
        // passenger.
        assertTrue(title("boardedConfirmation").toString().startsWith("This booking starts at "));
        dialog("boardedConfirmation").findViewById(ViewIds.dialogOk).performClick();
        waitUntil(() -> "Pick-up (1 pax)".contentEquals(f.stopText.getText()));
        f.boardButton.performClick();
        assertTrue(title("boardedConfirmation").toString().startsWith("Departure is at "));
        dialog("boardedConfirmation").findViewById(ViewIds.dialogOk).performClick();
        // Dismissing the RM 5.00 cash prompt with its cancel button still leaves the row's status
        // shown. Board then departs, but only after the earlier notice about the departure time.
        row(f.pickupList, 0).findViewById(ViewIds.collect_button).performClick();
        waitUntil(() -> "Collect RM 5.00 in cash.".contentEquals(text(dialog("boardedConfirmation"), ViewIds.dialogMessage)));
        dialog("boardedConfirmation").findViewById(ViewIds.buttonCancel).performClick();
        waitUntil(() -> row(f.pickupList, 0).findViewById(ViewIds.status_text).getVisibility() == View.VISIBLE);
        f.boardButton.performClick();
        waitUntil(() -> "Precinct 9 Hall".contentEquals(f.addressText.getText()));
        assertEquals("GO TO FIXED STOP", f.addressLabel.getText().toString());

        // The fixed task with the drop-off: early, then dropped off and gone on.
        at(2.952, 101.678);
        // Arriving early at the fixed stop asks before boarding, then the view turns to ALIGHTING
        // for its one drop-off.
        f.arrivedButton.performClick();
        assertEquals("You are early for this pick-up. Board the passenger anyway?", title("boardedConfirmation").toString());
        dialog("boardedConfirmation").findViewById(ViewIds.dialogOk).performClick();
        waitUntil(() -> "ALIGHTING".contentEquals(f.addressLabel.getText()));
        assertEquals("Drop-off (1 pax)", f.noteLabel.getText().toString());
        // One board tap finishes the stop: jobs 7003 and 7004 both end COMPLETED and the screen
        // moves to its next stop.
        f.boardButton.performClick();
        waitUntil(() -> "Alamanda".contentEquals(f.addressText.getText()));
        assertEquals("COMPLETED", backend.jobStatus(7003));
        assertEquals("COMPLETED", backend.jobStatus(7004));
    }

    @Test
    public void aMandatoryWaitHoldsEveryDeparture() {
        NextStopFragment f = openNextStop();
        // The driver makes the second Alamanda visit the first stop.
        f.bottomBar.performClick();
        waitUntil(() -> main.getCurrentFragment() instanceof RemainingStopsFragment && ((RemainingStopsFragment) main.getCurrentFragment()).hasData);
        // Row 4's route button, confirmed by the bottom sheet's swipe button, reorders the stops.
        // The message in the latest dialog confirms the update before back returns to the same
        // fragment.
        row(main.findViewById(ViewIds.stopList), 4).findViewById(ViewIds.stopRouteButton).performClick();
        dialog("ModalBottomSheet").findViewById(ViewIds.swipeButton).performClick();
        waitUntil(() -> "Stop sequence updated.".contentEquals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ViewIds.messageText)));
        main.onBackPressed();
        waitUntil(() -> main.getCurrentFragment() == f && "Alamanda".contentEquals(f.addressText.getText()));

        // Arrival at this stop succeeds, but its mandatory wait refuses every departure.
        at(2.9437, 101.7128);
        f.arrivedButton.performClick();
        waitUntil(() -> f.viewFlipper.getDisplayedChild() == 1);
        // Trying twice shows the hold does not lift after the first notice; job 7005 stays
        // REACHED_PICK_UP.
        for (int i = 0; i < 2; i++) {
            f.boardButton.performClick();
            assertTrue(title("boardedConfirmation").toString().startsWith("You must wait at this stop until "));
            dialog("boardedConfirmation").findViewById(ViewIds.dialogOk).performClick();
        }
        assertEquals("REACHED_PICK_UP", backend.jobStatus(7005));
    }
}
