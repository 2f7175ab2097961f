/*
 * Gson-mapped descriptive text and media for a show: an HTML body and additional information,
 * three image lists, video ids keyed by provider, and a film type. FilmTypeDeserializer reads the
 * film type's key and value by hand.
 */
package com.synelin.vhsapp.api.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ShowDescription {
    public static class FilmType {
        @Expose
        public String key;

        @Expose
        public String value;
    }

    /**
     * Any failure, such as an element that is not an object or a missing key or value, returns
     * null instead of throwing.
     */
    public static final JsonDeserializer<FilmType> FilmTypeDeserializer = new JsonDeserializer<FilmType>() {

        @Override
        public FilmType deserialize(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {
            try {
                FilmType type = new FilmType();

                type.key = json.getAsJsonObject().getAsJsonPrimitive("key").getAsString();
                type.value = json.getAsJsonObject().getAsJsonPrimitive("value").getAsString();

                return type;
            } catch (Exception e) {
                return null;
            }
        }
    };


    @Expose
    public Integer nid;

    @Expose
    public String self;

    @Expose
    public Map<String, Integer> language;

    @Expose
    public String title;

    @Expose
    public String body;

    @Expose
    public String additional_information;

    @Expose
    public List<ImageType> image_teaser;

    @Expose
    public List<ImageType> image_visual;

    @Expose
    public List<ImageType> image_additional;

    /**
     * Keys name a video provider; ShowData2 turns only the youtube entry into a link.
     */
    @Expose
    public Map<String, String> video;

    @Expose
    public FilmType filmtyp;

}
