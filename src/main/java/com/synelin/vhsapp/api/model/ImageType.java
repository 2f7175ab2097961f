/*
 * Gson-mapped image file description: location, file name, MIME type, file size and pixel width
 * and height.
 */
package com.synelin.vhsapp.api.model;

import com.google.gson.annotations.Expose;

public class ImageType {
    @Expose
    public String uri;

    @Expose
    public String filename;

    @Expose
    public String mime;

    @Expose
    public Integer filesize;

    @Expose
    public Integer width;

    @Expose
    public Integer height;
}
