/*
 * Maps names to int layout IDs. A block of literal numbers comes first, followed by fields copied
 * from R.layout when the class initializes. The class has no methods, so callers read, and may
 * overwrite, these static fields directly. Because none is final, whatever value a field holds at
 * the moment of a read is what that caller inflates. Each named field points at its own distinct
 * R.layout entry, so no two of them share a layout.
 */
package app.driver.ui;

import com.garnelor.kumpooldriverapp.R;

/**
 * Final, with only static members; creating an instance gives nothing beyond what the static
 * fields already hold.
 */
public final class LayoutIds
{
    /*
     *
     * Layout Values
     */
    public static int layout_7f0c001c = 2131492892;
    /**
     * These literal values rise in order but skip some numbers, as in the step from the first
     * field to this one. Nothing in this class checks or fills those gaps, and no code here ties a
     * literal to any named field below.
     */
    public static int layout_7f0c001e = 2131492894;
    public static int layout_7f0c001f = 2131492895;
    public static int layout_7f0c0020 = 2131492896;
    public static int layout_7f0c0021 = 2131492897;
    public static int layout_7f0c0022 = 2131492898;
    public static int layout_7f0c0023 = 2131492899;
    public static int layout_7f0c0024 = 2131492900;
    public static int layout_7f0c003f = 2131492927;
    public static int layout_7f0c0040 = 2131492928;
    public static int layout_7f0c0041 = 2131492929;
    public static int layout_7f0c0042 = 2131492930;
    public static int layout_7f0c0043 = 2131492931;
    public static int layout_7f0c0044 = 2131492932;
    public static int layout_7f0c0045 = 2131492933;
    public static int layout_7f0c0046 = 2131492934;
    public static int layout_7f0c0047 = 2131492935;
    public static int layout_7f0c0048 = 2131492936;
    public static int layout_7f0c0049 = 2131492937;
    public static int layout_7f0c004a = 2131492938;
    public static int layout_7f0c004b = 2131492939;
    public static int layout_7f0c004c = 2131492940;
    public static int layout_7f0c004e = 2131492942;
    public static int layout_7f0c004f = 2131492943;
    public static int layout_7f0c0050 = 2131492944;
    public static int layout_7f0c0051 = 2131492945;
    public static int layout_7f0c0052 = 2131492946;
    public static int layout_7f0c0053 = 2131492947;
    public static int layout_7f0c0054 = 2131492948;
    public static int layout_7f0c0055 = 2131492949;
    public static int layout_7f0c0056 = 2131492950;
    public static int layout_7f0c0057 = 2131492951;
    public static int layout_7f0c0058 = 2131492952;
    public static int layout_7f0c0059 = 2131492953;
    public static int layout_7f0c005a = 2131492954;
    public static int layout_7f0c005b = 2131492955;
    public static int layout_7f0c005c = 2131492956;
    public static int layout_7f0c005d = 2131492957;
    public static int layout_7f0c005e = 2131492958;
    public static int layout_7f0c005f = 2131492959;
    public static int layout_7f0c0060 = 2131492960;
    public static int layout_7f0c0061 = 2131492961;
    public static int layout_7f0c0062 = 2131492962;
    public static int layout_7f0c0063 = 2131492963;
    public static int layout_7f0c0067 = 2131492967;
    public static int layout_7f0c0068 = 2131492968;
    public static int layout_7f0c006a = 2131492970;
    public static int layout_7f0c006d = 2131492973;
    public static int layout_7f0c006f = 2131492975;
    public static int layout_7f0c0070 = 2131492976;
    public static int layout_7f0c0071 = 2131492977;
    public static int layout_7f0c0072 = 2131492978;
    public static int layout_7f0c0073 = 2131492979;
    public static int layout_7f0c0074 = 2131492980;
    public static int layout_7f0c0075 = 2131492981;
    public static int layout_7f0c0076 = 2131492982;
    public static int layout_7f0c0077 = 2131492983;
    public static int layout_7f0c0078 = 2131492984;
    public static int layout_7f0c0079 = 2131492985;
    public static int layout_7f0c007d = 2131492989;
    public static int layout_7f0c007e = 2131492990;
    public static int layout_7f0c0080 = 2131492992;
    public static int layout_7f0c0081 = 2131492993;
    public static int layout_7f0c0086 = 2131492998;
    public static int layout_7f0c009c = 2131493020;
    /**
     * The literal sequence jumps sharply before this group. The order is only textual, and no
     * lookup in this class depends on it.
     */
    public static int layout_7f0c00ce = 2131493070;
    public static int layout_7f0c00cf = 2131493071;
    public static int layout_7f0c00d0 = 2131493072;
    public static int layout_7f0c00d1 = 2131493073;
    public static int layout_7f0c00d2 = 2131493074;
    public static int layout_7f0c00d3 = 2131493075;
    public static int layout_7f0c00d4 = 2131493076;
    public static int layout_7f0c00d5 = 2131493077;
    public static int layout_7f0c00df = 2131493087;
    public static int layout_7f0c00e0 = 2131493088;

