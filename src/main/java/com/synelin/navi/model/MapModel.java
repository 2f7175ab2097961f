/*
 * Builds the object layer of a level map from JSON and indexes those objects by level and by
 * place. The Gson deserializer reads "error" as a string and turns "ct_alias" into a
 * string-to-string map. It treats every other member as an array of CommonObjectModel and tags
 * each object with the member's key; a member that fails to parse is printed and skipped, so the
 * rest still loads. A flat object list and a by-level index are built together on first access.
 * Per-place lists are then derived from the by-level index on demand and cached by place id.
 */
package com.synelin.navi.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Model of the level map
 */
public class MapModel {

    public static final String TAG = "MapModel";

    public static final JsonDeserializer<MapModel> MapModelDeserializer = new JsonDeserializer<MapModel>() {
        @Override
        public MapModel deserialize(JsonElement json, Type typeOfT,
                JsonDeserializationContext context) throws JsonParseException {
            MapModel mapModel = new MapModel();
            JsonObject jsonObject = json.getAsJsonObject();

            // A missing or non-string "error" member throws here; the exception is printed and
            // error stays null.
            try {
                mapModel.error = jsonObject.get("error").getAsString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mapModel.mapObjects = new LinkedHashMap<>();

                for (Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                    // ct_alias is handled apart from the object groups and never becomes a key of
                    // mapObjects.
                    if ("ct_alias".equals(entry.getKey())) {
                        try {
                            mapModel.ct_alias = new LinkedHashMap<>();
                            for (Entry<String, JsonElement> typeAlias : entry
                                    .getValue().getAsJsonObject().entrySet()) {
                                mapModel.ct_alias.put(typeAlias.getKey(),
                                        typeAlias.getValue().getAsString());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    try {
                        List<CommonObjectModel> arrayList = new ArrayList<>();
                        // Members that are not arrays, such as the "error" string, make
                        // getAsJsonArray throw; the catch below skips them, so they never reach
                        // mapObjects.
                        JsonArray objects = entry.getValue().getAsJsonArray();

                        for (JsonElement item : objects) {
                            CommonObjectModel model = context
                                    .deserialize(item, CommonObjectModel.class);
                            // Each object records the JSON key of the group it came from.
                            model.key = entry.getKey();
                            arrayList.add(model);
                        }
                        mapModel.mapObjects.put(entry.getKey(), arrayList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return mapModel;
        }
    };

    /**
     * Maps each JSON member name to its parsed objects, in the order the members were read.
     */
    public Map<String, List<CommonObjectModel>> mapObjects;
    public Map<String, String> ct_alias;

    @Expose
    public String error;

    /**
     * This map and objects are filled together by addObjectsByLevel and stay null until the first
     * access.
     */
    private Map<String, List<CommonObjectModel>> objectsByLevel;

    /**
     * Cache of object lists keyed by place id only, filled one place at a time by
     * addObjectsByPlaceAndLevel.
     */
    private Map<String, List<CommonObjectModel>> objectsByPlace;

    private List<CommonObjectModel> objects;

    /**
     * Linear search over the flat object list, which is built on first use; the id argument must
     * not be null.
     */
    public CommonObjectModel getObjectById(String id) {
        for (CommonObjectModel commonObjModel : this.getObjects()) {
            if (id.equals(commonObjModel.id)) {
                return commonObjModel;
            }
        }
        return null;
    }

    /**
     * Like getObjectById(String), but the object's level must also equal levelId.
     */
    public CommonObjectModel getObjectById(String id, String levelId) {
        for (CommonObjectModel commonObjModel : this.getObjects()) {
            if (id.equals(commonObjModel.id)
                    && levelId.equals(commonObjModel.getLevel())) {
                return commonObjModel;
            }
        }
        return null;
    }

    private void addObjectsByPlaceAndLevel(LevelModel levelModel,
            PlaceModel placeModel) {
        String placeId = placeModel.id;
        String levelId = levelModel.id;

        if (objectsByPlace == null) {
            objectsByPlace = new LinkedHashMap<>();
        }

        // An empty list is stored even when no object matches, so a place that has been checked
        // once is never computed again.
        if (!objectsByPlace.containsKey(placeId)) {
            objectsByPlace.put(placeId, new ArrayList<CommonObjectModel>());
        }

        List<CommonObjectModel> commonObjectModels = this
                .getObjectsByLevel().get(levelId);
        if (commonObjectModels != null) {

            // Wraps the single place in a list so LevelModel.getPlaceForPoint can test whether
            // each object's point lies inside it.
            List<PlaceModel> place = new ArrayList<>();
            place.add(placeModel);


            for (CommonObjectModel objectModel : commonObjectModels) {
                if (LevelModel.getPlaceForPoint(place, objectModel.getLatLng()) != null) {
                    objectsByPlace.get(placeId).add(
                            objectModel);
                }
            }
        }
    }

    public List<CommonObjectModel> getObjectsByPlace(LevelModel levelModel,
            PlaceModel placeModel) {
        if (placeModel == null) {
            return null;
        }

        // Place lists are built only for places not yet cached; a cached list is returned as
        // stored, even if a different level is passed later.
        if (objectsByPlace == null || !objectsByPlace.containsKey(placeModel.id)) {
            addObjectsByPlaceAndLevel(levelModel, placeModel);
        }

        String placeId = placeModel.id;

        return objectsByPlace.get(placeId);
    }

    /**
     * Filters one group by its map_level field; this overload and the next print the id to
     * standard output on each call.
     */
    public List<CommonObjectModel> getObjectsByLevel(String key,String id) {
        System.out.println("id: " + id);

        List<CommonObjectModel> objectModels = new ArrayList<>();

        for (CommonObjectModel commonObjModel : this.mapObjects.get(key)) {
            if (id.equals(commonObjModel.map_level)) {
                objectModels.add(commonObjModel);
            }
        }

        return objectModels;
    }
    
    /**
     * Scans every group and collects objects whose map_level equals id; unlike the cached index,
     * it builds a new list on each call.
     */
    public List<CommonObjectModel> getObjectsByLevel(String id) {
        System.out.println("id: " + id);

        List<CommonObjectModel> objectModels = new ArrayList<>();
        
        for (String key : this.mapObjects.keySet()) {            
            for (CommonObjectModel commonObjModel : this.mapObjects.get(key)) {
                if (id.equals(commonObjModel.map_level)) {
                    objectModels.add(commonObjModel);
                }
            }
        }

        return objectModels;
    }

    private void addObjectsByLevel() {
        // objects and objectsByLevel are created together, so a non-null objectsByLevel means both
        // are ready.
        if (objectsByLevel != null) {
            // already built for every level
            return;
        }

        objects = new ArrayList<>();
        objectsByLevel = new LinkedHashMap<>();

        for (String key : mapObjects.keySet()) {
            for (CommonObjectModel objectModel : mapObjects.get(key)) {
                String levelId = objectModel.getLevel();

                // Objects are grouped under the key returned by getLevel(), and each group keeps
                // the order in which the objects appear in mapObjects.
                if (!objectsByLevel.containsKey(levelId)) {
                    // if level not exists
                    objectsByLevel.put(levelId,
                            new ArrayList<CommonObjectModel>());
                }

                objectsByLevel.get(levelId).add(objectModel);
                objects.add(objectModel);
            }
        }
    }

    /**
     * Triggers the shared build when the list is still null, so it never returns null once
     * mapObjects is set.
     */
    public List<CommonObjectModel> getObjects() {
        if (objects == null) {
            addObjectsByLevel();
        }
        return objects;
    }

    public Map<String, List<CommonObjectModel>> getObjectsByLevel() {
        if (objectsByLevel == null) {
            addObjectsByLevel();
        }
        return objectsByLevel;
    }

}
