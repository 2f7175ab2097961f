/*
 * Recommendation reference holding id, title, name, type and ct, read from a JSON object. Each
 * field stays null unless its key is present with a non-null value.
 */
package com.synelin.proximity.models;

import com.torroro.framework.util.model.ModelClass;

import java.io.Serializable;

import org.json.JSONObject;

public class RecommandedModel implements ModelClass, Serializable
{
public String id = null;
public String title = null;
public String name = null;
public String type = null;
public String ct = null;

    public RecommandedModel()
    {

    }

    public RecommandedModel(JSONObject object)
    {
        // A null object leaves every field null. optString converts non-string values to text, so
        // a numeric id of 42 becomes "42".
        if (object != null)
        {
            if (object.has("id") && !object.isNull("id"))
                id = object.optString("id");

            if (object.has("title") && !object.isNull("title"))
                title = object.optString("title");

            if (object.has("name") && !object.isNull("name"))
                name = object.optString("name");

            if (object.has("type") && !object.isNull("type"))
                type = object.optString("type");

            if (object.has("ct") && !object.isNull("ct"))
                ct = object.optString("ct");
        }
    }

}
