/*
 * Menu entry model built from a JSON object. Its title may be a plain string or a localized
 * ObjectTitleItem, and getTitle resolves either form to display text for the given context.
 */
package com.synelin.proximity.models;

import android.content.Context;

import com.torroro.framework.util.model.ModelClass;
import com.torroro.framework.util.model.ModelParser;
import com.synelin.proximity.models.object.ObjectTitleItem;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuItem implements ModelClass, Serializable
{
    public String id;
    public Object title;
    public ObjectTitleItem subtitle;
    public String icon;
    public String url;
    public boolean fullScreenWebView;
    public String type;
    public boolean api;
    public String ct;
    public boolean getDetailedFirstItem;
    public String feedType;
    public String list_style;

    public MenuItem()
    {
    }

    public MenuItem(JSONObject itemObject)
    {
        // Each field is mapped by its JSON key; id, title and subtitle also pass a second key name
        // to the mapper.
        ModelParser.map(this, itemObject, "id", "menu_id");
        ModelParser.map(this, itemObject, "title", "menu_title");
        ModelParser.map(this, itemObject, "subtitle", "menu_subTitle");
        ModelParser.map(this, itemObject, "icon");
        ModelParser.map(this, itemObject, "url");
        ModelParser.map(this, itemObject, "fullScreenWebView");
        ModelParser.map(this, itemObject, "api");
        ModelParser.map(this, itemObject, "ct");
        ModelParser.map(this, itemObject, "getDetailedFirstItem");
        ModelParser.map(this, itemObject, "type");
        ModelParser.map(this,itemObject,"feedType");
        ModelParser.map(this,itemObject, "list_style");

        // The title key is read again after the mapping. A nested object becomes an
        // ObjectTitleItem; otherwise a string is tried. If neither works, the stack trace is
        // printed and title keeps whatever the mapping above left.
        try
        {
            title = new ObjectTitleItem(itemObject.getJSONObject("title"));
        }
        catch (Exception e)
        {
            try
            {
                title = itemObject.getString("title");
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Returns a String title as is, asks ObjectTitleItem for the context's language otherwise, or
     * returns "" when title is null; any other title type fails the cast.
     */
    public String getTitle(Context context){
        if (title != null){
            if (title instanceof String)
                return (String)title;
            else
                return ((ObjectTitleItem) title).getLanguageString(context);
        }
        return "";
    }
}