    /**
     * From here each field copies its value from R.layout at class initialization, so it follows
     * whatever ID the resource build assigns.
     */
    public static int activityMain = R.layout.activity_main;
    public static int addPhotoItem = R.layout.add_photo_item;
    public static int addVehicleLayout = R.layout.add_vehicle_layout;
    public static int arriveMessageItem = R.layout.arrive_message_item;
    public static int cancelJobDialog = R.layout.cancel_job_dialog;
    public static int checkableFooter = R.layout.checkable_footer;
    public static int checkableItem = R.layout.checkable_item;
    public static int completeJobLayout = R.layout.complete_job_layout;
    public static int compoundTitleAndDesc = R.layout.compound_title_and_desc;
    /**
     * confirmDialog and dialogConfirm name two separate layouts, confirm_dialog and
     * dialog_confirm, so editing one leaves screens that use the other unchanged.
     * confirmExitDialog is a third, separate layout.
     */
    public static int confirmDialog = R.layout.confirm_dialog;
    public static int confirmExitDialog = R.layout.confirm_exit_dialog;
    public static int customScannerActivity = R.layout.custom_scanner_activity;
    public static int dashboard = R.layout.dashboard;
    public static int dateRangeDialog = R.layout.date_range_dialog;
    public static int dialog_point_status = R.layout.dialog_point_status;
    /**
     * The dialog_-prefixed layouts sit beside others that end in _dialog, such as cancelJobDialog
     * and reasonDialog. Both styles are ordinary R.layout IDs, and nothing here treats them
     * differently.
     */
    public static int dialogAlert = R.layout.dialog_alert;
    public static int dialogConfirm = R.layout.dialog_confirm;
    public static int dialogMessage = R.layout.dialog_message;
    /**
     * dialogMessageList and dialogPointList are layouts distinct from dialogMessage and
     * dialog_point_status; a change to a single-item dialog does not carry over to its list form.
     */
    public static int dialogMessageList = R.layout.dialog_message_list;
    public static int dialogPointList = R.layout.dialog_point_list;
    public static int dialogSwipeConfirm = R.layout.dialog_swipe_confirm;
    /**
     * FLOATING_BUTTON, FRAGMENT_DRIVER_PROFILE and LOADING_DIALOG use constant-style upper-case
     * names, but they are as writable as every other field here.
     */
    public static int FLOATING_BUTTON = R.layout.floating_button;
    public static int FRAGMENT_DRIVER_PROFILE = R.layout.fragment_driver_profile;
    /**
     * fragment_stop_points and remainingStopsFragment are different layouts, and itemStop and
     * remainingStopItem are different row layouts, so stop screens can diverge.
     */
    public static int fragment_stop_points = R.layout.fragment_stop_points;
    public static int fragmentJob = R.layout.fragment_job;
    public static int fragmentJobHistory = R.layout.fragment_job_history;
    public static int fragmentJobMap = R.layout.fragment_job_map;
    public static int fragmentNextStop = R.layout.fragment_next_stop;
    public static int fragmentPayoutHistory = R.layout.fragment_payout_history;
    public static int fragmentPayslipList = R.layout.fragment_payslip_list;
    public static int fragmentSignUp = R.layout.fragment_sign_up;
    public static int fragmentWebView = R.layout.fragment_web_view;
    public static int fragmentZoneList = R.layout.fragment_zone_list;
    public static int imageDialog = R.layout.image_dialog;
    /**
     * item_point, item_point_simple, pointItem and pointSummaryItem are four separate layouts.
     * Code that picks one of them gets only that file's views.
     */
    public static int item_point = R.layout.item_point;
    public static int item_point_simple = R.layout.item_point_simple;
    /**
     * item_vehicle and vehicleItem point at different layouts, item_vehicle and vehicle_item.
     * item_vehicle_empty is its own layout, separate from both.
     */
    public static int item_vehicle = R.layout.item_vehicle;
    public static int item_vehicle_empty = R.layout.item_vehicle_empty;
    /**
     * item_zone and item_zone_empty are distinct layouts; whichever one a caller inflates decides
     * whether the zone row or the empty-state view appears.
     */
    public static int item_zone = R.layout.item_zone;
    public static int item_zone_empty = R.layout.item_zone_empty;
    public static int itemStop = R.layout.item_stop;
    public static int jobDetail = R.layout.job_detail;
    public static int jobHeader = R.layout.job_header;
    public static int jobItem = R.layout.job_item;
    public static int jobList = R.layout.job_list;
    public static int jobTabs = R.layout.job_tabs;
    /**
     * landing, login and reset-password screens each have an activity layout and a separate
     * content layout, so content edits do not touch the activity frame.
     */
    public static int landingActivity = R.layout.landing_activity;
    public static int landingContent = R.layout.landing_content;
    public static int LOADING_DIALOG = R.layout.loading_dialog;
    public static int loginActivity = R.layout.login_activity;
    public static int loginContent = R.layout.login_content;
    public static int markerInfoWindow = R.layout.marker_info_window;
    public static int navigationDrawer = R.layout.navigation_drawer;
    public static int passengerTrackingLayout = R.layout.passenger_tracking_layout;
    public static int payslipItem = R.layout.payslip_item;
    public static int payslipMessageItem = R.layout.payslip_message_item;
    public static int photoItem = R.layout.photo_item;
    public static int pinEntryDialog = R.layout.pin_entry_dialog;
    public static int pointItem = R.layout.point_item;
    public static int pointSummaryItem = R.layout.point_summary_item;
    public static int reasonDialog = R.layout.reason_dialog;
    public static int reasonItem = R.layout.reason_item;
    public static int registerDialog = R.layout.register_dialog;
    public static int remainingStopItem = R.layout.remaining_stop_item;
    public static int remainingStopsFragment = R.layout.remaining_stops_fragment;
    public static int reportIssueLayout = R.layout.report_issue_layout;
    public static int resetPasswordActivity = R.layout.reset_password_activity;
    public static int resetPasswordContent = R.layout.reset_password_content;
    public static int scheduleDayItem = R.layout.schedule_day_item;
    public static int scheduleFooterItem = R.layout.schedule_footer_item;
    public static int scheduleListLayout = R.layout.schedule_list_layout;
    public static int scheduleZoneItem = R.layout.schedule_zone_item;
    /**
     * signUpActivity and fragmentSignUp are separate layouts, one named for the activity and one
     * for the fragment.
     */
    public static int signUpActivity = R.layout.sign_up_activity;
    public static int softKeyView = R.layout.soft_key_view;
    /**
     * spinnerDropdownItem, spinnerDropDownLayout, spinnerItem and spinnerItemLayout are four
     * different layouts despite their near-identical names, so choose by the resource name each
     * field holds.
     */
    public static int spinnerDropdownItem = R.layout.spinner_dropdown_item;
    public static int spinnerDropDownLayout = R.layout.spinner_drop_down_layout;
    public static int spinnerItem = R.layout.spinner_item;
    public static int spinnerItemLayout = R.layout.spinner_item_layout;
    public static int statusDialog = R.layout.status_dialog;
    /**
     * totalsItem and totalsLoadingItem are separate layouts for the totals row and its loading
     * form.
     */
    public static int totalsItem = R.layout.totals_item;
    public static int totalsLoadingItem = R.layout.totals_loading_item;
    public static int unlinkDialog = R.layout.unlink_dialog;
    public static int vehicleItem = R.layout.vehicle_item;
    public static int vehicleList = R.layout.vehicle_list;
    public static int vehicleScan = R.layout.vehicle_scan;
    public static int verifyPhoneNumber = R.layout.verify_phone_number;
    public static int webViewActivity = R.layout.web_view_activity;
}
