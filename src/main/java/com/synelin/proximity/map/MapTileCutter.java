package com.synelin.proximity.map;

import android.content.Context;
import android.graphics.Bitmap;

import com.torroro.framework.util.BitmapUtils;
import com.torroro.framework.util.FileManager;

/**
 * Cuts a bitmap into 256 px tiles, level by level, into folders keyed by name and divider.
 */
public class MapTileCutter {

    public static final int DEFAULT_CHUNK_SIZE = 256;

    /*
     * Creates chunks while there is at least one full chunk in the image.
     */
    public static void createChunks(Context context, Bitmap fullImage, String name) {
        createChunks(context, fullImage, name, true);
    }

    /**
     * Divider runs 1, 2, 4, ... and the loop stops at the first level that yields no full tile.
     */
    public static void createChunks(Context context, Bitmap fullImage, String name, boolean privateSave) {

        int divider = 1;
        boolean full = true;

        while (full) {

            Bitmap resizedImage = BitmapUtils.scaleBitmap(fullImage, divider);

            boolean oneFull = splitImage(context, resizedImage, divider, name, privateSave);

            if (oneFull) {
                // With private saves, each level gets its own folder, e.g. name_1, name_2, name_4.
                divider *= 2;
            } else {
                full = false;
            }
        }
    }

    /*
     * Splits the source image row by row into chunks of DEFAULT_CHUNK_SIZE pixels.
     * Leftover pixels at the right and bottom edges become smaller chunks.
     * Each chunk is saved as "(column)_(row).jpg", 0_0 being the upper left corner.
     * Returns false without saving anything if the image has no full chunk.
     *
     * Parameters:
     * privateSave is the flag to know if we need to store the image in external or private storage
     */
    private static boolean splitImage(Context context, Bitmap sourceBitmap, int divider, String name, boolean privateSave) {

        // Example: 600×300 gives 2 full columns and 1 full row, with 88 px and 44 px leftovers.
        // Row 0 gets widths 256, 256, 88, row 1 the same at height 44, saved as 0_0 to 2_1.
        boolean oneFull = false;

        int list_item_size = DEFAULT_CHUNK_SIZE;

        int xCountMax = sourceBitmap.getWidth() / list_item_size;
        int yCountMax = sourceBitmap.getHeight() / list_item_size;

        int xCountLast = sourceBitmap.getWidth() % list_item_size;
        int yCountLast = sourceBitmap.getHeight() % list_item_size;

        // Nothing is saved when either side is under 256 px, and the caller stops adding levels.
        if ((yCountMax == 0) || (xCountMax == 0)) {
            return false;
        } else {
            oneFull = true;
            int sourceBitmapHeight = sourceBitmap.getHeight();
            int sourceBitmapWidth = sourceBitmap.getWidth();

            int column = 0;
            int row = 0;
            int x = 0;
            int y = 0;
            int newChunkWidth = list_item_size;
            int newChunkHeight = list_item_size;
            boolean more = true;

            while (more) {
                // Create the chunk as a small image
                Bitmap chunkImage = Bitmap.createBitmap(sourceBitmap, x, y, newChunkWidth, newChunkHeight);

                // Save the resulting image in the memory card or private folder
                if (privateSave) {
                    // Folder is name plus divider, e.g. "map_2", and files are column_row, e.g.
                    // "1_0.jpg".
                    FileManager.create().saveBitmap(context, name + "_" + divider,
                            String.format("%s_%s.jpg", "" + column, "" + row), chunkImage);
                } else {
                    // This folder is always "test", whatever the name and divider.
                    FileManager.create().setNotPrivate().saveBitmap("test",
                            String.format("%s_%s.jpg", "" + column, "" + row), chunkImage);
                }

                x += newChunkWidth;
                column++;

                if (sourceBitmapWidth - x < list_item_size) {
                    // Remaining narrow strip at the right edge of the row
                    if (xCountLast > 0 && x < sourceBitmapWidth) {
                        newChunkWidth = xCountLast;
                        // continue skips the width reset below, so the next chunk uses the narrow
                        // edge width.
                        continue;
                    }

                    // Move on to the next row
                    y += newChunkHeight;
                    row++;
                    if (sourceBitmapHeight - y >= list_item_size) {
                        newChunkHeight = list_item_size;
                    } else if (yCountLast > 0 && y < sourceBitmapHeight) {
                        newChunkHeight = yCountLast;
                    } else {
                        // Ends once y reaches the bottom edge. With no leftover height that
                        // happens right after the last full row.
                        more = false;
                    }
                    column = 0;
                    x = 0;
                }
                // After a full-width chunk or a row change, the next chunk starts at full width
                // again.
                newChunkWidth = list_item_size;
            }
        }
        return oneFull;
    }
}
