/*
 * Tests the driver sign-up form, opened from the landing dialog's two buttons, from phone
 * verification or directly. It checks that the country follows the network, the fields follow the
 * country, checks run in a fixed order with a toast for the first failure, and mobile numbers are
 * grouped. It also covers the stored registration, the draft kept across a stop, and brand and
 * model suggestions. fillMalaysianForm is the shared path, and submitted() returns the request
 * just stored so tests can assert its JSON keys.
 */
package app.ui.fragments;

import static com.garnelor.kumpooldriverapp.activity.SignUpActivityTest.pickImages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.driver.ui.StringRes;
import app.driver.ui.ViewIds;
import app.util.FileUtils;

import com.garnelor.kumpooldriverapp.activity.LandingActivity;
import com.garnelor.kumpooldriverapp.activity.SignUpActivity;
import com.garnelor.kumpooldriverapp.activity.VerifyPhoneNumberActivity;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.AppTest;

public class SignUpFragmentTest extends AppTest {
    /**
     * The current year anchors every picked and expected date, so the assertions hold in any year.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    private ActivityController<SignUpActivity> controller;
    private SignUpActivity a;

    private void open(Intent intent) {
        // setup brings the activity to resumed. The wait then covers the loading indicator, and
        // layout gives the views sizes for clicks and reads.
        controller = Robolectric.buildActivity(SignUpActivity.class, intent).setup();
        a = controller.get();
        waitUntil(() -> a.findViewById(ViewIds.progress).getVisibility() == View.GONE);
        layout(a);
    }

    /** The sign-up the landing screen's register dialog opens with one of its two buttons. */
    private Intent fromLanding(int button) {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(ViewIds.registerButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // The intent the landing button started is the one used to open the form, so whatever it
        // carries decides the mode shown.
        return nextStarted(landing);
    }

    /**
     * The generic return lets callers assign without a cast, and a wrong type fails at the
     * assignment with ClassCastException.
     */
    private <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) v(id)).setText(text);
    }

    private void choose(int id, String item) {
        Spinner spinner = v(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Selects by the item's string form. With no match the selection is unchanged, and
            // with duplicates the last match wins.
            if (item.equals(String.valueOf(spinner.getItemAtPosition(i)))) spinner.setSelection(i);
        }
        // Lays out again so fields that the choice shows or hides are measured before the next
        // step.
        layout(a);
    }

    private void pickDate(int id, int years) {
        v(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Every picked date is the same month and day in YEAR plus years, so -1 gives a past date
        // and 2 a future one. The positive button delivers the date, and idling runs the callbacks
        // that follow.
        picker.updateDate(YEAR + years, Calendar.JUNE, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void expect(boolean check, int message) {
        // Does nothing unless check is set, so one helper serves both for filling the form and for
        // testing its checks.
        if (!check) return;
        v(ViewIds.submitButton).performClick();
        // Only the latest toast is compared, which proves that this check, and no earlier one, was
        // the first to fail.
        assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** Fills the Malaysian taxi form in the order of its checks; with check, each submit first stops at the next one. */
    private void fillMalaysianForm(boolean check, String email) {
        expect(check, StringRes.errorFullNameRequired);
        type(ViewIds.fullNameInput, "Nur Aina");
        expect(check, StringRes.errorIcRequired);
        // Ten digits fail the Malaysian length check, and the twelve on the next line pass.
        type(ViewIds.icNumberInput, "9001011456");
        expect(check, StringRes.errorIcLengthMy);
        type(ViewIds.icNumberInput, "900101145678");
        expect(check, StringRes.errorIcPhotoRequired);
        pickImages(a, ViewIds.icRecycler, 1);
        // Nothing follows the @, which gives the email check an invalid value to reject before the
        // valid one.
        type(ViewIds.emailInput, "nur.aina@");
        expect(check, StringRes.errorInvalidEmail);
        type(ViewIds.emailInput, email);
        expect(check, StringRes.errorInvalidMobile);
        // Nine digits after +60. The field shows them grouped as "12 345 9999", and the request
        // sends them unspaced after the code.
        type(ViewIds.mobileInput, "123459999");
        expect(check, StringRes.errorRegionRequired);
        choose(ViewIds.regionSpinner, "Selangor");
        expect(check, StringRes.errorDrivingLicensePhotoRequired);
        pickImages(a, ViewIds.drivingLicenseRecycler, 1);
        expect(check, StringRes.errorPsvPhotoRequiredMy);
        pickImages(a, ViewIds.psvRecycler, 1);
        expect(check, StringRes.errorPsvExpiryRequiredMy);
        // A date one year back is expired, and the later pick two years ahead is sent as
        // YEAR+2-06-30.
        pickDate(ViewIds.psvExpiryInput, -1);
        expect(check, StringRes.errorPsvExpiredMy);
        pickDate(ViewIds.psvExpiryInput, 2);
        expect(check, StringRes.errorVehicleTypeRequired);
        choose(ViewIds.vehicleTypeSpinner, "Car");
        expect(check, StringRes.errorVehicleBrandRequired);
        type(ViewIds.vehicleBrandInput, "Perodua");
        expect(check, StringRes.errorVehicleModelRequired);
        type(ViewIds.vehicleModelInput, "Myvi");
        expect(check, StringRes.errorVehicleIdRequired);
        type(ViewIds.vehicleIdInput, "wxa 4321");
        expect(check, StringRes.errorCarRegistrationDateRequired);
        pickDate(ViewIds.carRegistrationInput, -3);
        expect(check, StringRes.errorManufactYearRequired);
        choose(ViewIds.manufactYearSpinner, String.valueOf(YEAR - 3));
        expect(check, StringRes.errorChassisRequired);
        type(ViewIds.chassisInput, "PM2M602S001234567");
        expect(check, StringRes.errorCarGrantRequired);
        pickImages(a, ViewIds.carGrantRecycler, 1);
        expect(check, StringRes.errorInsuranceCompanyRequired);
        type(ViewIds.insuranceCompanyInput, "Etiqa");
        expect(check, StringRes.errorInsuranceExpiryRequired);
        pickDate(ViewIds.insuranceExpiryInput, 1);
        expect(check, StringRes.errorInsurancePhotoRequired);
        pickImages(a, ViewIds.insuranceRecycler, 1);
        expect(check, StringRes.errorTermsNotAccepted);
        // Clicking the terms text accepts the terms. It is the last check, so the form is complete
        // after this line.
        v(ViewIds.termsText).performClick();
    }

    private JsonObject submitted() {
        // The store size before the click is the index of the new request, so get(before) returns
        // exactly this submission.
        int before = backend.stored("registrations").size();
        v(ViewIds.submitButton).performClick();
        // Both conditions must hold: a stored request alone would not prove that the reply reached
        // the screen and opened the confirmation.
        waitUntil(() -> backend.stored("registrations").size() > before
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(a.getString(StringRes.requestSubmittedMessage), dialogText(android.R.id.message));
        return backend.stored("registrations").get(before);
    }

    private static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    @Test
    public void taxiSignUpFromTheLandingDialogIsSubmittedAndLandingOpensOnce() {
        open(fromLanding(ViewIds.positiveButton));
        assertEquals("Sign up: Taxi", text(ViewIds.titleText));
        assertEquals("Malaysia", ((Spinner) v(ViewIds.countrySpinner)).getSelectedItem());
        assertEquals("+60", text(ViewIds.countryCodeText));
        // Each spinner is paired by index with its expected item count in sizes, for example 26
        // manufacture years. The two arrays must keep the same length and order.
        int[] lists = {ViewIds.countrySpinner, ViewIds.vehicleTypeSpinner, ViewIds.regionSpinner, ViewIds.bankSpinner,
                ViewIds.bankNameSpinner, ViewIds.manufactYearSpinner, ViewIds.licenseClassSpinner, ViewIds.vocationalSpinner};
        int[] sizes = {2, 5, 6, 6, 4, 26, 5, 4};
        for (int i = 0; i < lists.length; i++) assertEquals(sizes[i], ((Spinner) v(lists[i])).getCount());

        fillMalaysianForm(false, "nur.aina@mail.example");
        assertEquals("12 345 9999", text(ViewIds.mobileInput));
        JsonObject request = submitted();
        assertEquals("Nur Aina", s(request, "FullName"));
        assertEquals("+60 123459999", s(request, "Mobile"));
        assertEquals("Malaysia", s(request, "Country"));
        assertEquals("Selangor", s(request, "Region"));
        assertEquals("Car", s(request, "VehicleTypes"));
        assertEquals("Perodua", s(request, "VehicleBrand"));
        // The typed "wxa 4321" goes out upper-cased.
        assertEquals("WXA 4321", s(request, "VehicleID"));
        assertEquals((YEAR + 2) + "-06-30", s(request, "PSVExpiryDate"));
        assertEquals(String.valueOf(YEAR - 3), s(request, "CarManufacturedYear"));
        assertEquals(1, request.getAsJsonArray("ICImageList").size());
        assertFalse(s(request, "JPJCarGrant").isEmpty());
        // TNCType is 0 for this taxi form, and the cross-border test expects 1.
        assertEquals(0, request.get("TNCType").getAsInt());
        // After a successful submit the button stays disabled.
        assertFalse(v(ViewIds.submitButton).isEnabled());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog starts the landing screen. Once the activity is destroyed and the
        // looper drained, no second start appears, which proves landing opens only once.
        assertEquals(LandingActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void crossBorderSignUpInSingaporeNeedsOnlyTheTaxiOperatorCard() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The network country decides the initial country, so this form starts on Singapore with
        // +65.
        shadowOf(telephony).setNetworkCountryIso("sg");
        open(fromLanding(ViewIds.negativeButton));
        assertEquals("Sign up: Cross-border taxi (SG)", text(ViewIds.titleText));
        assertEquals("Singapore", ((Spinner) v(ViewIds.countrySpinner)).getSelectedItem());
        assertEquals("+65", text(ViewIds.countryCodeText));
        assertEquals(View.GONE, v(ViewIds.vehicleTypeSpinner).getVisibility());
        assertEquals(View.GONE, v(ViewIds.icNumberInput).getVisibility());
        assertEquals(View.VISIBLE, v(ViewIds.taxiOperatorSection).getVisibility());

        type(ViewIds.fullNameInput, "Tan Wei Jie");
        type(ViewIds.mobileInput, "91234567");
        // An eight-digit Singapore number is shown as two groups of four.
        assertEquals("9123 4567", text(ViewIds.mobileInput));
        type(ViewIds.vehicleBrandInput, "Toyota");
        type(ViewIds.vehicleModelInput, "Vios");
        type(ViewIds.vehicleIdInput, "SHA1234A");
        v(ViewIds.termsText).performClick();
        // Every other required field is filled, so the operator-card check is the first to fail.
        expect(true, StringRes.errorTaxiOperatorCardRequired);
        pickImages(a, ViewIds.taxiOperatorRecycler, 1);
        // Tapping the slot label and pressing back leaves the slot image invisible, and the picked
        // card is still sent, as the request below shows.
        v(ViewIds.taxiOperatorSection).findViewById(ViewIds.slotLabel).performClick();
        a.onBackPressed();
        assertEquals(View.INVISIBLE, v(ViewIds.taxiOperatorSection).findViewById(ViewIds.slotImage).getVisibility());

        JsonObject request = submitted();
        assertEquals("+65 91234567", s(request, "Mobile"));
        assertEquals("Singapore", s(request, "Country"));
        assertEquals("Taxi", s(request, "VehicleTypes"));
        // No email was typed, and the key is still sent as an empty string; s() would throw if the
        // key were absent.
        assertEquals("", s(request, "Email"));
        assertFalse(s(request, "TaxiOperatorCard").isEmpty());
        assertEquals(1, request.get("TNCType").getAsInt());
    }

    @Test
    public void checksRunInOrderStoppingAtTheFirstFailureAndFollowTheCountry() {
        open(new Intent());
        // Runs every check in order. No submit follows the last fill, so the form ends complete
        // but unsent.
        fillMalaysianForm(true, "nur.aina@mail.example");

        // Switching to Singapore changes the code to +65, makes the IC field free text, and swaps
        // region for address. The twelve-digit IC that passed before now fails the Singapore
        // length check.
        choose(ViewIds.countrySpinner, "Singapore");
        assertEquals("+65", text(ViewIds.countryCodeText));
        assertEquals(InputType.TYPE_CLASS_TEXT, ((TextView) v(ViewIds.icNumberInput)).getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals(View.VISIBLE, v(ViewIds.addressInput).getVisibility());
        assertEquals(View.GONE, v(ViewIds.regionSpinner).getVisibility());
        expect(true, StringRes.errorIcLengthSg);
        // Every submit in this test stopped at a toast, so nothing reached the backend.
        assertEquals(0, backend.stored("registrations").size());
    }

    @Test
    public void aRefusedSignUpShowsTheReasonAndTheButtonWorksAgain() {
        VerifyPhoneNumberActivity verify = Robolectric.buildActivity(VerifyPhoneNumberActivity.class).setup().get();
        verify.findViewById(ViewIds.signUpLink).performClick();
        open(nextStarted(verify));
        // The backend already has this email, so the registration is refused.
        fillMalaysianForm(false, "amir@driver.example");
        v(ViewIds.submitButton).performClick();
        // The button is enabled again once the refusal is handled, and idling then lets the error
        // dialog show.
        waitUntil(() -> v(ViewIds.submitButton).isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error submitting request, please try again later. This email or mobile number is already registered.",
                dialogText(android.R.id.message));
        assertEquals(0, backend.stored("registrations").size());
    }

    @Test
    public void theFormIsKeptOnStopRestoredOnTheNextVisitAndClearedAfterASubmittedRequest() {
        open(new Intent());
        fillMalaysianForm(false, "nur.aina@mail.example");
        // Stopping the activity saves the draft to signup_data.txt, and the wait polls that file
        // for the typed name.
        controller.pause().stop();
        waitUntil(() -> FileUtils.readFile(app, "signup_data.txt").contains("Nur Aina"));
        controller.destroy();

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The network country is now Singapore, yet the restored draft keeps Malaysia and +60, so
        // saved values take precedence over the network default.
        shadowOf(telephony).setNetworkCountryIso("sg");
        open(new Intent());
        assertEquals("Nur Aina", text(ViewIds.fullNameInput));
        assertEquals("12 345 9999", text(ViewIds.mobileInput));
        assertEquals("Malaysia", ((Spinner) v(ViewIds.countrySpinner)).getSelectedItem());
        assertEquals("+60", text(ViewIds.countryCodeText));
        assertEquals("Selangor", ((Spinner) v(ViewIds.regionSpinner)).getSelectedItem());
        assertEquals("Car", ((Spinner) v(ViewIds.vehicleTypeSpinner)).getSelectedItem());
        assertEquals(String.valueOf(YEAR - 3), ((Spinner) v(ViewIds.manufactYearSpinner)).getSelectedItem());
        assertEquals("Myvi", text(ViewIds.vehicleModelInput));
        assertEquals((YEAR + 1) + "-06-30", text(ViewIds.insuranceExpiryInput));
        assertEquals(1, ((RecyclerView) v(ViewIds.icRecycler)).getAdapter().getItemCount());

        // Gives every image slot a pick so the photo checks pass on the submit.
        for (int list : new int[]{ViewIds.icRecycler, ViewIds.drivingLicenseRecycler, ViewIds.psvRecycler, ViewIds.carGrantRecycler, ViewIds.insuranceRecycler}) {
            pickImages(a, list, 1);
        }
        v(ViewIds.termsText).performClick();
        submitted();
        controller.pause().stop().destroy();

        open(new Intent());
        // A submitted request clears the draft, so the next visit starts with an empty name.
        assertEquals("", text(ViewIds.fullNameInput));
    }

    @Test
    public void brandAndModelSuggestionsFollowTheTypingAndANewBrandClearsTheModel() {
        open(new Intent());
        AutoCompleteTextView brand = v(ViewIds.vehicleBrandInput), model = v(ViewIds.vehicleModelInput);
        brand.setText("to");
        // Advancing the main looper 300 ms runs any delayed filtering before the suggestion count
        // is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitUntil(() -> brand.getAdapter().getCount() == 2);
        // Matching is by substring, not prefix: in one of the two results "to" falls in the middle
        // of the name.
        assertEquals(List.of("Proton", "Toyota"), items(brand.getAdapter()));

        brand.setText("Toyota");
        // Calls the item-click listener directly to choose the suggestion at position 1, which
        // makes the model suggestions follow that brand.
        brand.getOnItemClickListener().onItemClick(null, null, 1, 1);
        model.setText("i");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitUntil(() -> model.getAdapter().getCount() == 3);
        // "i" again matches inside names, and only models of the chosen brand are offered.
        assertEquals(List.of("Hiace", "Innova", "Vios"), items(model.getAdapter()));

        model.setText("Vios");
        brand.setText("Honda");
        // Choosing a newly typed brand empties the model field, so a model never stays under a
        // different brand.
        brand.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("", model.getText().toString());
    }

    private static List<String> items(ListAdapter adapter) {
        List<String> items = new ArrayList<>();
        // Assumes every suggestion is a String; any other type fails with ClassCastException.
        for (int i = 0; i < adapter.getCount(); i++) items.add((String) adapter.getItem(i));
        return items;
    }
}
