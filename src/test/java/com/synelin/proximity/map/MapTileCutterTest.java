/*
 * Cuts a 600 x 300 bitmap into 256-pixel tiles with MapTileCutter and checks which files
 * FileManager finds in each floor_<level> folder, where tiles are named column_row.jpg.
 */
package com.synelin.proximity.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;

import com.synelin.proximity.R;
import com.torroro.framework.util.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapTileCutterTest {

    @Test
    public void cutsFullTilesAndNarrowEdgeTilesAtEachLevelThatHasAFullTile() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap floor = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);

        MapTileCutter.createChunks(context, floor, "floor");

        FileManager files = FileManager.create();
        Bitmap corner = files.getBitmap(context, "floor_1", "0_0.jpg");
        assertNotNull(corner);
        assertEquals(256, corner.getWidth());
        Bitmap last = files.getBitmap(context, "floor_1", "2_1.jpg");
        // Column 2 starts at x 512 and row 1 at y 256, so the last tile is 88 x 44; there is no
        // column 3, since it would start at 768, past 600.
        assertEquals(600 - 512, last.getWidth());
        assertEquals(300 - 256, last.getHeight());
        assertFalse(files.hasFile(context, "floor_1", "3_0.jpg"));
        // at half size (300 x 150) no full tile fits, so no level 2 is cut
        assertFalse(files.hasFile(context, "floor_2", "0_0.jpg"));
        // the app's resources reach the runtime through the generated R
        assertEquals("de", context.getString(R.string.lang));
    }
}
