/*
 * BaseItem subclass that the API models produce for display. It adds VHS type name constants, a
 * clone-based copy, and time tags parsed from its comma-separated time field.
 */
package com.synelin.vhsapp.api.model;

import com.synelin.proximity.common.ITags;
import com.synelin.proximity.models.BaseItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class VhsItem extends BaseItem implements ITags {
    public static String VHS_TYPE_FILMTHEATRE = "filmtheatre";
    public static String VHS_TYPE_PLANETARIUM = "planetarium";

    /**
     * Any exception from clone is caught, and copy returns null instead of propagating it.
     */
    @Override
    public VhsItem copy() {
        try {
            return (VhsItem) this.clone();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public List<String> getTags() {
        Set<String> tags = new LinkedHashSet<>();
        if (time != null) {
            // For "19:30:00, 21:00" the first entry has 8 characters and becomes 19:30, while "
            // 21:00" is trimmed and kept. The length test runs before trimming, so " 19:30:00" is
            // 9 characters long and is kept whole.
            String[] time_split = time.split(",");
            if (time_split.length > 0) {
                for (int i = 0; i < time_split.length; i++) {
                    // "HH:mm:ss" entries are shortened to "HH:mm"
                    if (time_split[i].length() == 8) {
                        String[] hour_split = time_split[i].trim().split(":");
                        if (hour_split.length > 1)
                            tags.add(hour_split[0] + ":" + hour_split[1]);
                        else
                            tags.add(time_split[i].trim());
                    } else {
                        tags.add(time_split[i].trim());
                    }
                }
            }
        }

        List<String> ret = new ArrayList<>();
        ret.addAll(tags);
        return ret;
    }
}
