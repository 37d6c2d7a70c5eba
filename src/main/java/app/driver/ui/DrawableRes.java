/*
 * Holds one drawable id, jobMarker, kept apart from DrawableIds.
 */
package app.driver.ui;

import com.garnelor.kumpooldriverapp.R;

/**
 * Drawable resource ids (R.drawable). The fields are plain ints, not final, so callers read them at run time.
 */
public final class DrawableRes {
    public static int jobMarker = R.drawable.job_marker;
}
