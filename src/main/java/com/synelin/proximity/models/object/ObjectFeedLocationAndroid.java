package com.synelin.proximity.models.object;

import com.torroro.framework.util.model.ModelClass;

/**
 * Where a feed's content stands on the map: the item id and its level (config "feedLocationsAndroid").
 */
public class ObjectFeedLocationAndroid implements ModelClass {

    public int id;
    public int levelId;

    public ObjectFeedLocationAndroid(int id, int levelId) {
        this.id = id;
        this.levelId = levelId;
    }

    @Override
    public String toString() {
        return "ObjectFeedLocationAndroid{" +
                "id=" + id +
                ", levelId=" + levelId +
                '}';
    }
}
