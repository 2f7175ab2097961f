/*
 * Serializable model holding a titled location as float latitude and longitude.
 */
package com.synelin.proximity.models;

import com.torroro.framework.util.model.ModelClass;

import java.io.Serializable;

public class BaseItemAddress implements ModelClass, Serializable
{
    public String title;
    public float map_lat;
    public float map_lng;

}
