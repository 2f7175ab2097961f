/*
 * Stores favorites for each event in favorites_table and tags each row with
 * AppApplication.app.selectedEventId at write time. Reads, checks, counts and targeted deletes all
 * add a filter on that connected event id, so changing the selected event changes which favorites
 * are visible; deleteAllFavorites is the one method that ignores it. An item is matched by id
 * together with its type (isFavorite, deleteFavorite) or its parent id (the session methods). The
 * hasFavorite* methods each build a type filter and pass it to countFavoriteWithQuery, which adds
 * the event filter and returns a row count.
 */
package com.synelin.proximity.db;

import static com.synelin.proximity.db.DbHelper.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.synelin.proximity.AppApplication;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.object.ObjectImageItem;

import java.util.ArrayList;

/**
 * Handler for CRUD operations with favorites database.
 */
public class FavoritesDbHandler {


    /**
     * options is wrapped in parentheses so that an OR inside it cannot escape the event filter;
     * "type='a' OR type='b'" becomes "(type='a' OR type='b') AND connected_id='5'". A null options
     * gives "(null) AND ...", which matches no rows. Errors are swallowed, and the items built so
     * far are returned.
     */
    public static ArrayList<BaseItem> getAllFavorites(Context ctx, String options) {
        SQLiteDatabase db = DbCore.getInstance().getDb(ctx);
        ArrayList<BaseItem> favoritesList = new ArrayList<>();
        try {
            Cursor cursor;

            cursor = db.query(favorites_table, null, "(" + options + ") AND "
                    + favorites_connected_event_id + "='" + AppApplication.app.selectedEventId + "'", null, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                // Walks the rows by count; moveToFirst has already placed the cursor on row 0, and
                // moveToNext at the end of each pass advances it.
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
                    item.inherited_date_start = cursor.getString(cursor.getColumnIndex(favorites_inherited_date_start));
                    item.date_end = cursor.getString(cursor.getColumnIndex(favorites_date_end));
                    item.duration = cursor.getString(cursor.getColumnIndex(favorites_duration));
                    item.description = cursor.getString(cursor.getColumnIndex(favorites_description));
                    item.type = cursor.getString(cursor.getColumnIndex(favorites_type));
                    item.program_type = cursor.getString(cursor.getColumnIndex(favorites_program_type));
                    item.map_floor = cursor.getString(cursor.getColumnIndex(favorites_map_floor));
                    item.parentID = Integer.parseInt(cursor.getString(cursor.getColumnIndex(favorites_parent_id)));
                    // This value is replaced on the next line, so the returned eventID is the
                    // connected event the favorite was saved under.
                    item.eventID = Integer.parseInt(cursor.getString(cursor.getColumnIndex(favorites_event_id)));
                    item.eventID = Integer.parseInt(cursor.getString(cursor.getColumnIndex(favorites_connected_event_id)));

                    item.horizontal_color = cursor.getString(cursor.getColumnIndex(favorites_horizontal_color));
                    item.text_color = cursor.getString(cursor.getColumnIndex(favorites_text_color));

                    item.images = new ArrayList<>();

                    ObjectImageItem objectImageItem = new ObjectImageItem();

                    // Only one image is rebuilt, holding the single medium value stored by
                    // addFavorite.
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
        }
        return favoritesList;
    }

    /**
     * Both id and type must match within the selected event. A null id or type returns false
     * without querying, and any thrown error also gives false.
     */
    public static boolean isFavorite(Context ctx, String itemId, String itemType) {
        SQLiteDatabase db = DbCore.getInstance().getDb(ctx);
        Cursor cursor;
        boolean result = false;

        try {
            if (itemId != null && itemType != null) {
                cursor = db.query(favorites_table, null, favorites_id + " = ? AND "
                        + favorites_type + " = ? AND " +
                        favorites_connected_event_id + "='" + AppApplication.app.selectedEventId + "'",
                        new String[]{itemId, itemType}, null, null, null, null);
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

    /**
     * Matches a session by id and parent id instead of type, so the same session id under two
     * parents counts as two favorites.
     */
    public static boolean isSessionFavorite(Context ctx, String itemId, int parentID) {
        SQLiteDatabase db = DbCore.getInstance().getDb(ctx);
        Cursor cursor;
        boolean result = false;

        try {
            if (itemId != null) {
                cursor = db.query(favorites_table, null, favorites_id + " = ? AND "
                        + favorites_parent_id + " ='" + parentID + "' AND " +
                        favorites_connected_event_id + "='" + AppApplication.app.selectedEventId + "'",
                        new String[]{itemId}, null, null, null, null);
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

    /**
     * Unlike the event handler, this does not delete first; whether calling it twice for the same
     * item adds a second row depends on the table's constraints.
     */
    public static void addFavorite(Context ctx, BaseItem item) {
        SQLiteDatabase db = DbCore.getInstance().getDb(ctx);
        ContentValues values = new ContentValues();

        values.put(favorites_id, item.id);
        values.put(favorites_title, item.title);
        values.put(favorites_subtitle, item.subtitle);
        values.put(favorites_company, item.company);
        values.put(favorites_academic_title, item.academic_title);
        values.put(favorites_position, item.position);
        values.put(favorites_location, item.location);
        values.put(favorites_date_start, item.date_start);
        values.put(favorites_inherited_date_start, item.inherited_date_start);
        values.put(favorites_date_end, item.date_end);
        values.put(favorites_duration, item.duration);
        values.put(favorites_description, item.description);
        values.put(favorites_type, item.type);
        values.put(favorites_program_type, item.program_type);
        values.put(favorites_parent_id, "" + item.parentID);
        values.put(favorites_event_id, "" + item.eventID);
        // Tagged with the event selected now, not with item.eventID, and that tag is what every
        // read and delete here filters on.
        values.put(favorites_connected_event_id, "" + AppApplication.app.selectedEventId);

        values.put(favorites_horizontal_color, item.horizontal_color);
        values.put(favorites_text_color, item.text_color);

        // An empty floor string is not written, so the column keeps the table's default.
        if (item.map_floor != null && !item.map_floor.isEmpty()) {
            values.put(favorites_map_floor, item.map_floor);
        }

        if (item.images != null && item.images.size() > 0) {
            values.put(favorites_image, item.images.get(0).medium);
        }

        db.insert(favorites_table, null, values);
    }


    /**
     * Returns a count, not a flag. The LIKE patterns match by prefix, so a type such as
     * "greenItem2" counts, while "sessionItem" must match exactly. The ORs need no outer
     * parentheses because countFavoriteWithQuery wraps the selection.
     */
    public static int hasFavoriteProgram(Context context) {
        String selection = favorites_type + " LIKE 'greenItem%'" + " OR "
                + favorites_type + " = 'sessionItem'" + " OR "
                + favorites_type + " LIKE 'simpleProgramItem%'" + " OR "
                + favorites_type + " LIKE 'free%'" + " OR "
                + favorites_type + " LIKE 'empty_session_program%'";

        return countFavoriteWithQuery(context, selection);
    }

    /**
     * Exact match on the type "stations", counted within the selected event.
     */
    public static int hasFavoriteStations(Context context) {
        String selection = favorites_type + " = 'stations'";

        return countFavoriteWithQuery(context, selection);
    }

    /**
     * Exact match on the type "speakers", counted within the selected event.
     */
    public static int hasFavoriteSpeakers(Context context) {
        String selection = favorites_type + " = 'speakers'";

        return countFavoriteWithQuery(context, selection);
    }

    /**
     * Exact match on the type "exhibitors", counted within the selected event.
     */
    public static int hasFavoriteExhibitions(Context context) {
        String selection = favorites_type + " = 'exhibitors'";

        return countFavoriteWithQuery(context, selection);
    }

    /**
     * Wraps selection in parentheses before adding the event filter, then returns the number of
     * rows the cursor holds. There is no try block here, so database errors reach the caller,
     * unlike the read methods above.
     */
    public static int countFavoriteWithQuery(Context context, String selection) {
        SQLiteDatabase db = DbCore.getInstance().getDb(context);
        String completeSelection = "(" + selection + ") AND "
                + favorites_connected_event_id + "='" + AppApplication.app.selectedEventId + "'";

        Cursor cursor = db.query(favorites_table, null, completeSelection, null, null, null, null, null);
        int result = cursor.getCount();
        cursor.close();
        return result;
    }


    /**
     * Removes only the copy that belongs to the selected event; the same session saved under
     * another event stays.
     */
    public static void deleteSessionFavorite(Context ctx, String itemId, int parentID) {
        SQLiteDatabase db = DbCore.getInstance().getDb(ctx);
        db.delete(favorites_table, favorites_id + " = ? AND " + favorites_parent_id + " ='" + parentID + "' AND "
                + favorites_connected_event_id + "='" + AppApplication.app.selectedEventId + "'",
                new String[]{String.valueOf(itemId)});
    }

    /**
     * Both id and type must match, and only rows tagged with the selected event are removed.
     */
    public static void deleteFavorite(Context ctx, String itemId, String itemType) {
        SQLiteDatabase db = DbCore.getInstance().getDb(ctx);
        db.delete(favorites_table, favorites_id + " = ? AND "
                + favorites_type + " = ? AND "
                + favorites_connected_event_id + "='" + AppApplication.app.selectedEventId + "'",
                new String[]{String.valueOf(itemId), String.valueOf(itemType)});
    }

    /**
     * Clears favorites for every event, because no connected-event filter is applied.
     */
    public static void deleteAllFavorites(Context ctx) {
        SQLiteDatabase db = DbCore.getInstance().getDb(ctx);
        db.delete(favorites_table, null, null);
    }
}
