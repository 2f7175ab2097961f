/*
 * Localized property entry: title and description are maps from language code to text, and type is
 * a string that Type maps to an action kind. getString picks the text for the app's current
 * language. The JSON constructor fills simple fields generically, then rebuilds the title and
 * description maps from nested objects.
 */
package com.synelin.proximity.models;

import com.torroro.framework.util.model.ModelClass;
import com.torroro.framework.util.model.ModelParser;
import com.synelin.proximity.AppApplication;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertyModel implements ModelClass, Serializable, Cloneable
{
    //phone, url, webview, email, none, getContent
    public enum Type
    {

        PHONE("phone"),
        URL("url"),
        WEBVIEW("webview"),
        EMAIL("email"),
        NONE("none"),
        CROSSLINK("getContent"),
        OTHER("");

        /**
         * Built once in the static block from each constant's string. Because OTHER maps "", an
         * empty string resolves to OTHER.
         */
        private static HashMap<String, Type> types;

        public String type = "";

        Type(String type)
        {
            this.type = type;
        }

        static
        {
            types = new HashMap<>();

            Type[] enumArray = Type.values();

            for (Type enumm : enumArray)
            {
                types.put(enumm.type, enumm);
            }
        }

        /**
         * Unknown strings and null both return OTHER, since containsKey(null) is false for this
         * map.
         */
        public static Type getType(String value)
        {
            if (types.containsKey(value)) return types.get(value);
            return OTHER;
        }

        /**
         * True for any mapped string except "none"; "" counts, because it maps to OTHER. A null
         * type returns false before equals is reached.
         */
        public static boolean isAmongTypes(String type)
        {
            return types.containsKey(type) && !type.equals(NONE.type);
        }
    }

    public Map<String, String> title;
    public Map<String, String> description;
    public String type;
    public String v;

    public PropertyModel()
    {
    }

    /**
     * The map must not be null. It returns the entry for the current language, or null when that
     * language has no key; no fallback language is tried.
     */
    public String getString(Map<String, String> string)
    {
        if (string.containsKey(AppApplication.app.getCurrentLanguage()))
        {
            return string.get(AppApplication.app.getCurrentLanguage());
        }

        return null;
    }

    public PropertyModel(JSONObject propertyItem)
    {
        // The generic mapping runs first, and title and description are then replaced by maps
        // built from the nested objects whenever those keys exist.
        ModelParser.mapAll(this, propertyItem);

        if (propertyItem.has("title"))
        {
            try
            {
                // The map is created before getJSONObject, so a title that is not an object leaves
                // an empty map rather than null. Missing or null values inside the map become "".
                title = new HashMap<String, String>();

                JSONObject titleG = propertyItem.getJSONObject("title");

                for (Iterator<String> iterator = titleG.keys(); iterator.hasNext(); )
                {
                    String key = iterator.next();
                    title.put(key, titleG.optString(key, ""));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        if (propertyItem.has("description"))
        {
            try
            {
                // Same handling as for title: a non-object description gives an empty map.
                description = new HashMap<String, String>();

                JSONObject titleG = propertyItem.getJSONObject("description");

                for (Iterator<String> iterator = titleG.keys(); iterator.hasNext(); )
                {
                    String key = iterator.next();
                    description.put(key, titleG.optString(key, ""));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
