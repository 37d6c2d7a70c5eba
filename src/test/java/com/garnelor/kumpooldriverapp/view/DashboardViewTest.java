/*
 * A Robolectric test signs in a ride driver and checks the rating DashboardView on the job screen:
 * the rating text, the earnings text and its colour, the title, and the five-star RatingBarView
 * with its first star filled and 20 dp wide.
 */
package com.garnelor.kumpooldriverapp.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.driver.ui.ThemeResources;
import app.driver.ui.ViewIds;
import app.ui.fragments.JobFragment;

import com.garnelor.kumpooldriverapp.R;
import com.garnelor.kumpooldriverapp.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import support.AppTest;

public class DashboardViewTest extends AppTest {
    @Test
    public void theRideDashboardShowsEachFigureUnderItsTitleWithItsEarningsAndTheRatingInStars() {
        loggedIn("lim@driver.example");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> a.getCurrentFragment() instanceof JobFragment);
        DashboardView rating = a.findViewById(ViewIds.ratingDashboard);
        TextView earnings = rating.findViewById(ViewIds.earnings);
        // The earnings arrive asynchronously; the other checks rely on the data being loaded once
        // this text appears.
        waitUntil(() -> "+ 12.00".equals(earnings.getText().toString()));
        assertEquals("5.0", rating.getDescriptionTextView().getText().toString());
        assertEquals(View.VISIBLE, earnings.getVisibility());
        assertEquals(a.getColor(ThemeResources.resourceSix), earnings.getCurrentTextColor());
        // The rating text is black while the earnings take a theme colour.
        assertEquals(Color.BLACK, rating.getDescriptionTextView().getCurrentTextColor());
        assertEquals("Rating", ((TextView) rating.findViewById(ViewIds.title)).getText().toString());
        RatingBarView stars = a.findViewById(ViewIds.ratingBar);
        assertEquals(5, stars.getChildCount());
        ImageView first = (ImageView) stars.getChildAt(0);
        assertEquals(a.getDrawable(R.drawable.star_filled).getConstantState(), first.getDrawable().getConstantState());
        // Star width is 20 dp in pixels, rounded; at a density of 1.5 that is 30.
        assertEquals(Math.round(20 * a.getResources().getDisplayMetrics().density), first.getLayoutParams().width);
    }
}
