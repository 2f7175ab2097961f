/*
 * Gson-mapped single show instance with its schedule date, names, classification lists and ticket
 * fields. getTimestamp turns its date into the value that ShowData sorts and filters by.
 */
package com.synelin.vhsapp.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synelin.vhsapp.util.Helper;

import java.util.List;

public class Show {

    @Expose
    public Integer nid;

    @Expose
    public String self;

    @Expose
    public String language;

    @Expose
    public String title;

    @Expose
    public DateType date;

    @Expose
    public String name1;

    @Expose
    public String name4;

    /**
     * The JSON key description carries a number here, so it is mapped to descriptionId.
     */
    @Expose
    @SerializedName("description")
    public Integer descriptionId;

    @Expose
    public ItemType category;

    @Expose
    public ItemType type;

    @Expose
    public List<ItemType> available_languages;

    @Expose
    public List<ItemType> age_rating;

    @Expose
    public List<ItemType> tags;

    @Expose
    public Integer jetticket_id;

    @Expose
    public String jetticket_setid;

    @Expose
    public String free_seats;

    /**
     * A missing date returns 0 without calling Helper with a null string.
     */
    public long getTimestamp() {
        if (date == null) {
            return 0;
        }
        return Helper.convertStrToTimestamp(date.date);
    }
}
