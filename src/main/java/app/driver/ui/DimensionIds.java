/*
 * Holds int IDs in public static fields. First comes a run of literal numbers, then fields copied
 * from R.drawable entries when the class first initializes. The class has no methods, so callers
 * read the fields directly. None of the fields is final, so any code can reassign one, and every
 * later reader then sees the new value.
 */
package app.driver.ui;

import com.garnelor.kumpooldriverapp.R;

/**
 * Final, so it cannot be subclassed, and all of its state is static; an instance made through the
 * implicit constructor carries no data.
 */
public final class DimensionIds
{
    /*
     *
     * Dimension Values
     */
    public static int dimen_7f070095 = 2131165333;
    /**
     * These literal values have no link to R, so regenerating resources leaves them unchanged.
     * They run in ascending order, but nothing depends on that order.
     */
    public static int dimen_7f070096 = 2131165334;
    public static int dimen_7f0700b1 = 2131165361;
    public static int dimen_7f0700b9 = 2131165369;
    public static int dimen_7f0700ba = 2131165370;
    public static int dimen_7f0700bc = 2131165372;
    public static int dimen_7f0700be = 2131165374;
    public static int dimen_7f0700bf = 2131165375;
    public static int dimen_7f0700c1 = 2131165377;
    public static int dimen_7f0700c3 = 2131165379;
    public static int dimen_7f0700c4 = 2131165380;
    public static int dimen_7f0700c5 = 2131165381;
    public static int dimen_7f0700c9 = 2131165385;
    public static int dimen_7f0700ca = 2131165386;
    public static int dimen_7f0700d6 = 2131165398;
    public static int dimen_7f0700e0 = 2131165408;
    public static int dimen_7f0700e1 = 2131165409;
    public static int dimen_7f0700f0 = 2131165424;
    public static int dimen_7f0700f3 = 2131165427;
    public static int dimen_7f0700f4 = 2131165428;
    public static int dimen_7f0700f7 = 2131165431;
    public static int dimen_7f0700f9 = 2131165433;
    public static int dimen_7f070103 = 2131165443;
    public static int dimen_7f070110 = 2131165456;
    public static int dimen_7f070111 = 2131165457;
    public static int dimen_7f070117 = 2131165463;
    public static int dimen_7f070118 = 2131165464;
    public static int dimen_7f070126 = 2131165478;
    public static int dimen_7f070128 = 2131165480;
    public static int dimen_7f07012b = 2131165483;
    public static int dimen_7f07012d = 2131165485;
    public static int dimen_7f070131 = 2131165489;
    public static int dimen_7f070132 = 2131165490;
    public static int dimen_7f070133 = 2131165491;
    public static int dimen_7f070136 = 2131165494;
    public static int dimen_7f07018e = 2131165582;
    public static int dimen_7f07018f = 2131165583;
    public static int dimen_7f070199 = 2131165593;
    public static int dimen_7f07019a = 2131165594;

    /**
     * From here each field copies an R.drawable ID. Several names share one drawable, so replacing
     * that image changes what every field pointing at it shows.
     */
    public static int bg_row_default = R.drawable.row_default;
    public static int bg_row_selected = R.drawable.row_selected;
    public static int bgBroadcastActive = R.drawable.bg_broadcast_active;
    public static int bgBroadcastIdle = R.drawable.bg_broadcast_idle;
    /**
     * cashIcon, icCash and paymentCashIcon all hold R.drawable.cash_icon, and eMoneyIcon, icEmoney
     * and paymentEmoneyIcon all hold R.drawable.emoney_icon. Reassigning one of these fields does
     * not move the others.
     */
    public static int cashIcon = R.drawable.cash_icon;
    /**
     * Both CLOSE_TARGET fields have constant-style names but are plain mutable fields, since
     * neither is final.
     */
    public static int CLOSE_TARGET = R.drawable.close_target;
    public static int CLOSE_TARGET_ACTIVE = R.drawable.close_target_active;
    public static int codeBoxChecking = R.drawable.code_box_checking;
    public static int codeBoxError = R.drawable.code_box_error;
    public static int codeBoxNormal = R.drawable.code_box_normal;
    public static int codeBoxVerified = R.drawable.code_box_verified;
    /**
     * dayBackground repeats bg_row_default's drawable, and selectedDayBackground further down
     * repeats bg_row_selected's, so day rows and ordinary rows share the same two images.
     */
    public static int dayBackground = R.drawable.row_default;
    public static int driverPinIcon = R.drawable.driver_pin_icon;
    public static int eMoneyIcon = R.drawable.emoney_icon;
    public static int errorIcon = R.drawable.error_icon;
    /**
     * ic_oku_vehicle and okuIcon both hold R.drawable.oku_icon; changing that drawable affects
     * both names.
     */
    public static int ic_oku_vehicle = R.drawable.oku_icon;
    public static int ic_secondary_package = R.drawable.secondary_package_icon;
    public static int icCar = R.drawable.car_icon;
    public static int icCash = R.drawable.cash_icon;
    public static int icCollapse = R.drawable.expanded_icon;
    public static int icEmoney = R.drawable.emoney_icon;
    public static int icExpand = R.drawable.collapsed_icon;
    public static int icMotorcycle = R.drawable.motorcycle_icon;
    public static int icPickUp = R.drawable.pick_up_icon;
    public static int okuIcon = R.drawable.oku_icon;
    public static int passengerPinIcon = R.drawable.passenger_pin_icon;
    public static int paymentCashIcon = R.drawable.cash_icon;
    public static int paymentEmoneyIcon = R.drawable.emoney_icon;
    public static int pickupPinIcon = R.drawable.pickup_pin_icon;
    public static int selectedDayBackground = R.drawable.row_selected;
    public static int successIcon = R.drawable.success_icon;
}
