/*
 * Stores event-level favorites in event_favorites_table and reads them back, turning each BaseItem
 * into one flat row. Plain fields map straight to columns. List fields (programs, submenu,
 * speakers, tour titles) are saved as Gson JSON text and parsed back with matching TypeTokens, and
 * of the images only the first one's medium value is kept. addFavorite deletes any row with the
 * same id before inserting, so an add through it replaces the earlier copy. Every method reaches
 * the database through DbCore's shared instance.
 */
package com.synelin.proximity.db;

import static com.synelin.proximity.db.DbHelper.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.MenuItem;
import com.synelin.proximity.models.object.ObjectEventDay;
import com.synelin.proximity.models.object.ObjectImageItem;

import java.util.ArrayList;

public class EventFavoritesDbHandler {


    /**
     * Uses options as the raw WHERE clause with no selection args; null returns every row. Any
     * exception, such as a non-numeric id, parent or event column, ends the loop, and the items
     * built before it are still returned.
     */
    public static ArrayList<BaseItem> getAllFavorites(Context ctx, String options) {
        SQLiteDatabase db = DbCore.getInstance().getDb(ctx);
        ArrayList<BaseItem> favoritesList = new ArrayList<>();
        try {
            Cursor cursor;

            cursor = db.query(event_favorites_table, null, options, null, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                // Steps by row count rather than by the result of moveToNext: moveToFirst above
                // puts the cursor on row 0, and the moveToNext at the end of each pass moves it to
                // the next row.
                for (int i = 0; i < cursor.getCount(); i++) {
                    BaseItem item = new BaseItem();

                    item.id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(favorites_id)));
                    item.title = cursor.getString(cursor.getColumnIndex(favorites_title));
                    item.subtitle = cursor.getString(cursor.getColumnIndex(favorites_subtitle));
                    item.company = cursor.getString(cursor.getColumnIndex(favorites_company));
                    item.academic_title = cursor.getString(cursor.getColumnIndex(favorites_academic_title));
                    item.position = cursor.getString(cursor.getColumnIndex(favorites_position));
                    item.location = cursor.getString(cursor.getColumnIndex(favorites_location));
                    item.date_start = cursor.getString(cursor.getColumnIndex(favorites_date_start));
                    item.date_end = cursor.getString(cursor.getColumnIndex(favorites_date_end));
                    item.duration = cursor.getString(cursor.getColumnIndex(favorites_duration));
                    item.description = cursor.getString(cursor.getColumnIndex(favorites_description));
                    item.type = cursor.getString(cursor.getColumnIndex(favorites_type));
                    item.map_floor = cursor.getString(cursor.getColumnIndex(favorites_map_floor));
                    item.parentID = Integer.parseInt(cursor.getString(cursor.getColumnIndex(favorites_parent_id)));
                    item.eventID = Integer.parseInt(cursor.getString(cursor.getColumnIndex(favorites_event_id)));
                    // Parses the JSON text that addFavorite wrote with Gson.toJson; a null column
                    // gives a null list.
                    item.programs = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(favorites_event_days)), new TypeToken<ArrayList<ObjectEventDay>>() {
                    }.getType());

