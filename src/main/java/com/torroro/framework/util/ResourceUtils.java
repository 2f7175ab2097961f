/*
 * Looks up resource ids by name through the context's Resources, each public method fixing the
 * resource type ("id", "string" or "drawable") and sharing one private lookup within the app's own
 * package; a null name or context gives 0 without a lookup.
 */
package com.torroro.framework.util;

import android.content.Context;

/**
 * Description: 리소스 이름으로 리소스 아이디를 찾는 클래스. 없으면 0.
 */
public class ResourceUtils {

    private ResourceUtils() {}

    public static int getId(String name, Context context) {
        return getIdentifier(name, "id", context);
    }

    public static int getStringId(String name, Context context) {
        return getIdentifier(name, "string", context);
    }

    public static int getDrawableId(String name, Context context) {
        return getIdentifier(name, "drawable", context);
    }

    private static int getIdentifier(String name, String type, Context context) {
        if (name == null || context == null)
            return 0;
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
