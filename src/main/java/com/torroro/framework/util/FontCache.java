/*
 * Loads each font asset once and afterwards returns the same Typeface for that name. The check and
 * the insert share one lock, so concurrent callers cannot load a name twice, and entries are never
 * removed.
 */
package com.torroro.framework.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(Context context, String name) {
        if((context == null) || (name == null)) return null;
        synchronized (cache) {
            if (!cache.containsKey(name)) {
                Typeface t = Typeface.createFromAsset(context.getAssets(), name);
                cache.put(name, t);
            }
            return cache.get(name);
        }
    }
}
