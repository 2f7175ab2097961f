/*
 * Deserialised area holding an ordered list of levels plus display data. postCalculate passes down
 * to each level, and the lookups resolve a level by its id. toBaseItem copies the area into a
 * BaseItem, placing it at the first level's bottom-left corner.
 */
package com.synelin.navi.model;

import com.google.gson.annotations.Expose;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.object.ObjectImageItem;

import java.util.ArrayList;
import java.util.List;

public class AreaModel
{
    @Expose
    public String            id;
    @Expose
    public String            title;
    @Expose
    public String            weight;
    @Expose
    public String            published;
    @Expose
    public String            type;
    @Expose
    public List<LevelModel>  levels            = new ArrayList<>();
    @Expose
    public ArrayList<ObjectImageItem> images;
    @Expose
    public String default_level;

    private boolean selected = false;

    public boolean isSelected()
      {
          return selected;
      }

    public void setSelected(boolean selected)
      {
          this.selected = selected;
      }

    /**
     * Run after deserialisation so every level can stamp its graph points with its own id.
     */
    public void postCalculate()
    {
        for (LevelModel lm : levels)
        {
            lm.postCalculate();
        }
    }

    /**
     * Returns 0 both for the first level and for an unknown id, so callers cannot tell the two
     * apart. A level with a null id throws here.
     */
    public int getLevelIndexFromLevelId(String levelId)
    {
        for (int i = 0; i < levels.size(); i++)
        {
            if (levels.get(i).id.equals(levelId))
            {
                return i;
            }
        }
        return 0;
    }

    /**
     * Unlike the index lookup, an unknown id gives null. A null levelId throws, because it is the
     * receiver of equals.
     */
    public LevelModel getLevelById(String levelId)
    {
        for (LevelModel lm : levels)
        {
            if (levelId.equals(lm.id))
            {
                return lm;
            }
        }
        return null;
    }

    public BaseItem toBaseItem()
    {
        BaseItem bi = new BaseItem();
        // Integer.valueOf throws NumberFormatException when id is null or not numeric.
        bi.id = Integer.valueOf(id);
        bi.title = title;
        bi.type = type;
        // The position and floor come only from the first level's bottom-left corner. With no
        // levels, or no corner, those fields are left unset.
        if (levels != null && levels.size() > 0)
          {
            if (levels.get(0).bottomleft != null)
              {
                bi.map_lat = "" + levels.get(0).bottomleft.lat;
                bi.map_lng = "" + levels.get(0).bottomleft.lng;
                bi.map_floor = levels.get(0).id;
              }
          }
          // The images list is always created, even when empty, and each source image is copied
          // into a fresh ObjectImageItem.
          bi.images = new ArrayList<>();
        if (images != null && images.size() > 0)
          {
            for (ObjectImageItem lom : images)
              {
                ObjectImageItem on = new ObjectImageItem();
                on.medium = lom.medium;
                on.thumb = lom.thumb;
                on.large = lom.large;
                bi.images.add(on);
              }
          }
        return bi;
    }
}
