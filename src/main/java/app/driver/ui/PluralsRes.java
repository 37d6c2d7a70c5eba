/*
 * Holds the plurals id that StopPointsFragment passes to getQuantityString along with a piece
 * count.
 */
package app.driver.ui;

import com.garnelor.kumpooldriverapp.R;

/**
 * Plurals resource ids (R.plurals). The fields are plain ints, not final, so callers read them at run time.
 */
public final class PluralsRes {
    public static int pieces = R.plurals.pieces;
}
