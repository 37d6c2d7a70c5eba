/*
 * Collects int resource ids as static fields that other code reads in place of R. Seventeen fields
 * hold fixed numeric values, and the rest copy ids from the generated R.color class when the class
 * is initialized. None of the fields are final, so any code can reassign them, and every later
 * reader sees the new value.
 */
package app.driver.ui;

import com.garnelor.kumpooldriverapp.R;

public final class ThemeResources {
    /**
     * These values are literals fixed at compile time, so they do not follow the ids that R is
     * generated with.
     */
    public static int resourceOne = 2131034139;

    public static int resourceTwo = 2131034147;

    public static int resourceThree = 2131034148;

    public static int resourceFour = 2131035077;

    public static int resourceFive = 2131035078;

    public static int resourceSix = 2131035087;

    public static int resourceSeven = 2131035101;

    public static int resourceEight = 2131035114;

    public static int resourceNine = 2131035122;

    public static int resourceTen = 2131035123;

    public static int resourceEleven = 2131035125;

    public static int resourceTwelve = 2131035130;

    public static int resourceThirteen = 2131035132;

    public static int resourceFourteen = 2131035133;

    public static int resourceFifteen = 2131035135;

    public static int resourceSixteen = 2131035138;

    public static int resourceSeventeen = 2131035145;

    /**
     * From here on, each field copies the matching R.color id during class initialization, so it
     * tracks whatever id the resource build assigns.
     */
    public static int actionBarBackground = R.color.actionBarBackground;
    public static int arrivedColor = R.color.arrivedColor;
    public static int broadcastActiveText = R.color.broadcastActiveText;
    public static int broadcastIdleText = R.color.broadcastIdleText;
    public static int jobLink = R.color.jobLink;
    public static int navigationIconTint = R.color.navigationIconTint;
    public static int offlineStatus = R.color.offlineStatus;
    public static int onlineStatus = R.color.onlineStatus;
    public static int panelDefault = R.color.panelDefault;
    public static int panelFixedTask = R.color.panelFixedTask;
    public static int pendingColor = R.color.pendingColor;
    public static int pulseFillColor = R.color.pulseFillColor;
    public static int pulseStrokeColor = R.color.pulseStrokeColor;
    public static int radioButtonTint = R.color.radioButtonTint;
    public static int statusTextCancelled = R.color.statusTextCancelled;
    public static int statusTextCompleted = R.color.statusTextCompleted;
    public static int statusTextDefault = R.color.statusTextDefault;
    public static int statusTextInProgress = R.color.statusTextInProgress;
    public static int toolbarBackground = R.color.toolbarBackground;
    public static int toolbarIconTint = R.color.toolbarIconTint;
    public static int vehicleText = R.color.vehicleText;
    public static int windowBackground = R.color.windowBackground;
}
