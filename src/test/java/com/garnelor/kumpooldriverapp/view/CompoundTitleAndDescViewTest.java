/*
 * A Robolectric test signs a driver in, opens the job history from the drawer and taps the first
 * finished job. It then checks the remark shown by the job detail screen's
 * CompoundTitleAndDescView: the title, the description, the title colour and the hidden icon.
 */
package com.garnelor.kumpooldriverapp.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.driver.ui.ThemeResources;
import app.driver.ui.ViewIds;
import app.ui.fragments.JobDetailFragment;
import app.ui.fragments.JobFragment;

import com.garnelor.kumpooldriverapp.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import support.AppTest;

public class CompoundTitleAndDescViewTest extends AppTest {
    @Test
    public void aFinishedJobShowsItsRemarkAsTheDescriptionOfItsCompoundView() {
        loggedIn("amir@driver.example");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first fragment loads asynchronously, so the drawer is only used once the job screen
        // is there.
        waitUntil(() -> a.getCurrentFragment() instanceof JobFragment);
        a.findViewById(ViewIds.itemTwo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView jobs = a.findViewById(ViewIds.recyclerView);
        waitUntil(() -> jobs.getAdapter().getItemCount() > 0);
        // layout lays out the activity so the RecyclerView creates row holders, since
        // findViewHolderForAdapterPosition finds none before layout.
        layout(a);
        jobs.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CompoundTitleAndDescView remark = a.findViewById(ViewIds.completeRemarkView);
        // The remark view is looked up before it is shown; the wait covers both the fragment
        // switch and the remark becoming visible.
        waitUntil(() -> a.getCurrentFragment() instanceof JobDetailFragment && remark.getVisibility() == View.VISIBLE);
        assertEquals("Left at the door", remark.getDescriptionTextView().getText().toString());
        assertEquals("Remark", ((TextView) remark.findViewById(ViewIds.title)).getText().toString());
        assertEquals("COMPLETED", ((TextView) a.findViewById(ViewIds.jobStatusText)).getText().toString());
        // The title takes its colour from a theme resource, and a completed job hides the remark's
        // icon and the cancel remark.
        assertEquals(a.getColor(ThemeResources.resourceSeventeen), ((TextView) remark.findViewById(ViewIds.title)).getCurrentTextColor());
        assertEquals(View.GONE, remark.findViewById(ViewIds.icon).getVisibility());
        assertEquals(View.GONE, a.findViewById(ViewIds.cancelRemarkView).getVisibility());
    }
}
