package com.synelin.proximity.models.object;

import com.torroro.framework.util.model.ModelClass;
import com.torroro.framework.util.model.ModelParser;

import java.io.Serializable;

import org.json.JSONObject;

public class ImageDimensions implements ModelClass, Serializable {

    private static final long serialVersionUID = 1012L;

    public int width;
    public int height;

    public ImageDimensions(JSONObject json) {
        ModelParser.mapAll(this, json);
    }

    @Override
    public String toString() {
        return "ImageDimensions{" +
                "width=" + width +
                ", height=" + height +
                '}';
    }
}
