/*
 * Holds up to three variants of one image plus a dimension object, filled from JSON by
 * ModelParser.mapAll or left empty by the no-arg constructor. getImage picks one usable variant
 * for display, falling back in a fixed order.
 */
package com.synelin.proximity.models.object;

import com.torroro.framework.util.model.ModelClass;
import com.torroro.framework.util.model.ModelParser;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class ObjectImageItem implements ModelClass, Serializable {

    private static final long serialVersionUID = 1010L;


    public String large;
    public String medium;
    public String thumb;
    public ImageDimensions dimension;

    public ObjectImageItem() {

    }

    public ObjectImageItem(JSONObject json) {
        ModelParser.mapAll(this, json);
    }

    @Override
    public String toString() {
        return "ObjectImageItem{" +
                "large='" + large + '\'' +
                ", medium='" + medium + '\'' +
                ", thumb='" + thumb + '\'' +
                ", dimension=" + dimension +
                '}';
    }

    /**
     * Collects the non-null, non-empty variants in the order large, medium, thumb and returns the
     * first. For example, large null and medium "m.jpg" gives "m.jpg".
     */
    public String getImage()
    {
        ArrayList<String> list=new ArrayList<>();
        if (large!= null && !large.isEmpty()) {
            list.add(large);
        }
        if (medium!= null && !medium.isEmpty()) {
            list.add(medium);
        }
        if (thumb!= null && !thumb.isEmpty()) {
            list.add(thumb);
        }

        // When all three are null or empty the result is "" rather than null, so callers can use
        // it without a null check.
        if(list.size()>0){
            return  list.get(0);
        }
        else {
            return  "";
        }
    }



}
