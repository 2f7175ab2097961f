/*
 * Caches typefaces loaded from app assets in a process-wide static table keyed by asset path.
 */
package com.synelin.proximity.base.view;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {

    private static Hashtable<String, Typeface> fontCache = new Hashtable<>();

    public static Typeface get(String name, Context context) {
        Typeface tf = fontCache.get(name);
        if(tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), name);
            }
            catch (Exception e) {
                // A failed load is not cached, so the next call retries it.
                return null;
            }
            fontCache.put(name, tf);
        }
        return tf;
    }

}
