/*
 * Collects drawable resource ids in static fields so UI code refers to them by these names.
 * Several names hold the same id: dropOffIcon and ic_drop_off, pickUpIcon and ic_pick_up, and
 * OKU_ICON and okuIcon.
 */
package app.driver.ui;

import com.garnelor.kumpooldriverapp.R;

/**
 * Drawable resource ids (R.drawable). The fields are plain ints, not final, so callers read them at run time.
 */
public final class DrawableIds {
    public static int carIcon = R.drawable.car_icon;
    public static int collapsedIcon = R.drawable.collapsed_icon;
    public static int defaultBackground = R.drawable.row_default;
    public static int deliveryBackground = R.drawable.delivery_background;
    public static int drawerShadow = R.drawable.drawer_shadow;
    public static int dropOffIcon = R.drawable.drop_off_icon;
    public static int expandedIcon = R.drawable.expanded_icon;
    public static int firstStopBackground = R.drawable.first_stop_background;
    /**
     * StopPointsFragment puts this id in the end slot of a count text when its OKU flag is set.
     */
    public static int ic_disabled = R.drawable.disabled_icon;
    public static int ic_drop_off = R.drawable.drop_off_icon;
    public static int ic_location = R.drawable.location_icon;
    public static int ic_pick_up = R.drawable.pick_up_icon;
    public static int motorcycleIcon = R.drawable.motorcycle_icon;
    public static int neutralBackground = R.drawable.neutral_background;
    public static int OKU_ICON = R.drawable.oku_icon;
    public static int okuIcon = R.drawable.oku_icon;
    public static int otherStopBackground = R.drawable.other_stop_background;
    public static int pickUpIcon = R.drawable.pick_up_icon;
    public static int selectedBackground = R.drawable.row_selected;
    public static int warningBackground = R.drawable.warning_background;
}
