/*
 * Holds the parsed map description (string table, config, beacons, and areas with their levels)
 * and answers lookups over it. After deserialization, postCalculate must run before hasLevel is
 * used: it lets each area finish its own setup, collects every level id, shortens beacon ids and
 * links each beacon to the place on its level that contains it. Area and level lookups search by
 * id, index or coordinate and return an area and level together as an AreaLevel. Beacon lookups
 * share an id list that is built once on first use.
 */
package com.synelin.navi.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.synelin.proximity.map.XOMapNavigationFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Model of whole map information
 */
public class MapInfoModel {
    @Expose
    public Map<String, String> strings = new LinkedHashMap<String, String>();

    @Expose
    public ConfigItem config = new ConfigItem();

    @Expose
    public List<BeaconModel> beacons = new ArrayList<BeaconModel>();

    @Expose
    public List<AreaModel> areas = new ArrayList<AreaModel>();

    @Expose
    public String error;

    @Expose
    public String mapSystem;

    /**
     * Returns a new list of the areas whose levels list is non-null and non-empty, in their
     * original order; a null areas list gives an empty result.
     */
    public List<AreaModel> getAreasWithLevels() {
        List<AreaModel> arrayList = new ArrayList<AreaModel>();
        
        if (areas != null) {
            for (AreaModel area : areas) {
                if (area.levels != null && !area.levels.isEmpty()) {
                    arrayList.add(area);
                }
            }
        }
        
        return arrayList;
    }

    /**
     * Created and filled only by postCalculate, so it stays null until that method has run.
     */
    private Set<String> definedLevels;

    /**
     * Get default or first Area-Level (GA object)
     * 
     * @return default level in default area
     */
    public AreaLevel getDefaultAreaLevel() {
        AreaLevel areaLevel = null;
        if (areas != null && areas.size() > 0) {
            AreaModel areaModel = areas.get(0);
            if (areaModel.levels != null && areaModel.levels.size() > 0) {
                // Only the first area is consulted. When default_level is set, its levels are
                // scanned for that id and the position is kept, e.g. levels [A, B, C] with
                // default_level B gives levelIndex 1; if no level id matches, null is returned.
                if (areaModel.default_level != null) {
                    int levelIndex = 0;
                    for (LevelModel levelModel : areaModel.levels) {
                        if (areaModel.default_level.equals(levelModel.id)) {
                            areaLevel = new AreaLevel(areaModel, levelModel);
                            areaLevel.levelIndex = levelIndex;
                            break;
                        }
                        levelIndex++;
                    }
                }
                else {
                    // Without a default_level, the first level of the first area is used, with
                    // index 0.
                    LevelModel levelModel = areaModel.levels.get(0);
                    areaLevel = new AreaLevel(areaModel, levelModel);
                    areaLevel.levelIndex = 0;
                }
            }
        }

        return areaLevel;
    }

    /**
     * 
     * @param lat
     *            latitude
     * @param lng
     *            longitude
     * @return levels where the point can be contained (GA object)
     */
    public AreaLevel getAreaLevelByLatLng(double lat, double lng) {
        AreaLevel areaLevel = null;
        LatLng latLng = new LatLng(lat, lng);

        // Every level's places are tested for containing the point through
        // LevelModel.getPlaceForPoint, and levels without places are passed over; unlike
        // getAreasWithLevels, this loop expects each area's levels list to be non-null.
        for (AreaModel areaModel : areas) {
            for (LevelModel levelModel : areaModel.levels) {
                if (levelModel.places != null && levelModel.places.size() > 0) {
                    if (LevelModel.getPlaceForPoint(levelModel.places,
                            latLng) != null) {
                        areaLevel = new AreaLevel(areaModel, levelModel);
                        break;
                    }
                }
            }
        }

        return areaLevel;
    }

    /**
     * Needs postCalculate to have run first, since definedLevels is only created there.
     */
    public boolean hasLevel(String id) {
        return definedLevels.contains(id);
    }

