/*
 * Loads a raw Android resource fully into memory and decodes it as UTF-8 text, returning null for
 * any failure. readRawJson delegates to readRaw, which opens the resource, reads its bytes, passes
 * them to convertDataToString and closes the stream in finally.
 */
package com.synelin.navigation.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class StaticDataReader {

    // Decodes UTF-8, skipping a leading byte order mark if present
    private static String convertDataToString(byte[] bytes) {
        if (bytes != null) {
            try {
                if (bytes.length >= 3 && bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF) {
                    return new String(bytes, 3, bytes.length - 3, "UTF-8");
                } else {
                    return new String(bytes, "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static String readRaw(Context ctx, int resId) {
        InputStream inputStream = null;
        try {
            inputStream = ctx.getResources().openRawResource(resId);
            // The buffer length comes from available(), and the bytes are read in a single call.
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            return convertDataToString(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try { inputStream.close(); } catch (IOException ignored) { }
            }
        }
        return null;
    }

    /**
     * Returns the resource text without parsing it; callers get null when the resource can't be
     * read or decoded.
     */
    public static String readRawJson(final Context ctx, final int resId) {
        return readRaw(ctx, resId);
    }

}
