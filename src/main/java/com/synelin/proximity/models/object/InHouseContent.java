package com.synelin.proximity.models.object;

import com.torroro.framework.util.model.ModelClass;
import com.torroro.framework.util.model.ModelParser;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Content of an item that is shown only inside the house (BaseItem "inhouse_content"): its own
 * description, audios, videos and images, used instead of (images: before) the item's own.
 */
public class InHouseContent implements ModelClass, Serializable {

    private static final long serialVersionUID = 1013L;

    private String description;
    private ArrayList<String> audios;
    private ArrayList<String> videos;
    private ArrayList<ObjectImageItem> images;

    public InHouseContent(JSONObject json) {
        ModelParser.mapAll(this, json);
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<String> getAudios() {
        return audios;
    }

    public ArrayList<String> getVideos() {
        return videos;
    }

    public ArrayList<ObjectImageItem> getImages() {
        return images;
    }
}