                    item.event_type = cursor.getString(cursor.getColumnIndex(favorites_event_type));
                    item.event_type_title = cursor.getString(cursor.getColumnIndex(favorites_event_type_title));
                    item.submenu = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(favorites_event_submenu)), new TypeToken<ArrayList<MenuItem>>() {
                    }.getType());
                    item.tourTitles = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(favorites_event_tour_titles)), new TypeToken<ArrayList<String>>() {
                    }.getType());
                    // Matches the "true"/"false" text that addFavorite writes; any other text
                    // reads as false.
                    item.announcement = cursor.getString(cursor.getColumnIndex(favorites_event_announcement)).equals("true");
                    item.speakers = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(favorites_event_speakers)), new TypeToken<ArrayList<BaseItem>>() {
                    }.getType());
                    item.password = cursor.getString(cursor.getColumnIndex(favorites_event_password));
                    item.event_top_address = cursor.getString(cursor.getColumnIndex(favorites_event_top_address));
                    // Receives the raw "1" or "0" text that addFavorite stores for this flag.
                    item.setAutoSubscribe(cursor.getString(cursor.getColumnIndex(favorites_event_auto_subscribe)));

                    // Only one image is rebuilt, because a row holds just the first image's medium
                    // value.
                    item.images = new ArrayList<>();

                    ObjectImageItem objectImageItem = new ObjectImageItem();

                    objectImageItem.medium = cursor.getString(cursor.getColumnIndex(favorites_image));

                    item.images.add(objectImageItem);
                    favoritesList.add(item);
                    cursor.moveToNext();
                }
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Throwable e) {
            // The exception is logged, and the partly filled list is still returned.
            Log.d("IZEEE", "Exception", e);
        }
        return favoritesList;
    }

    /**
     * Returns true when at least one row has this id. A null id skips the query and returns false,
     * and any thrown error also gives false.
     */
    public static boolean isFavorite(Context ctx, String itemId) {
        SQLiteDatabase db = DbCore.getInstance().getDb(ctx);
        Cursor cursor;
        boolean result = false;

        try {
            if (itemId != null) {
                cursor = db.query(event_favorites_table, null, favorites_id + " = ? ", new String[]{itemId}, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    result = true;
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Throwable e) {
        }

        return result;
    }

    public static void addFavorite(Context ctx, BaseItem item) {

        // Removing any row with the same id first makes this an overwrite, so repeated adds do not
        // pile up rows for one id.
        deleteFavorite(ctx, String.valueOf(item.id));

        SQLiteDatabase db = DbCore.getInstance().getDb(ctx);
        ContentValues values = new ContentValues();

        // Changes the caller's item as well: location is replaced with getAddress() before it is
        // stored.
        item.location = item.getAddress();

        values.put(favorites_id, item.id);
        values.put(favorites_title, item.title);
        values.put(favorites_subtitle, item.subtitle);
        values.put(favorites_company, item.company);
        values.put(favorites_academic_title, item.academic_title);
        values.put(favorites_position, item.position);
        values.put(favorites_location, item.location);
        values.put(favorites_date_start, item.date_start);
        values.put(favorites_date_end, item.date_end);
        values.put(favorites_duration, item.duration);
        values.put(favorites_description, item.description);
        values.put(favorites_type, item.type);
        // Stored as decimal text and read back with Integer.parseInt, e.g. parentID 42 is written
        // as "42" and read as 42.
        values.put(favorites_parent_id, "" + item.parentID);
        values.put(favorites_event_id, "" + item.eventID);
        values.put(favorites_event_days, new Gson().toJson(item.programs));

        values.put(favorites_event_type, item.event_type);
        values.put(favorites_event_type_title, item.event_type_title);
        values.put(favorites_event_submenu, new Gson().toJson(item.submenu));
        values.put(favorites_event_speakers, new Gson().toJson(item.speakers));
        values.put(favorites_event_password, item.password);
        values.put(favorites_event_top_address, item.event_top_address);
        // The boolean is written as "1" or "0" text.
        values.put(favorites_event_auto_subscribe, item.isAutoSubscribe() ? "1" : "0");

        String announcementString = item.announcement ? "true" : "false";
        values.put(favorites_event_announcement, announcementString);

        // When the list is null the column is left out of the row, so it takes the table's default
        // value.
        ArrayList<String> tourTitles = item.getTourTitles();
        if (tourTitles != null) {
            values.put(favorites_event_tour_titles, new Gson().toJson(tourTitles));
        }

        // An empty floor string is treated like null and not written.
        if (item.map_floor != null && !item.map_floor.isEmpty()) {
            values.put(favorites_map_floor, item.map_floor);
        }

        // Only the first image's medium value is kept; an empty or null list leaves the column out
        // of the row.
        if (item.images != null && item.images.size() > 0) {
            values.put(favorites_image, item.images.get(0).medium);
        }

        db.insert(event_favorites_table, null, values);
    }


    /**
     * Deletes rows from favorites_table where both the id and the parent id match. parentID is
     * placed in the clause as a quoted literal, e.g. 7 becomes ='7'.
     */
    public static void deleteSessionFavorite(Context ctx, String itemId, int parentID) {
        SQLiteDatabase db = DbCore.getInstance().getDb(ctx);
        db.delete(favorites_table, favorites_id + " = ? AND " + favorites_parent_id + " ='" + parentID + "' ",
                new String[]{String.valueOf(itemId)});
    }

    /**
     * String.valueOf on a String returns the same text, or the text "null" for a null id.
     */
    public static void deleteFavorite(Context ctx, String itemId) {
        SQLiteDatabase db = DbCore.getInstance().getDb(ctx);
        db.delete(event_favorites_table, favorites_id + " = ? ", new String[]{String.valueOf(itemId)});
    }

    /**
     * A null WHERE clause deletes every row in event_favorites_table.
     */
    public static void deleteAllFavorites(Context ctx) {
        SQLiteDatabase db = DbCore.getInstance().getDb(ctx);
        db.delete(event_favorites_table, null, null);
    }
}
