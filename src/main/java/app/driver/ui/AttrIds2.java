/*
 * Holds int resource IDs in public static fields: four are literal numbers, and four are copied
 * from R.raw entries when the class initializes.
 */
package app.driver.ui;

import com.garnelor.kumpooldriverapp.R;

public final class AttrIds2
{
    /*
     *
     * Attribute Values
     */
    public static int attr_7f100004 = 2131755012;
    public static int attr_7f100005 = 2131755013;
    public static int attr_7f100006 = 2131755014;
    public static int attr_7f100007 = 2131755015;

    public static int alertSound = R.raw.alert_sound;
    public static int alternateBase = R.raw.alternate_base;
    public static int highBase = R.raw.high_base;
    public static int lowBase = R.raw.low_base;
}