    /**
     * Rebuilds definedLevels from scratch on each call, so a second call after the areas change
     * gives a fresh set.
     */
    public void postCalculate() {
        definedLevels = new LinkedHashSet<String>();

        for (AreaModel areaModel : areas) {
            areaModel.postCalculate();
            if (areaModel.levels != null) {
                for (LevelModel level : areaModel.levels) {
                    definedLevels.add(level.id);
                }
            }
        }

        /*
         * Calculate place property for beacons
         */
        for (BeaconModel beaconModel : beacons) {
            // Keeps only the text after the first underscore, e.g. "ab_cd" becomes "cd" and
            // "a_b_c" becomes "b"; an id without an underscore is left unchanged.
            String[] parts = beaconModel.id.split(Pattern.quote("_"));
            if (parts.length > 1) {
                beaconModel.id = parts[1];
            }

            for (AreaModel area : areas) {
                for (LevelModel level : area.levels) {
                    // Adding ids again is harmless, because definedLevels is a set.
                    definedLevels.add(level.id);

                    // Beacons without a level get no place. A beacon's place id is set only when
                    // its point lies inside a place of the level with the same id; otherwise the
                    // place id it had is kept.
                    if (beaconModel.level == null) {
                        continue;
                    }

                    if (!beaconModel.level.equals(level.id)) {
                        continue;
                    }

                    // found the level
                    PlaceModel place = LevelModel.getPlaceForPoint(
                            level.places, beaconModel.getLatLng());
                    if (place != null) {
                        // found place
                        beaconModel.setPlaceId(place.id);
                    }
                }
            }

        }

    }
    
    /**
     * Appends three fixed beacons; each row is read in the column order id, major, minor, lat,
     * lng, level by the running index i.
     */
    public void addLocalBeacons() {
        String beacons[] [] = new String [] [] {
            {"2HtH",  "47742", "23711", "47.50754", "19.09577", "8"},
            {"3oUu",  "49110", "15768", "47.5075", "19.0955", "8"},
            {"KAdv",  "60972", "40009", "47.50763", "19.0956", "8"},
        };
        
        for (String[] strings : beacons) {
            int i=0;
            BeaconModel b = new BeaconModel();
            b.id = strings[i++];
            b.major = strings[i++];
            b.minor = strings[i++];
            b.lat = strings[i++];
            b.lng = strings[i++];
            b.level = strings[i++];
            
            this.beacons.add(b);
        }
    }
    
    /**
     * Filled once by fillDefinedBeaconIds, so beacons added after the first isBeaconDefined or
     * getBeaconById call are not seen by those lookups.
     */
    private List<String> definedBeaconIds = null;

    /**
     * Get all beacons belonging to the given levelId
     * 
     * @param levelId
     *            the level ID
     * @return all beacons belonging to the level
     */
    public List<BeaconModel> getBeaconsByLevel(String levelId) {
        List<BeaconModel> markers = new ArrayList<BeaconModel>();

        for (BeaconModel beaconModel : beacons) {
            if (beaconModel.level != null
                    && beaconModel.level.equals(levelId)) {
                // When the shared dragged-marker map holds an entry under the beacon's id, that
                // entry is returned in place of the beacon from the list.
                if (XOMapNavigationFragment.draggedMarkers != null) {
                    // use the the dragged marker data if exists
                    if (XOMapNavigationFragment.draggedMarkers.get(beaconModel.id) != null) {
                        beaconModel = XOMapNavigationFragment.draggedMarkers
                                .get(beaconModel.id);
                    }
                }
                markers.add(beaconModel);
            }
        }

        return markers;
    }

    /**
     * Get level by its ID
     * 
     * @param id
     *            level ID
     * @return the level
     */
    public LevelModel getLevelById(String id) {
        // Delegates to getAreaLevelByLevelId, so the first area holding a level with this id
        // decides the result.
        AreaLevel areaLevel = getAreaLevelByLevelId(id);
        if (areaLevel != null) {
            return areaLevel.getLevel();
        }

        return null;
    }

