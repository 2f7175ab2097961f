package com.synelin.proximity.utils;

/**
 * A calendar of the device's calendar provider: its display name and id.
 */
public class MyCalendar {

    /**
     * id is the provider's calendar id, held as text.
     */
    public String name;
    public String id;

    public MyCalendar(String name, String id) {
        this.name = name;
        this.id = id;
    }
}
