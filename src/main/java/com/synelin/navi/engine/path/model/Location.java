/*
 * Holds a raw x/y pair; toVertexPosition copies x into latitude and y into longitude, with no
 * region lookup.
 */
package com.synelin.navi.engine.path.model;

public class Location {
    Double x;
    Double y;

    public Location(double x, double y) {
        this.x = x;
        this.y = y;
    }


    public Vertex toVertexPosition() {
        Vertex vertex = new Vertex();

        vertex.latitude =  this.x;
        vertex.longitude =  this.y;

        return vertex;
    }
}
