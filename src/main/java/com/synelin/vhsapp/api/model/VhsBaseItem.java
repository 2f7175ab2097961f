/*
 * Builds a BaseItem of type custom directly from a ShowData description. It copies the nid, title,
 * raw HTML body and additional images, using each image's URI for all three sizes.
 */
package com.synelin.vhsapp.api.model;

import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.object.ObjectImageItem;

import java.util.ArrayList;

public class VhsBaseItem extends BaseItem {
    public VhsBaseItem(ShowData in) {
        this.type = "custom";
        populateBaseItemData(in);
    }

    private void populateBaseItemData(ShowData in) {
        id = in.description.nid;
        title = in.description.title;
        if (in.description.body != null) {
            description = in.description.body;
        }

        // images is replaced only when there is at least one additional picture; otherwise the
        // value BaseItem holds is kept.
        if (in.description.image_additional != null) {
            if (in.description.image_additional.size() > 0) {
                images = new ArrayList<ObjectImageItem>();
                for (ImageType imageType : in.description.image_additional) {
                    ObjectImageItem img = new ObjectImageItem();
                    img.large = imageType.uri;
                    img.thumb = imageType.uri;
                    img.medium = imageType.uri;
                    images.add(img);
                }
            }
        }

    }
}
