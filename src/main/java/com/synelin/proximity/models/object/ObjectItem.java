/*
 * Wraps a list of BaseItem topics, built from JSON by ModelParser.mapAll, from a given list, or
 * empty. The list-taking constructor and setTopics store the caller's reference and getTopics
 * hands that same reference out, so every holder shares one list.
 */
package com.synelin.proximity.models.object;

import com.torroro.framework.util.model.ModelClass;
import com.torroro.framework.util.model.ModelParser;
import com.synelin.proximity.models.BaseItem;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class ObjectItem implements ModelClass, Serializable {

    private static final long serialVersionUID = 1114L;


    /**
     * Stays null after the no-arg constructor until setTopics or mapAll assigns it.
     */
    private ArrayList<BaseItem> topics;

    public ObjectItem() {

    }

    public ObjectItem(JSONObject json) {

        ModelParser.mapAll(this, json);
    }

    public ObjectItem(ArrayList<BaseItem> topics) {
        this.topics = topics;
    }

    public ArrayList<BaseItem> getTopics() {
        return topics;
    }

    public void setTopics(ArrayList<BaseItem> topics) {
        this.topics = topics;
    }

    /**
     * Prints "topics=null" when unset, otherwise each element's toString.
     */
    @Override
    public String toString() {
        return "ObjectItem{" +
                "topics=" + topics +
                '}';
    }
}
