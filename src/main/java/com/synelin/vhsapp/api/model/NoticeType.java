/*
 * Gson-mapped notice entry with a name, tid and description.
 */
package com.synelin.vhsapp.api.model;

import com.google.gson.annotations.Expose;

public class NoticeType {
    @Expose
    public String name;

    @Expose
    public Integer tid;

    @Expose
    public String description;
}
