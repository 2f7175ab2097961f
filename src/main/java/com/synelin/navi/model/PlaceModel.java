/*
 * A place on a level, given by its id and outline coordinates.
 */
package com.synelin.navi.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class PlaceModel {

    @Expose
    public String id;
    
    @Expose
    public List<LatLngModel> geometry;
    
}
