/*
 * Drives the job list's MAP tab end to end. Two status posts first move job 5002 past its pick-up,
 * then the driver opens the tab from the drawer, and the test reads the GoogleMap that the MapView
 * hands back. It checks three things: one tagged marker per job names that job's next stop in list
 * order, an untagged current-location marker is added, and the camera is centred and zoomed in. It
 * also checks that the info window renders and that clicking it opens that job's own screen.
 */
package app.ui.fragments;

import static org.junit.Assert.*;

import android.view.View;

import app.driver.ui.ViewIds;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class JobMapFragmentTest extends JobScreenTest {

    @Test
    public void theMapTabShowsEachJobsNextStopInListOrderFittedAndOpensIt() throws Exception {
        // REACHED is posted before COMPLETED so point 50021 passes through both states. With that
        // point done, job 5002's next stop is its drop-off, which is why its marker reads Drop Off
        // below.
        for (String status : new String[]{"REACHED", "COMPLETED"}) {
            post("UpdatePointStatus", "{\"JobRequestID\":5002,\"PointID\":50021,\"CreatedBy\":1001,\"Status\":\"" + status + "\"}");
        }
        at(3.12, 101.70);
        home(false);
        drawer(ViewIds.pendingCountView).performClick();
        TabLayout tabs = screen(JobTabsFragment.class).requireView().findViewById(ViewIds.tabLayout);
        assertEquals("JOBS", tabs.getTabAt(0).getText());
        assertEquals("MAP", tabs.getTabAt(1).getText());
        tabs.getTabAt(1).select();
        waitUntil(() -> main.findViewById(ViewIds.mapView) != null);
        // A one-slot array lets the async callback hand the map out of the lambda, since captured
        // locals must be effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) main.findViewById(ViewIds.mapView)).getMapAsync(m -> map[0] = m);
        // Four markers are the three jobs plus the current location. Waiting for that count, not
        // just for the map, keeps the assertions from racing marker placement.
        waitUntil(() -> map[0] != null && map[0].getMarkers().size() == 4);

        // Only job markers carry a tag, so dropping null tags removes the current-location marker
        // and keeps the jobs in the order they were added.
        List<Marker> jobs = map[0].getMarkers().stream().filter(m -> m.getTag() != null).collect(Collectors.toList());
        assertEquals(List.of("Pick Up #5001", "Drop Off #5002", "Pick Up #5003"),
                jobs.stream().map(Marker::getTitle).collect(Collectors.toList()));
        assertTrue(map[0].getMarkers().stream().anyMatch(m -> "Current Location".equals(m.getTitle())));
        CameraPosition camera = map[0].getCameraPosition();
        // The expected target is the midpoint of the two latitudes, and below of the two
        // longitudes, each compared within 1e-6.
        assertEquals((3.0921 + 3.1473) / 2, camera.target.latitude, 1e-6);
        assertEquals((101.6212 + 101.7446) / 2, camera.target.longitude, 1e-6);
        assertTrue(camera.zoom > 10);

        View window = map[0].getInfoWindowAdapter().getInfoWindow(jobs.get(1));
        assertEquals("Drop Off #5002", text(window.findViewById(ViewIds.markerTitle)));
        assertEquals(View.VISIBLE, window.findViewById(ViewIds.markerSnippet).getVisibility());
        // The registered listener is called directly instead of tapping the map. The header text
        // is awaited because the job's details fill in after the screen switches.
        map[0].getOnInfoWindowClickListener().onInfoWindowClick(jobs.get(1));
        screen(JobFragment.class);
        waitUntil(() -> text(view(ViewIds.jobId)).startsWith("Job #5002"));
    }
}
