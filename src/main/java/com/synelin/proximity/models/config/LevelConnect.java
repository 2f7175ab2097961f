/*
 * Wraps a map from String keys to Integer values, set at construction or through the setter.
 */
package com.synelin.proximity.models.config;

import com.torroro.framework.util.model.ModelClass;

import java.util.Map;

public class LevelConnect implements ModelClass {

    //  >>  Member variables
    private Map<String, Integer> levelConnector;


    //  >>  Constructors
    public LevelConnect() {
        super();
    }

    /**
     * Keeps the caller's map reference, so later changes to that map are visible here.
     */
    public LevelConnect(Map<String, Integer> levelConnector) {
        super();
        this.levelConnector = levelConnector;
    }


    public Map<String, Integer> getLevelConnector() {
        return levelConnector;
    }

    public void setLevelConnector(Map<String, Integer> levelConnector) {
        this.levelConnector = levelConnector;
    }

    @Override
    public String toString() {
        // The map's part of the text comes from the map's own toString; a null map prints as
        // "null".
        return "LevelConnect{" +
                "levelConnector=" + levelConnector +
                '}';
    }
}
