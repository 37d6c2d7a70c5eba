/*
 * Holds one literal int and two fields that both copy R.drawable.notification_icon when the class
 * initializes.
 */
package app.driver.ui;

import com.garnelor.kumpooldriverapp.R;

public final class RawIds
{
    /* Raw
     * Raw Values
     */
    public static int raw_7f0e0003 = 2131623939;

    public static int NOTIFICATION_ICON = R.drawable.notification_icon;
    public static int notificationIcon = R.drawable.notification_icon;
}
