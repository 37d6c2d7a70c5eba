/*
 * Finds a toolbar's navigation button by scanning its direct children for ImageButtons and taking
 * the first one. A navigation content description is set during the search and cleared again if
 * the toolbar had none, so the toolbar keeps its previous description state.
 */
package app.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

/**
 * Finds the navigation button view inside a toolbar.
 */
public class ToolbarUtils {
    public static View getNavigationIconView(Toolbar toolbar) {
        boolean hadContentDescription = !TextUtils.isEmpty(toolbar.getNavigationContentDescription());
        String contentDescription = !hadContentDescription ? "navigationIcon" :
                toolbar.getNavigationContentDescription().toString();
        toolbar.setNavigationContentDescription(contentDescription);
        ArrayList<View> potentialViews = new ArrayList<>();

        // Only direct children are checked, and the first ImageButton in child order is returned.
        // The result is null when there is none.
        for (int i = 0; i < toolbar.getChildCount(); ++i) {
            View childView = toolbar.getChildAt(i);

            if (childView instanceof ImageButton) {
                potentialViews.add(childView);
            }
        }

        View navView = null;
        if (potentialViews.size() > 0) {
            navView = potentialViews.get(0);
        }

        // Remove the temporary content description again
        if (!hadContentDescription) {
            toolbar.setNavigationContentDescription(null);
        }

        return navView;
    }
}
