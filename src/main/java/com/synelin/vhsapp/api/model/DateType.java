/*
 * Gson-mapped date string paired with its time zone name.
 */
package com.synelin.vhsapp.api.model;

import com.google.gson.annotations.Expose;

public class DateType {
    @Expose
    public String date;

    @Expose
    public String timezone;
}
