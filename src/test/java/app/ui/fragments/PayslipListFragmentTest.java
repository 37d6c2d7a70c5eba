/*
 * Checks the payslip list: its rows, a payslip download with its single notice when the download
 * finishes, and the empty card until a refresh. openPayslips() logs in, waits for the job screen
 * and taps itemNine. The download goes through the platform DownloadManager, whose Robolectric
 * shadow records the request; completion broadcasts are sent by hand.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.driver.ui.ViewIds;

import com.garnelor.kumpooldriverapp.activity.MainActivity;
import com.garnelor.kumpooldriverapp.model.DriverPayslip;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import support.AppTest;

public class PayslipListFragmentTest extends AppTest {
    private MainActivity a;
    private RecyclerView list;

    private void openPayslips() {
        loggedIn("amir@driver.example");
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> a.getCurrentFragment() instanceof JobFragment);
        a.findViewById(ViewIds.itemNine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list = a.findViewById(ViewIds.listRecycler);
    }

    private String row(int position, int id) {
        layout(a);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void payslipsAreListedAndADownloadEndsInOneDownloadedDialog() {
        openPayslips();
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        LocalDate today = LocalDate.now();
        // Row 0 covers 61 to 31 days back, and the download title below uses the same two dates.
        assertEquals(today.minusDays(61) + " - " + today.minusDays(31), row(0, ViewIds.periodText));

        // The download button enqueues a request for the payslip's file URL and announces it with
        // a toast.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.downloadButton).performClick();
        assertEquals("Downloading...", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertEquals(backend.baseUrl() + "/files/payslip-501-1.pdf", request.getUri().toString());
        assertEquals("Ridemate Payslip " + today.minusDays(61) + "-" + today.minusDays(31), request.getTitle().toString());

        // A completion for id 7, which is not this download's id, must show no notice.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, dialogs());
        // The completion for id 0, the request read above, shows exactly one notice with the
        // success message.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dialogs());
        assertEquals("Payslip successfully downloaded.", dialogText(android.R.id.message));
    }

    private long dialogs() {
        // Counts fragments carrying the notice's tag, so a second notice would show up as 2.
        return a.getSupportFragmentManager().getFragments().stream().filter(f -> "paysliplistmsg".equals(f.getTag())).count();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void withoutPayslipsTheEmptyCardShowsUntilARefreshFindsSome() throws Exception {
        // The seeded payslips are copied and then cleared, so the list opens on its empty card and
        // the refresh finds them again.
        List<DriverPayslip> payslips = (List<DriverPayslip>) backend.seeded("amir@driver.example", "Payslips");
        List<DriverPayslip> later = new ArrayList<>(payslips);
        payslips.clear();
        openPayslips();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("No payslips yet.", row(0, ViewIds.messageText));

        payslips.addAll(later);
        pullToRefresh(a.findViewById(ViewIds.payslipRefreshLayout));
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // After the refresh, row 1 is the newer period, 30 to 1 days back.
        assertEquals(LocalDate.now().minusDays(30) + " - " + LocalDate.now().minusDays(1), row(1, ViewIds.periodText));
    }
}
