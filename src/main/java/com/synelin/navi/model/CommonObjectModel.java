/*
 * Shared base for mapped content items: an id, a type key, images, an icon, a position held as
 * strings, and marker info. getLatLng parses and caches the position. Equality and hashing use id
 * alone. toBaseItem copies the item into a BaseItem and, as a side effect, sets region by asking
 * the app config which region holds the item's coordinates.
 */
package com.synelin.navi.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.config.ConfigClass;
import com.synelin.proximity.models.object.ObjectImageItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommonObjectModel
    {
        @Expose
        public String key;
        @Expose
        public String id;

        @Expose
        public List<ImageModel> images;

        @Expose
        public String icon;

        @Expose
        public String title;

        @Expose
        public String  map_lat;

        @Expose
        public String  map_lng;

        @Expose
        public String  map_level;

        /**
         * Defaults to false when the JSON omits it.
         */
        @Expose
        public Boolean isInside = false;

        public String region = "";

        @Expose
        public Integer arrive_detect;

        @Expose
        public Boolean isGPSSignal;

        @Expose
        @SerializedName("markers")
        public Map<String, String> markerInfo;

        private LatLng latLng;

        /**
         * Cached after the first call. It throws if map_lat or map_lng is null or not numeric.
         */
        public LatLng getLatLng()
        {
            if (latLng == null)
            {
                latLng = new LatLng(Double.valueOf(map_lat), Double.valueOf(map_lng));
            }

            return latLng;
        }

        public String getLevel()
        {
            return map_level;
        }

        /**
         * Two objects are equal only if they are the same concrete class with equal ids. A null id
         * on this side throws.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CommonObjectModel com = (CommonObjectModel) o;
            return id.equals(com.id);
        }

        /**
         * Besides building the BaseItem, this mutates region, so calling it has a visible effect
         * on this object.
         */
        public BaseItem toBaseItem()
        {
            BaseItem bi = new BaseItem();
            // Throws NumberFormatException when id is not numeric.
            bi.id = Integer.valueOf(id);
            bi.icon = icon;
            bi.title = title;
            bi.type = key;
            bi.map_lat = map_lat;
            bi.map_lng = map_lng;
            bi.map_floor = map_level;
            bi.images = new ArrayList<>();
            if (images != null && images.size() > 0)
            {
                for (ImageModel lom : images)
                {
                    ObjectImageItem on = new ObjectImageItem();
                    on.medium = lom.medium;
                    on.thumb = lom.thumb;
                    on.large = lom.large;
                    bi.images.add(on);
                }
            }
            ConfigClass config = ConfigManager.getInstance().getConfig(AppApplication.app);
            // Both coordinates must be present before parsing. A non-numeric value still throws
            // from parseDouble.
            if(map_lat!=null && map_lng != null)
            {
                region = config.getRegionFromLatLng(new LatLng(Double.parseDouble(map_lat), Double.parseDouble(map_lng)));
            }
            return bi;
        }

        @Override
        public int hashCode()
        {
            // Hashes id alone to stay consistent with equals. A null id throws.
            return id.hashCode();
        }

        @Override
        public String toString()
        {
            // Prints the cached latLng, which stays null until getLatLng has been called.
            return "CommonObjectModel{" +
                    "latLng=" + latLng +
                    ", key='" + key + '\'' +
                    ", id='" + id + '\'' +
                    ", images=" + images +
                    ", icon='" + icon + '\'' +
                    ", title='" + title + '\'' +
                    ", map_lat='" + map_lat + '\'' +
                    ", map_lng='" + map_lng + '\'' +
                    ", map_level='" + map_level + '\'' +
                    ", markerInfo=" + markerInfo +
                    '}';
        }
    }
