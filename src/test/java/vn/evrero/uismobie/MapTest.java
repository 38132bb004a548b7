/*
 * Signs in, opens the campus map from the main screen and takes the GoogleMap handed to the
 * fragment's callback. The first test checks the 16 markers and that the camera targets the
 * current university at zoom 15. It then picks another campus from the bottom sheet and checks the
 * camera moves to its marker. The second test builds the university detail with no extras and
 * checks it shows the chosen university's name in capitals.
 */
package vn.evrero.uismobie;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import support.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the campus map, from the drawer header; job 18: the university detail. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * Linear search by title; the AssertionError covers a missing marker.
     */
    private static MarkerOptions marker(GoogleMap map, String title) {
        for (MarkerOptions m : map.getMarkers()) {
            if (m.getTitle().equals(title)) {
                return m;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /**
     * Delta 0 demands exact equality of both coordinates.
     */
    private static void assertAt(MarkerOptions marker, LatLng target) {
        assertEquals(marker.getPosition().latitude, target.latitude, 0);
        assertEquals(marker.getPosition().longitude, target.longitude, 0);
    }

    @Test
    public void campusesAsMarkersTheUniversityFocusedAndTheListMovesTheCamera() {
        ActivityMain main = Screens.main();
        main.findViewById(R.id.openMap).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityMap activity = Robolectric.buildActivity(ActivityMap.class, intent).setup().get();
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map::set);

        assertEquals(16, map.get().getMarkers().size());
        MarkerOptions dlu = marker(map.get(), "Trường Đại Học Đà Lạt");
        // The current university's marker carries no custom icon.
        assertNull(dlu.getIcon());
        assertAt(dlu, map.get().getCameraPosition().target);
        assertEquals(15, map.get().getCameraPosition().zoom, 0);

        activity.findViewById(R.id.university).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView campuses = (GridView) sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        // The first campus in the sheet that is not the current university.
        int other = dlu.getTitle().equals(((MenuItem) campuses.getAdapter().getItem(0)).getTitle().toString()) ? 1 : 0;
        String name = ((MenuItem) campuses.getAdapter().getItem(other)).getTitle().toString();
        // Choosing a campus should move the camera onto that campus's marker, checked below.
        shadowOf(campuses).performItemClick(other);
        MarkerOptions chosen = marker(map.get(), name);
        assertNotEquals(dlu, chosen);
        assertAt(chosen, map.get().getCameraPosition().target);
    }

    @Test
    public void universityDetailShowsTheChosenUniversity() {
        Screens.main();
        // It reads no extras: it shows the university chosen at login.
        ActivityUniversityDetail detail = Robolectric.buildActivity(ActivityUniversityDetail.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityUniversityDetail.class)).setup().get();
        // trim drops surrounding whitespace, so only the capitalised name itself is compared.
        assertEquals("TRƯỜNG ĐẠI HỌC ĐÀ LẠT", ((TextView) detail.findViewById(R.id.detail)).getText().toString().trim());
    }
}
