/*
 * Wraps one SharedPreferences file named "pref" behind a shared instance, giving typed getters
 * with fixed defaults and setters that write synchronously with commit. Two lists are stored as
 * JSON strings through Gson: saved event passwords, and ids of events whose notification
 * subscription changed. Each list operation reads and decodes the whole JSON string, and each save
 * re-encodes and commits the full list. The boolean checks for both lists remove the key when
 * reading fails, so a later save starts from an empty list.
 */
package com.torroro.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torroro.framework.util.model.ModelClass;

import java.io.Serializable;
import java.util.ArrayList;

public class Prefs {

    /**
     * One saved entry; all three fields must match for isPasswordSaved to report a hit.
     */
    public static class EventPassword implements ModelClass, Serializable {

        public String eventId, password, type;

        public EventPassword(String eventId, String password, String type) {
            this.eventId = eventId;
            this.password = password;
            this.type = type;
        }
    }

    // this class uses Singleton pattern
    private static Prefs instance;

    /**
     * The context is only used on the first call; later callers get the same instance.
     */
    public static Prefs getInstance(Context context) {
        if (instance == null)
            instance = new Prefs(context);
        return instance;
    }

    /**
     * Lets callers test whether the instance exists without needing a Context to create it.
     */
    public static boolean isNull() {
        return instance == null;
    }

    private Prefs(Context context) {
        // Mode 0 is private mode.
        sharedPreferences = context.getSharedPreferences("pref", 0);
    }

    private SharedPreferences sharedPreferences;
    /**
     * Shared scratch field; each setter replaces it with a new editor before writing.
     */
    private SharedPreferences.Editor editor;

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * A missing int reads as -1; a missing long reads as 0, a float as -1 and a string as null.
     */
    public int getInt(String key) {
        return sharedPreferences.getInt(key, -1);
    }

    public void setInt(String key, int value) {
        editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public long getLong(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public long getLong(String key) {
        return sharedPreferences.getLong(key, 0);
    }

    public void setLong(String key, long value) {
        editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public String getString(String key) {
        return sharedPreferences.getString(key, null);
    }

    public void setString(String key, String value) {
        editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public float getFloat(String key, float defaultValue) {
        return sharedPreferences.getFloat(key, defaultValue);
    }

    public float getFloat(String key) {
        return sharedPreferences.getFloat(key, -1);
    }

    public void setFloat(String key, float value) {
        editor = sharedPreferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public void remove(String key) {
        editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    public ArrayList<EventPassword> getPasswords() {
        if (!sharedPreferences.contains("event_passwords"))
            return null;

        try {
            // Returns null both when the key is absent and when the stored JSON can't be decoded,
            // so callers can't tell these two cases apart.
            return new Gson().fromJson(sharedPreferences.getString("event_passwords", null), new TypeToken<ArrayList<EventPassword>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    public void saveEventPassword(EventPassword event) {
        // Seeds an empty JSON list so the decode below always has a string to read.
        if (!sharedPreferences.contains("event_passwords")) {
            editor = sharedPreferences.edit();
            editor.putString("event_passwords", new Gson().toJson(new ArrayList<EventPassword>()));
            editor.commit();
        }
        ArrayList<EventPassword> events = new Gson().fromJson(sharedPreferences.getString("event_passwords", null), new TypeToken<ArrayList<EventPassword>>() {
        }.getType());
        // There is no duplicate check: saving the same entry twice stores it twice.
        events.add(event);
        editor = sharedPreferences.edit();
        editor.putString("event_passwords", new Gson().toJson(events));
        editor.commit();
    }

    public boolean isPasswordSaved(String eventId, String password, String type) {
        try {
            if (!sharedPreferences.contains("event_passwords"))
                return false;

            ArrayList<EventPassword> events = new Gson().fromJson(sharedPreferences.getString("event_passwords", null), new TypeToken<ArrayList<EventPassword>>() {
            }.getType());

            // An entry or argument with any null field never matches; the comparison is by value
            // on all three strings.
            for (EventPassword p : events)
                if (password != null && eventId != null && type != null && p.password != null && p.eventId != null && p.type != null && p.eventId.equals(eventId)
                        && p.password.equals(password) && p.type.equals(type))
                    return true;

            return false;
        } catch (Exception e) {
            // skip errors by clearing old values
            sharedPreferences.edit().remove("event_passwords").commit();
            return false;
        }
    }

    public void saveEventNotificationSubscribeChange(int eventId) {
        if (!sharedPreferences.contains("changed_event_notification_ids")) {
            editor = sharedPreferences.edit();
            editor.putString("changed_event_notification_ids", new Gson().toJson(new ArrayList<Integer>()));
            editor.commit();
        }
        ArrayList<Integer> events = new Gson().fromJson(sharedPreferences.getString("changed_event_notification_ids", null), new TypeToken<ArrayList<Integer>>() {
        }.getType());

        // Ids are stored once; saving 7 twice leaves a single 7.
        if (!events.contains(eventId)) {
            events.add(eventId);
            editor = sharedPreferences.edit();
            editor.putString("changed_event_notification_ids", new Gson().toJson(events));
            editor.commit();
        }
    }

    public boolean eventNotificationSubscriptionChanged(int eventId) {
        try {
            if (!sharedPreferences.contains("changed_event_notification_ids"))
                return false;

            ArrayList<Integer> events = new Gson().fromJson(sharedPreferences.getString("changed_event_notification_ids", null), new TypeToken<ArrayList<Integer>>() {
            }.getType());

            for (Integer p : events)
                if (p == eventId)
                    return true;

            return false;
        } catch (Exception e) {
            // skip errors by clearing old values
            sharedPreferences.edit().remove("changed_event_notification_ids").commit();
            return false;
        }
    }

    public void setPushEnabled(boolean enabled) {
        editor = sharedPreferences.edit();
        editor.putBoolean("push_enabled", enabled);
        editor.commit();
    }

    public boolean isPushEnabled() {
        // Push is reported as enabled until setPushEnabled(false) has been stored.
        return sharedPreferences.getBoolean("push_enabled", true);
    }

}
