/*
 * Edge models a link between two vertices, stored as indexes into a level's vertex list, plus a
 * travel direction, an optional weight and the owning level id. Edges come from create or from a
 * PointModel, and the id is built lazily from the two indexes.
 */
package com.synelin.navi.engine.path.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synelin.navi.model.PointModel;

public class Edge {

    /**
     * In JSON, the keys "x" and "y" carry vertex indexes here, not coordinates.
     */
    @Expose @SerializedName("x")
    public int startVertexIndex;
    @Expose @SerializedName("y")
    public int endVertexIndex ;
    /**
     * Stays null until setWeight is called; LevelGraph fills it with the projected distance
     * between the two endpoints.
     */
    private Double weight;
    @Expose
    @SerializedName("d")
    public Integer direction = Vertex.DIRECTION_TWO_WAY;
    public String levelId;

    public static Edge create(int startVertexIndex,int endVertexIndex, Integer direction) {
        Edge edge = new Edge();
        edge.startVertexIndex = startVertexIndex;
        edge.endVertexIndex = endVertexIndex;
        // A null direction falls back to two-way.
        if(direction == null) {
            edge.direction = Vertex.DIRECTION_TWO_WAY;
        }
        else {
            edge.direction = direction;
        }

        return edge;
    }

    public static Edge fromPointModel(PointModel model) {
        Edge edge = new Edge();

        if (model.x != null) {
            edge.startVertexIndex = model.x.intValue();
        }
        else {
            // -1 marks a missing index. LevelGraph.getForLevel drops points with a null x or y
            // before calling this, so that path never produces -1.
            edge.startVertexIndex = -1;
        }

        if (model.y != null) {
            edge.endVertexIndex = model.y.intValue();
        }
        else {
            edge.endVertexIndex = -1;
        }

        // Unlike create, a null direction is copied as-is rather than defaulted.
        edge.direction = model.direction;

        return edge;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Double getWeight() {
        return  this.weight;
    }

    /**
     * Order matters: indexes 3 and 7 give "3_7", while 7 and 3 give the separate id "7_3".
     */
    public static String createId(int startVertexIndex, int endVertexIndex) {
        return startVertexIndex + "_" + endVertexIndex;
    }

    private String _id;
    public String getId() {
        // The id is cached on the first call, so changing the indexes afterwards does not change
        // it.
        if(_id == null) {

            _id = createId(startVertexIndex, endVertexIndex);
        }
        return _id;
    }
}
