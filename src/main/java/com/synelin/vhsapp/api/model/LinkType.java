/*
 * Gson-mapped link with its URL and display title.
 */
package com.synelin.vhsapp.api.model;

import com.google.gson.annotations.Expose;

public class LinkType {
    @Expose
    public String url;

    @Expose
    public String title;
}
