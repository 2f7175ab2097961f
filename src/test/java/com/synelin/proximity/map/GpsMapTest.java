/*
 * Opens one item's map with the GPS map type and checks where a location fix puts the walker's
 * marker on the plan, and what the distance line and the toast then show. Before each test, a
 * blank plan image is served from a separate web server and the config points the map at it. The
 * item request goes to the api rule's server. MapActivity is then built and the main looper is
 * polled until the plan's tile view holds its two markers. The fix helper feeds a location
 * straight into the location manager singleton, and the walker helper reads the second marker's
 * layout position.
 */
package com.synelin.proximity.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.modules.tileview.TileView;
import com.synelin.proximity.modules.tileview.markers.MarkerLayout;
import com.torroro.framework.util.LocManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The GPS map of MapActivity (map_type "gps"): the town plan with the item's pin and the walker at the GPS fix. */
@RunWith(RobolectricTestRunner.class)
public class GpsMapTest {

    @Rule
    public ApiServer api = new ApiServer();

    /**
     * Serves only the plan image; one response is queued, for the single plan download.
     */
    private final MockWebServer images = new MockWebServer();
    private View page;
    private MarkerLayout pins;

    @Before
    public void openTheItemsMap() throws Exception {
        // the plan at a quarter of the 3056 x 2373 pixels the GPS box is counted in
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(764, 593, BufferedImage.TYPE_INT_RGB), "png", png);
        images.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        images.start();
        // The config and base URL must be set before the activity is built below, because the map
        // reads them as it opens; the offline map URL is the image server's, so the plan comes
        // from there.
        ConfigManager.getInstance().setConfig(AppApplication.app, "{\"map_type\":\"gps\",\"map_for_gps_offline_mode_android\":\""
                + images.url("/maps/stadt.png") + "\",\"map_popup\":{\"de\":\"Karte\"}}");
        ConfigManager.getInstance().reset();
        RequestManager.baseUrl = api.server.url("/maps/").toString();

        // the item page's "take me" button
        Intent intent = new Intent(AppGlobals.MAP_ACTION).putExtra("title", "Kathedrale")
                .putExtra("data", new ArrayList<>(Arrays.asList(1701)));
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        page = activity.getSupportFragmentManager().findFragmentByTag("MapGpsFragment").getView();
        final ViewGroup tiles = page.findViewById(R.id.tileLayout);
        // Polls for up to ten seconds, idling the main looper every 20 ms, because the tile view
        // and its markers appear only after several main-looper passes and some real time.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // The child count is checked first, so the cast to TileView is made only once the tile
            // layout has a child.
            if (tiles.getChildCount() > 0 && ((TileView) tiles.getChildAt(0)).getMarkerLayout().getChildCount() == 2) break;
        }
        pins = ((TileView) tiles.getChildAt(0)).getMarkerLayout();
        // the item's pin and the walker, who waits off the plan for a fix
        assertEquals(2, pins.getChildCount());
    }

    @After
    public void stopImages() throws Exception {
        images.shutdown();
    }

    /**
     * Builds a GPS fix with an accuracy of 5 m and hands it to the location manager singleton as a
     * location update. It then idles the main looper, so the UI updates posted there run before
     * the caller asserts.
     */
    private static void fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        LocManager.getInstance(AppApplication.app).onLocationChanged(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Layout params of the marker at index 1, the walker; index 0 is the item's pin, the order the
     * setup's assertion relies on.
     */
    private MarkerLayout.LayoutParams walker() {
        return (MarkerLayout.LayoutParams) pins.getChildAt(1).getLayoutParams();
    }

    @Test
    public void aFixPlacesTheWalkerAndShowsTheDistanceToTheItem() {
        fix(47.4217, 9.35252);

        // 1528, 1192 in the full-size plan, a quarter of it here
        assertEquals(382, walker().x, 1e-3);
        assertEquals(298, walker().y, 1e-3);
        TextView distance = page.findViewById(R.id.distanceText);
        assertEquals(View.VISIBLE, distance.getVisibility());
        // Expects the German label and a distance of 100 m between this fix and the item.
        assertEquals("Entfernung: 100 m", distance.getText().toString());
    }

    @Test
    public void aFixOutsideTheMapSaysSo() {
        fix(47.4217, 9.35252);
        // A fix inside the plan comes first, so the assertions below see the state after the
        // walker moves off the plan, not before any fix.
        fix(47.3769, 8.5417);

        assertEquals("Sie befinden sich nicht im Bereich der Karte.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.distanceText).getVisibility());
        // Off the plan, the walker is parked at x -200 with a negative y, outside the image, and
        // the distance text is hidden.
        assertEquals(-200, walker().x, 1e-3);
        assertTrue(walker().y < 0);
    }
}
