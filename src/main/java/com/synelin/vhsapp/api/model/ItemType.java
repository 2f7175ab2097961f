/*
 * Gson-mapped id and name pair, used by Show for categories and tags.
 */
package com.synelin.vhsapp.api.model;

import com.google.gson.annotations.Expose;

public class ItemType {
    @Expose
    public Integer id;

    @Expose
    public String name;
}
