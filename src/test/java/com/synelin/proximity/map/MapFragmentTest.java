/*
 * Opens MapActivity with the beacon map type and checks the floor-tile fragment. The tests cover
 * the floor title, the cut tiles, the object pins in tour order, and the error view when the
 * objects cannot be loaded. The setup serves a blank 800 x 400 plan from a local web server and
 * writes a two-floor config whose floor 0 plan points there. Each test builds the activity with a
 * list of object ids, then polls the main looper until pins or the error view appear.
 */
package com.synelin.proximity.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.modules.tileview.TileView;
import com.synelin.proximity.modules.tileview.markers.MarkerLayout;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.util.FileManager;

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
import org.robolectric.RuntimeEnvironment;

/** The floor-tile map of MapActivity (map_type "beacon"): a floor plan cut into tiles with the pins of its objects. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    @Rule
    public ApiServer api = new ApiServer();

    /**
     * Serves floor 0's plan. One response is queued, and the error test asserts that no request
     * reaches this server.
     */
    private final MockWebServer images = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // 800 x 400 pixels for map coordinates of 400 x 200, so each map unit spans two plan
        // pixels.
        ImageIO.write(new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB), "png", png);
        images.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        images.start();
        // floor 0's plan at twice the size of the map coordinates (400 x 200) of its objects
        ConfigManager.getInstance().setConfig(app, "{\"map_type\":\"beacon\",\"map\":["
                + "{\"floor\":\"0\",\"title\":\"Erdgeschoss\",\"url\":\"" + images.url("/plans/floor0.png")
                + "\",\"bounds\":[[0,0],[200,400]]},{\"floor\":\"1\",\"title\":\"1. OG\",\"url\":\"x\",\"bounds\":[[0,0],[200,400]]}],"
                + "\"map_popup\":{\"de\":\"Karte\"},\"map_popup_tour\":{\"de\":\"Tour\"}}");
        ConfigManager.getInstance().reset();
    }

    @After
    public void stopImages() throws Exception {
        images.shutdown();
    }

    @Test
    public void showsTheFloorTilesWithThePinsOfTheTour() throws Exception {
        // The ids 7003, 7001 form the tour, with no title extra; the pins are expected in this
        // order.
        Intent intent = new Intent(AppGlobals.MAP_ACTION).putExtra("data", new ArrayList<>(Arrays.asList(7003, 7001)));
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        MapFragment fragment = (MapFragment) activity.getSupportFragmentManager().findFragmentByTag("MapFragment");
        ViewGroup tileLayout = fragment.getView().findViewById(R.id.tileLayout);

        MarkerLayout pins = null;
        // Polls for up to ten seconds, idling the main looper every 20 ms, until the first tile
        // view's marker layout has a pin; if time runs out, pins keeps the last layout read.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            pins = ((TileView) tileLayout.getChildAt(0)).getMarkerLayout();
            if (pins.getChildCount() > 0) break;
        }

        assertEquals("Erdgeschoss", ((TextView) fragment.getView().findViewById(R.id.floorText)).getText().toString());
        String plan = ((BaseImageView) fragment.getView().findViewById(R.id.imageView)).getFileName();
        // The plan's tiles are written under the plan's file name plus _1, with tiles named
        // column_row.jpg, as MapTileCutterTest also checks.
        assertTrue(FileManager.create().hasFile(app, plan + "_1", "0_0.jpg"));
        // the tour's stops on floor 0 in tour order, y counted from the bottom of the plan; 7002 is on floor 1
        assertEquals(2, pins.getChildCount());
        // Positions are plan pixels: map units doubled, with y flipped against the plan's height,
        // as the comment above says.
        assertPin(pins, 0, 700, 360);
        assertPin(pins, 1, 200, 300);
        // numbered in tour order, not by their place in the /de/map list
        assertEquals("1", ((TextView) pins.getChildAt(0).findViewById(R.id.poiTitle)).getText().toString());
        assertEquals("2", ((TextView) pins.getChildAt(1).findViewById(R.id.poiTitle)).getText().toString());
        // Opening the map also starts an activity whose class name ends in MapInfo.
        assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getClassName().endsWith("MapInfo"));
    }

    @Test
    public void showsTheErrorViewWhenTheMapObjectsCannotBeLoaded() throws Exception {
        // Moving the base URL puts the object request under /gone/, which the wait below expects
        // to end in the error view.
        RequestManager.baseUrl = api.server.url("/gone/").toString();
        Intent intent = new Intent(AppGlobals.MAP_ACTION).putExtra("data", new ArrayList<>(Arrays.asList(7001)));
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        View error = activity.getSupportFragmentManager().findFragmentByTag("MapFragment").getView().findViewById(R.id.error);

        // Polls for up to ten seconds until the error view is visible; the assertion after the
        // loop fails if it never shows.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && error.getVisibility() != View.VISIBLE; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(View.VISIBLE, error.getVisibility());
        // The plan is never downloaded once the objects fail, so the image server sees no request.
        assertEquals(0, images.getRequestCount());
    }

    /**
     * Checks a pin's layout position in plan pixels, within 1e-3.
     */
    private static void assertPin(MarkerLayout pins, int index, double x, double y) {
        MarkerLayout.LayoutParams at = (MarkerLayout.LayoutParams) pins.getChildAt(index).getLayoutParams();
        assertEquals(x, at.x, 1e-3);
        assertEquals(y, at.y, 1e-3);
    }
}