    public LevelModel getLevelByIndex(int index) {
        // The loop returns on its first pass, so the index always refers to the first area's
        // levels; null is returned only when there are no areas.
        for (AreaModel areaModel : areas) {
            return areaModel.levels.get(index);
        }
        return null;
    }

    /**
     * Get area-level pair by the level ID (GA object)
     * 
     * @param id
     *            level ID
     * @return area-level pair
     */
    public AreaLevel getAreaLevelByLevelId(String id) {
        AreaLevel areaLevel = null;

        // The inner break leaves the level loop and the null check then leaves the area loop, so
        // the first matching level in area order wins; each level id must be non-null because it
        // is the receiver of equals.
        for (AreaModel areaModel : areas) {
            for (LevelModel levelModel : areaModel.levels) {
                if (levelModel.id.equals(id)) {
                    areaLevel = new AreaLevel(areaModel, levelModel);
                    break;
                }
            }
            if (areaLevel != null) {
                break;
            }
        }

        return areaLevel;
    }

    /**
     * Get area by its ID
     * 
     * @param id
     *            area ID
     * @return the area
     */
    public AreaModel getAreaById(String id) {
        AreaModel areaModel = null;
        // The given id is the receiver of equals, so it must not be null; the first area with an
        // equal id is returned.
        for (AreaModel a : areas) {
            if (id.equals(a.id)) {
                areaModel = a;
                break;
            }
        }
        return areaModel;
    }

    /**
     * Builds the id list only on its first call and returns straight away after that.
     */
    private void fillDefinedBeaconIds() {
        if (definedBeaconIds != null) {
            return;
        }

        definedBeaconIds = new ArrayList<String>();
        for (BeaconModel model : beacons) {
            definedBeaconIds.add(model.getId());
        }
    }

    public boolean isBeaconDefined(String id) {
        fillDefinedBeaconIds();

        return definedBeaconIds.contains(id);
    }

    public BeaconModel getBeaconById(String id) {
        fillDefinedBeaconIds();

        // The list check lets an unknown id return null before the linear scan.
        if (!isBeaconDefined(id)) {
            return null;
        }

        BeaconModel beaconModel = null;
        for (BeaconModel model : beacons) {
            if (id.equals(model.getId())) {
                beaconModel = model;
                break;
            }
        }

        return beaconModel;
    }

    /**
     * Pairs an area with one of its levels. levelIndex is set only by getDefaultAreaLevel, so
     * copies and other instances keep the default 0.
     */
    public static class AreaLevel {
        AreaModel area;
        LevelModel level;
        public int levelIndex;

        protected AreaLevel() {

        }

        public void setLevel(LevelModel level) {
            this.level = level;
        }

        public void setArea(AreaModel area) {
            this.area = area;
        }

        public AreaLevel(AreaModel area, LevelModel level) {
            this.area = area;
            this.level = level;
        }

        public AreaLevel copy() {
            return new AreaLevel(this.area, this.level);
        }

        public AreaModel getArea() {
            return area;
        }

        public LevelModel getLevel() {
            return level;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            AreaLevel areaLevel = (AreaLevel) o;

            // Two pairs are equal only when both area ids and both level ids are non-null on this
            // side and match the other pair's ids.
            if (area != null && area.id != null
                    && area.id.equals(areaLevel.area.id)) {
                if (level != null && level.id != null
                        && level.id.equals(areaLevel.level.id)) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public int hashCode() {
            // Combines the area id hash and level id hash with the usual factor 31, using the same
            // ids that equals compares.
            int result = area != null ? area.id.hashCode() : 0;
            result = 31 * result + (level != null ? level.id.hashCode() : 0);
            return result;
        }
    }
}
