/*
 * Holds cardElevation, the dimension resource id that PointsAdapter passes to getDimension before
 * it expands its rows' touch areas.
 */
package app.driver.ui;

public final class DimenResources {
    public static int cardElevation = 2131099815;
}
