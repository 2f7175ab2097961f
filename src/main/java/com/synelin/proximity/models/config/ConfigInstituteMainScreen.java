/*
 * Wraps a JSON array of section configs for an institute main screen. The constructor turns each
 * array element into a ConfigInstitute, keeping every element that parses and, in a separate list,
 * the non-empty ids. Lookups by id then scan the parsed sections in array order. Each
 * ConfigInstitute holds its raw JSONObject and reads values from it only when a getter is called.
 */
package com.synelin.proximity.models.config;

import com.torroro.framework.util.model.ModelClass;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigInstituteMainScreen implements ModelClass {

    //  >>  Variables.
    private List<ConfigInstitute> configs = new ArrayList<ConfigInstitute>();
    /**
     * Holds only non-empty ids, while configs also keeps sections without one, so the two lists
     * can differ in length. For example, [{"id":"a"},{"x":1}] gives two configs but the id list
     * ["a"].
     */
    private List<String> sectionIdList = new ArrayList<String>();

    // << Variables.
    public ConfigInstituteMainScreen(JSONArray array) {
        super();


        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                // An element that is not a JSONObject fails the cast and is skipped silently, so
                // one bad entry does not drop the rest.
                try {
                    ConfigInstitute institute = new ConfigInstitute((JSONObject) array.get(i));
                    configs.add(institute);

                    // Duplicate ids are all added here.
                    if (institute.getId() != null && !institute.getId().isEmpty())
                        sectionIdList.add(institute.getId());
                } catch (Exception e) {
                }
            }
        }
    }

    public boolean hasSections() {
        return sectionIdList != null && sectionIdList.size() > 0;
    }

    /**
     * Returns the live internal list, so changes a caller makes show up here.
     */
    public List<String> getSectionIdList() {
        return sectionIdList;
    }

    /**
     * With duplicate ids the first section in array order wins; a null id always yields null.
     */
    public ConfigInstitute getSectionConfigById(String id) {
        for (ConfigInstitute conf : configs) {
            if (id != null && id.equals(conf.getId()))
                return conf;
        }
        return null;
    }

    /**
     * Every getter reads from the wrapped object on each call and returns null when the key is
     * absent or the lookup throws.
     */
    public static class ConfigInstitute {

        JSONObject object;

        public ConfigInstitute(JSONObject object) {
            this.object = object;
        }

        /**
         * Expects "headline" to be an object keyed by language code.
         */
        public String getSectionHeadLine(String lang) {
            try {
                JSONObject json = object.getJSONObject("headline");
                if (json.has(lang)) {
                    return json.getString(lang);
                }
            } catch (Exception e) {
            }
            // This placeholder is returned when there is no headline object or no entry for lang.
            return "#HEADLINE#";
        }

        public String getSectionColor() {
            try {
                return object.getString("section_color");
            } catch (Exception e) {
            }
            return null;
        }

        public String getSectionSeeAllColor() {
            try {
                return object.getString("section_see_all_color");
            } catch (Exception e) {
            }
            return null;
        }

        public String getSectionBackgroundColor() {
            try {
                return object.getString("section_backgroundColor");
            } catch (Exception e) {
            }
            return null;
        }

        public String getStyle() {
            try {
                return object.getString("style");
            } catch (Exception e) {
            }
            return null;
        }

        public String getLimit() {
            try {
                return object.getString("limit");
            } catch (Exception e) {
            }
            return null;
        }

        public String getId() {
            try {
                return object.getString("id");
            } catch (Exception e) {
            }

            return null;
        }
    }

}
