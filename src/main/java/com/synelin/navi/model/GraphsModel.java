/*
 * Holds a level's routing graph as point lists mapped from the EDGES and VERTEXES keys.
 */
package com.synelin.navi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GraphsModel
{
    @Expose
    @SerializedName("EDGES")
    public List<PointModel> edges;

    @Expose
    @SerializedName("VERTEXES")
    public List<PointModel> vertexes;

    /**
     * Stamps every vertex and edge point with the owning level's id. Both lists must be non-null,
     * or iteration throws.
     */
    public void postCalculate(LevelModel lm)
    {
        for (PointModel pr : vertexes)
        {
            pr.setLevelId(lm.id);
        }
        for (PointModel pr : edges)
        {
            pr.setLevelId(lm.id);
        }
    }
}
