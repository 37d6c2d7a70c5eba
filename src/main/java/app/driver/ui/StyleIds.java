/*
 * Holds seven literal int IDs and seven IDs copied from R.plurals at class initialization. All are
 * public static, non-final fields that any code may read or reassign.
 */
package app.driver.ui;

import com.garnelor.kumpooldriverapp.R;

public final class StyleIds
{
    /*
     *
     * Style Values
     */
    public static int style_7f0f0000 = 2131689472;
    public static int style_7f0f0001 = 2131689473;
    public static int style_7f0f0002 = 2131689474;
    public static int style_7f0f0003 = 2131689475;
    public static int style_7f0f0004 = 2131689476;
    public static int style_7f0f0005 = 2131689477;
    public static int style_7f0f0006 = 2131689478;

    /**
     * Each of these is a plurals ID, so callers resolve it together with a quantity to get the
     * matching singular or plural string, not as a plain string ID.
     */
    public static int assignedJobs = R.plurals.assignedJobs;
    public static int broadcastedJobs = R.plurals.broadcastedJobs;
    public static int jobsLabel = R.plurals.jobsLabel;
    public static int jobsTitle = R.plurals.jobsTitle;
    public static int stopsLabel = R.plurals.stopsLabel;
    public static int stopsWithCount = R.plurals.stopsWithCount;
    public static int waypointsPlural = R.plurals.waypointsPlural;
}
