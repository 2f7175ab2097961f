/*
 * Plain holder for the thumb, medium and large variants of one image.
 */
package com.synelin.navi.model;

public class ImageModel
{
    public String thumb;
    public String medium;
    public String large;
}
