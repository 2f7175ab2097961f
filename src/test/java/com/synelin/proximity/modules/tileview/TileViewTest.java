/*
 * Checks the tiled map view in two ways. First, for a given scale, it draws the tiles of the
 * matching detail level, moves them with the scroll position, and places a marker by map
 * coordinates times the scale. Second, it reports taps on a marker and on the map to a listener.
 * The first test cuts a 1024×1024 bitmap into tile files. It then draws the view on a shadow
 * canvas and reads the drawn tile file names out of the canvas description, waiting until the
 * background tile loading has finished. All checks use a 256×128 viewport.
 */
package com.synelin.proximity.modules.tileview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.synelin.proximity.map.MapTileCutter;
import com.synelin.proximity.modules.tileview.markers.MarkerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class TileViewTest {

    /**
     * This picks names like "app_floor_4/0_0.jpg" out of the canvas description. Group 1 is the
     * floor directory and group 2 is the file, and the two are joined back into the
     * "floor_4/0_0.jpg" form that addDetailLevel uses.
     */
    private static final Pattern TILE_FILE = Pattern.compile("app_(floor_\\d)/(\\d+_\\d+\\.jpg)");

    @Test
    public void showsTheTilesOfTheLevelForItsScaleAndMovesMarkersWithTheMap() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This writes the tile files that the detail levels below refer to.
        MapTileCutter.createChunks(context, Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888), "floor");

        // set up as MapFloorLoader does for a loaded floor
        TileView tileView = new TileView(context);
        tileView.setSize(1024, 1024);
        tileView.setScaleLimits(0, 4);
        tileView.setShouldRenderWhilePanning(true);
        // Three levels are added at scale 1, 0.5 and 0.25, each with its own file pattern.
        tileView.addDetailLevel(1f, "floor_1/%d_%d.jpg");
        tileView.addDetailLevel(0.5f, "floor_2/%d_%d.jpg");
        tileView.addDetailLevel(0.25f, "floor_4/%d_%d.jpg");
        // Anchor points of -0.5 shift the 20×20 pin by half its size, so each expected position is
        // the scaled point minus 10.
        tileView.setMarkerAnchorPoints(-0.5f, -0.5f);
        tileView.setScale(0.25f);
        View pin = new View(context);
        pin.setMinimumWidth(20);
        pin.setMinimumHeight(20);
        tileView.addMarker(pin, 1000, 500, null, null);
        layout(tileView);

        // at scale 0.25 the 256 x 128 view sees the top of the image: one tile of the quarter size level
        assertEquals(tiles("floor_4/0_0.jpg"), awaitDrawnTiles(tileView, tiles("floor_4/0_0.jpg")));
        // The x position is 1000 × 0.25 − 10 = 240, and the y position is 500 × 0.25 − 10 = 115.
        assertEquals(1000 / 4 - 10, pin.getLeft());
        assertEquals(500 / 4 - 10, pin.getTop());

        // between two levels the larger one is shown
        tileView.setScale(0.3f);
        layout(tileView);
        assertEquals(tiles("floor_2/0_0.jpg", "floor_2/1_0.jpg"),
                awaitDrawnTiles(tileView, tiles("floor_2/0_0.jpg", "floor_2/1_0.jpg")));
        // The pin sits at 1000 × 0.3 − 10 = 290.
        assertEquals(300 - 10, pin.getLeft());

        // at full size the markers spread out and the tiles follow the scroll position
        tileView.setScale(1f);
        layout(tileView);
        // At full size, scrolling by 300 shows x 300..556. With 256-pixel tiles that is columns 1
        // and 2, as 300 / 256 = 1 and 556 / 256 = 2.
        tileView.scrollTo(300, 0);
        assertEquals(tiles("floor_1/1_0.jpg", "floor_1/2_0.jpg"),
                awaitDrawnTiles(tileView, tiles("floor_1/1_0.jpg", "floor_1/2_0.jpg")));
        assertEquals(1000 - 10, pin.getLeft());
        // On screen the pin is at 990 − 300 = 690. The marker keeps its map position, and only the
        // scroll moves it.
        assertEquals(1000 - 10 - 300, pin.getLeft() - tileView.getScrollX());

        tileView.moveMarker(pin, 400, 60);
        // The new marker position takes effect with a layout pass.
        layout(tileView);
        assertEquals(400 - 10, pin.getLeft());
        assertEquals(60 - 10, pin.getTop());
    }

    @Test
    public void reportsTapsOnAMarkerAndOnTheMapAsTheMapScreensListenForThem() {
        Context context = RuntimeEnvironment.getApplication();
        TileView tileView = new TileView(context);
        tileView.setSize(1024, 1024);
        tileView.setScaleLimits(0, 4);
        tileView.setMarkerAnchorPoints(-0.5f, -0.5f);
        tileView.setScale(1f);
        View pin = new View(context);
        pin.setMinimumWidth(20);
        pin.setMinimumHeight(20);
        // With the -0.5 anchors the 20×20 pin covers 390..410 × 190..210 on the map.
        tileView.addMarker(pin, 400, 200, null, null);
        final List<Object> taps = new ArrayList<>();
        tileView.setMarkerTapListener(new MarkerLayout.MarkerTapListener() {
            @Override
            public void onMarkerTap(View view) {
                taps.add(view);
            }

            @Override
            public void onMapTap() {
                taps.add("map");
            }
        });
        layout(tileView);
        tileView.scrollTo(300, 100);

        // the pin (390..410, 190..210 on the map) is at 90..110 on the scrolled view
        tap(tileView, 100, 100);
        // The point (20, 20) lies outside the pin, so it counts as a tap on the map. The list must
        // show the pin first, then "map", in that order.
        tap(tileView, 20, 20);
        assertEquals(Arrays.<Object>asList(pin, "map"), taps);
    }

    /**
     * This sends one down/up pair 50 ms apart at the same point.
     */
    private static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // a single tap is told once no second tap can follow
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
    }

    /**
     * Every test uses the same 256×128 viewport, which the tile and marker numbers above depend
     * on.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(128, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 256, 128);
    }

    /**
     * Tile names go in a TreeSet, so the comparison ignores order and the failure messages are
     * sorted.
     */
    private static Set<String> tiles(String... names) {
        return new TreeSet<>(Arrays.asList(names));
    }

    /** Lets the tile threads and the main looper run until the expected tiles are drawn (at most 5 s). */
    private static Set<String> awaitDrawnTiles(View view, Set<String> expected) throws InterruptedException {
        Set<String> drawn = new TreeSet<>();
        // The loop runs at most 500 rounds of 10 ms. If the tiles never match, the last drawn set
        // is returned, so the assertion shows what was actually drawn.
        for (int i = 0; i < 500 && !drawn.equals(expected); i++) {
            Thread.sleep(10);
            // Each round also runs the main looper, so results posted back from the tile threads
            // are drawn.
            shadowOf(Looper.getMainLooper()).idle();
            drawn = drawnTiles(view);
        }
        return drawn;
    }

    private static Set<String> drawnTiles(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The Robolectric shadow canvas records its draw calls as text, and the bitmap
        // descriptions there carry the tile file paths.
        String description = ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDescription();
        Set<String> drawn = new TreeSet<>();
        Matcher matcher = TILE_FILE.matcher(description);
        while (matcher.find()) {
            drawn.add(matcher.group(1) + "/" + matcher.group(2));
        }
        return drawn;
    }
}
