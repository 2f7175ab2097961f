/*
 * Keeps notifications in a local SQLite table, where each row flattens a notification, the event
 * it belongs to and, optionally, a program into one set of columns. addNotification writes those
 * columns. List fields are serialized to JSON with Gson, and ids and booleans are stored as text.
 * getAllNotifications reads rows back into NotificationModel objects with nested BaseItem event
 * and program, then re-sorts them in memory by send date, newest first. The two delete methods
 * remove one row by its auto id, or every row. Each method fetches the database from the DbCore
 * singleton on every call and holds no state of its own.
 */
package com.synelin.proximity.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.MenuItem;
import com.synelin.proximity.models.NotificationModel;
import com.synelin.proximity.models.object.ObjectEventDay;
import com.synelin.proximity.models.object.ObjectImageItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Static-only helper with no fields; the column layout it reads must match the one addNotification
 * writes, column for column.
 */
public class NotificationsDbHandler {



    /**
     * where is a raw SQL selection with no bound arguments, and null returns every row; limit is a
     * SQLite LIMIT clause string, and null means no limit. The id-descending query order only
     * survives for rows the later sort treats as equal, since Collections.sort is stable.
     */
    public static ArrayList<NotificationModel> getAllNotifications(Context context, String where, String limit) {

        SQLiteDatabase db = DbCore.getInstance().getDb(context);
        ArrayList<NotificationModel> notifications = new ArrayList<>();


        // Any exception or error while querying or mapping rows is caught and logged below, and
        // the method still sorts and returns whatever rows were mapped before the failure,
        // possibly an empty list.
        try {


            String orderBy = DbHelper.notification_auto_id + " DESC";

            Cursor cursor = db.query(
                    DbHelper.notifications_table, //From Table
                    null,
                    where,   //Where
                    null,
                    null,
                    null,
                    orderBy, //Order By
                    limit);

            // An empty result makes moveToFirst return false, so the loop is skipped and an empty
            // list comes back.
            if (cursor != null && cursor.moveToFirst()) {

                // The counter only bounds the loop; the cursor itself is advanced by moveToNext at
                // the end of each pass.
                for (int i = 0; i < cursor.getCount(); i++) {

                    NotificationModel notification = new NotificationModel();

                    notification.notificationId = cursor.getInt(cursor.getColumnIndex(DbHelper.notification_auto_id));
                    notification.alert = cursor.getString(cursor.getColumnIndex(DbHelper.notification_alert));
                    notification.event_id = cursor.getString(cursor.getColumnIndex(DbHelper.notification_event_id));
                    notification.program_id = cursor.getString(cursor.getColumnIndex(DbHelper.notification_program_id));
                    notification.program_type = cursor.getString(cursor.getColumnIndex(DbHelper.notification_program_type));
                    notification.badge = cursor.getInt(cursor.getColumnIndex(DbHelper.notification_badge));
                    notification.sound = cursor.getString(cursor.getColumnIndex(DbHelper.notification_sound));
                    notification.type = cursor.getString(cursor.getColumnIndex(DbHelper.notification_type));
                    notification.mode = cursor.getString(cursor.getColumnIndex(DbHelper.notification_mode));
                    notification.body = cursor.getString(cursor.getColumnIndex(DbHelper.notification_body));
                    notification.start_date = cursor.getString(cursor.getColumnIndex(DbHelper.notification_start_date));
                    notification.send_date = cursor.getString(cursor.getColumnIndex(DbHelper.notification_send_date));


                    //build event
                    BaseItem event = new BaseItem();

                    // addNotification stores these ids as text, so they are parsed back. A null or
                    // non-numeric value throws out to the outer catch, which ends the read for
                    // this row and all later ones.
                    event.id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DbHelper.favorites_id)));
                    event.title = cursor.getString(cursor.getColumnIndex(DbHelper.favorites_title));
                    event.subtitle = cursor.getString(cursor.getColumnIndex(DbHelper.favorites_subtitle));
                    event.company = cursor.getString(cursor.getColumnIndex(DbHelper.favorites_company));
                    event.academic_title = cursor.getString(cursor.getColumnIndex(DbHelper.favorites_academic_title));
                    event.position = cursor.getString(cursor.getColumnIndex(DbHelper.favorites_position));
                    event.location = cursor.getString(cursor.getColumnIndex(DbHelper.favorites_location));
                    event.date_start = cursor.getString(cursor.getColumnIndex(DbHelper.favorites_date_start));
                    event.date_end = cursor.getString(cursor.getColumnIndex(DbHelper.favorites_date_end));
                    event.duration = cursor.getString(cursor.getColumnIndex(DbHelper.favorites_duration));
                    event.description = cursor.getString(cursor.getColumnIndex(DbHelper.favorites_description));
                    event.type = cursor.getString(cursor.getColumnIndex(DbHelper.favorites_type));
                    event.map_floor = cursor.getString(cursor.getColumnIndex(DbHelper.favorites_map_floor));
                    event.parentID = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DbHelper.favorites_parent_id)));
                    event.eventID = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DbHelper.favorites_event_id)));
                    // Restores the JSON list written by addNotification; the TypeToken keeps the
                    // generic element type so Gson builds ObjectEventDay objects rather than maps.
                    event.programs = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(DbHelper.favorites_event_days)),
                            new TypeToken<ArrayList<ObjectEventDay>>() {
                            }.getType());
                    event.event_type = cursor.getString(cursor.getColumnIndex(DbHelper.favorites_event_type));
                    event.event_type_title = cursor.getString(cursor.getColumnIndex(DbHelper.favorites_event_type_title));
                    event.submenu = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(DbHelper.favorites_event_submenu)),
                            new TypeToken<ArrayList<MenuItem>>() {
                            }.getType());
                    event.tourTitles = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(DbHelper.favorites_event_tour_titles)),
                            new TypeToken<ArrayList<String>>() {
                            }.getType());
                    // Matches the "true"/"false" text written on insert; a NULL column makes
                    // equals throw, which lands in the outer catch.
                    event.announcement = cursor.getString(cursor.getColumnIndex(DbHelper.favorites_event_announcement)).equals("true") ? true : false;
                    event.speakers = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(DbHelper.favorites_event_speakers)),
                            new TypeToken<ArrayList<BaseItem>>() {
                            }.getType());
                    event.password = cursor.getString(cursor.getColumnIndex(DbHelper.favorites_event_password));
                    event.event_top_address = cursor.getString(cursor.getColumnIndex(DbHelper.favorites_event_top_address));
                    // The stored value is "1" or "0" as written on insert and is handed over
                    // unparsed.
                    event.setAutoSubscribe(cursor.getString(cursor.getColumnIndex(DbHelper.favorites_event_auto_subscribe)));

                    // Only the first image's medium URL is stored, so the rebuilt list always
                    // holds exactly one image, whose medium may be null.
                    event.images = new ArrayList<>();
                    ObjectImageItem image = new ObjectImageItem();
                    image.medium = cursor.getString(cursor.getColumnIndex(DbHelper.favorites_image));
                    event.images.add(image);

                    //build program

                    BaseItem program = null;
                    // When a row was saved without a program, its program columns are NULL and the
                    // first parseInt throws. The catch swallows it, and program is left as the
                    // freshly created, mostly empty BaseItem rather than null.
                    try {
                        program = new BaseItem();

                        program.id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DbHelper.notif_program_id)));
                        program.title = cursor.getString(cursor.getColumnIndex(DbHelper.notif_program_title));
                        program.subtitle = cursor.getString(cursor.getColumnIndex(DbHelper.notif_program_subtitle));
                        program.company = cursor.getString(cursor.getColumnIndex(DbHelper.notif_program_company));
                        program.academic_title = cursor.getString(cursor.getColumnIndex(DbHelper.notif_program_academic_title));
                        program.position = cursor.getString(cursor.getColumnIndex(DbHelper.notif_program_position));
                        program.location = cursor.getString(cursor.getColumnIndex(DbHelper.notif_program_location));
                        program.date_start = cursor.getString(cursor.getColumnIndex(DbHelper.notif_program_date_start));
                        program.date_end = cursor.getString(cursor.getColumnIndex(DbHelper.notif_program_date_end));
                        program.duration = cursor.getString(cursor.getColumnIndex(DbHelper.notif_program_duration));
                        program.description = cursor.getString(cursor.getColumnIndex(DbHelper.notif_program_description));
                        program.type = cursor.getString(cursor.getColumnIndex(DbHelper.notif_program_type));
                        program.map_floor = cursor.getString(cursor.getColumnIndex(DbHelper.notif_program_map_floor));
                        program.parentID = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DbHelper.notif_program_parent_id)));
                        program.eventID = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DbHelper.notif_program_event_id)));
                        // This second read overwrites the value taken just above, so eventID ends
                        // up holding the connected event id, which addNotification writes as the
                        // parent event's id.
                        program.eventID = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DbHelper.notif_program_connected_event_id)));
                        program.horizontal_color = cursor.getString(cursor.getColumnIndex(DbHelper.notif_program_horizontal_color));
                        program.text_color = cursor.getString(cursor.getColumnIndex(DbHelper.notif_program_text_color));

                    } catch (Exception ignored) {
                    }


                    // Attaches both nested items, then advances the cursor. A false return from
                    // moveToNext on the last row is harmless, because getCount already bounds the
                    // loop.
                    notification.event = event;
                    notification.program = program;
                    notifications.add(notification);
                    cursor.moveToNext();
                }
            }
            // Reached only when no exception was thrown; the exception path skips this close.
            if (cursor != null && !cursor.isClosed())
                cursor.close();


        } catch (Throwable e) {
            Log.d("IZEEE", "Exception", e);
        }


        // Raw Comparator, so the instanceof checks guard the casts. The order it produces is
        // newest send date first. Null send dates come ahead of all others, followed by dates that
        // fail to parse, and then parsed dates from latest to earliest.
        Collections.sort(notifications, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                // The default of 1 is only returned if an element is not a NotificationModel,
                // which never happens for this list.
                int value = 1;
                if (lhs instanceof NotificationModel && rhs instanceof NotificationModel) {

                    NotificationModel item1 = (NotificationModel) lhs;
                    NotificationModel item2 = (NotificationModel) rhs;
                    if (item1.send_date != null && item2.send_date != null) {

                        // Both formats use the default locale and time zone. Which one applies is
                        // chosen by string length: a date-only value with a two-digit day and
                        // month plus a four-digit year is exactly 10 characters, so it uses the
                        // short format. Any value with a time part is longer and uses the full
                        // one.
                        SimpleDateFormat sdfDiv = new SimpleDateFormat("d.M.yyyy");
                        SimpleDateFormat sdfFull = new SimpleDateFormat("d.M.yyyy HH:mm:ss");
                        Date d1 = null;
                        Date d2 = null;

                        // A string matching neither format leaves d1 null instead of failing the
                        // sort.
                        try {
                            if (item1.send_date.length() <= 10) {
                                d1 = sdfDiv.parse(item1.send_date);
                            } else {
                                d1 = sdfFull.parse(item1.send_date);
                            }
                        } catch (Exception ignored) {
                        }


                        try {
                            if (item2.send_date.length() <= 10) {
                                d2 = sdfDiv.parse(item2.send_date);
                            } else {
                                d2 = sdfFull.parse(item2.send_date);
                            }
                        } catch (Exception ignored) {
                        }


                        // A later d1 returns -1 and so sorts earlier, giving descending order;
                        // identical instants compare equal and keep their query order.
                        if (d1 != null && d2 != null) {
                            if (d1.after(d2)) {
                                value = -1;
                            } else if (d1.before(d2)) {
                                value = 1;
                            } else {
                                value = 0;
                            }
                        } else if (d1 == null && d2 == null) {
                            value = 0;
                        } else if (d1 == null) {
                            value = -1;
                        } else {
                            value = 1;
                        }

                    } else if (item1.send_date == null && item2.send_date == null) {
                        value = 0;
                    } else if (item1.send_date == null) {
                        value = -1;
                    } else if (item2.send_date == null) {
                        value = 1;
                    }
                }
                return value;
            }
        });

        return notifications;
    }


    /**
     * Inserts one flattened row and returns the new row id, or -1 if SQLiteDatabase.insert fails.
     * The event must be non-null. The program may be null, in which case its columns stay NULL and
     * getAllNotifications later yields an empty program object for the row.
     */
    public static long addNotification(Context context, BaseItem event, BaseItem program, NotificationModel mNotification) {
        SQLiteDatabase db = DbCore.getInstance().getDb(context);

        ContentValues values = new ContentValues();

        // Overwrites the caller's event.location with getAddress() before it is stored, so the
        // change is visible to the caller after this returns.
        event.location = event.getAddress();

        // These notification fields map one-to-one onto the columns getAllNotifications reads
        // back; the auto id column is not set here because the database assigns it.
        values.put(DbHelper.notification_alert, mNotification.alert);
        values.put(DbHelper.notification_event_id, mNotification.event_id);
        values.put(DbHelper.notification_program_id, mNotification.program_id);
        values.put(DbHelper.notification_program_type, mNotification.program_type);
        values.put(DbHelper.notification_badge, mNotification.badge);
        values.put(DbHelper.notification_sound, mNotification.sound);
        values.put(DbHelper.notification_type, mNotification.type);
        values.put(DbHelper.notification_mode, mNotification.mode);
        values.put(DbHelper.notification_body, mNotification.body);
        values.put(DbHelper.notification_send_date, mNotification.send_date);
        values.put(DbHelper.notification_start_date, mNotification.start_date);


        //Event
        values.put(DbHelper.favorites_id, event.id);
        values.put(DbHelper.favorites_title, event.title);
        values.put(DbHelper.favorites_subtitle, event.subtitle);
        values.put(DbHelper.favorites_company, event.company);
        values.put(DbHelper.favorites_academic_title, event.academic_title);
        values.put(DbHelper.favorites_position, event.position);
        values.put(DbHelper.favorites_location, event.location);
        values.put(DbHelper.favorites_date_start, event.date_start);
        values.put(DbHelper.favorites_date_end, event.date_end);
        values.put(DbHelper.favorites_duration, event.duration);
        values.put(DbHelper.favorites_description, event.description);
        values.put(DbHelper.favorites_type, event.type);
        // Appending "" turns the int into text, which is the form getAllNotifications reads back
        // with getString and parseInt.
        values.put(DbHelper.favorites_parent_id, event.parentID + "");
        values.put(DbHelper.favorites_event_id, event.eventID + "");
        // Gson serializes a null list as the text "null", which fromJson turns back into null on
        // read.
        values.put(DbHelper.favorites_event_days, new Gson().toJson(event.programs));
        values.put(DbHelper.favorites_event_type, event.event_type);
        values.put(DbHelper.favorites_event_type_title, event.event_type_title);
        values.put(DbHelper.favorites_event_submenu, new Gson().toJson(event.submenu));
        values.put(DbHelper.favorites_event_speakers, new Gson().toJson(event.speakers));
        values.put(DbHelper.favorites_event_password, event.password);
        values.put(DbHelper.favorites_event_top_address, event.event_top_address);
        // Stored as "1" or "0" and passed back unchanged to setAutoSubscribe when the row is read.
        values.put(DbHelper.favorites_event_auto_subscribe, event.isAutoSubscribe()?"1":"0");
        // Written as "true" or "false" text because the read side compares with equals("true").
        String announcement = event.announcement ? "true" : "false";
        values.put(DbHelper.favorites_event_announcement, announcement);


        // Skipped when null, leaving the column NULL.
        ArrayList<String> tourTitles = event.getTourTitles();
        if (tourTitles != null)
            values.put(DbHelper.favorites_event_tour_titles, new Gson().toJson(tourTitles));
        // An empty or null floor leaves the column NULL rather than storing an empty string.
        if (event.map_floor != null && !event.map_floor.isEmpty()) {
            values.put(DbHelper.favorites_map_floor, event.map_floor);
        }

        // Only the first image's medium URL is kept; other images and sizes are dropped.
        if (event.images != null && event.images.size() > 0) {
            values.put(DbHelper.favorites_image, event.images.get(0).medium);
        }

        // With no program, none of the program columns are written, so they stay NULL.
        if (program != null) {
            values.put(DbHelper.notif_program_id, program.id);
            values.put(DbHelper.notif_program_title, program.title);
            values.put(DbHelper.notif_program_subtitle, program.subtitle);
            values.put(DbHelper.notif_program_company, program.company);
            values.put(DbHelper.notif_program_academic_title, program.academic_title);
            values.put(DbHelper.notif_program_position, program.position);
            values.put(DbHelper.notif_program_location, program.location);
            values.put(DbHelper.notif_program_date_start, program.date_start);
            values.put(DbHelper.notif_program_date_end, program.date_end);
            values.put(DbHelper.notif_program_duration, program.duration);
            values.put(DbHelper.notif_program_description, program.description);
            values.put(DbHelper.notif_program_type, program.type);
            values.put(DbHelper.notif_program_parent_id, program.parentID + "");
            values.put(DbHelper.notif_program_event_id, program.eventID + "");
            // Stores the parent event's id, not the program's own eventID; the read side places
            // this value into program.eventID.
            values.put(DbHelper.notif_program_connected_event_id, event.id + "");
            values.put(DbHelper.notif_program_horizontal_color, program.horizontal_color);
            values.put(DbHelper.notif_program_text_color, program.text_color);

            // An empty or null floor leaves the column NULL, as for the event.
            if (program.map_floor != null && !program.map_floor.isEmpty()) {
                values.put(DbHelper.notif_program_map_floor, program.map_floor);
            }

            // As with the event, only the first image's medium URL is stored.
            if (program.images != null && program.images.size() > 0) {
                values.put(DbHelper.notif_program_image, program.images.get(0).medium);
            }
        }

        // The null column hack is accepted because values always carries at least the notification
        // columns, so the row is never empty.
        return db.insert(DbHelper.notifications_table, null, values);
    }


    /**
     * Deletes the row whose auto id equals id and returns the number of rows removed, which is 0
     * when no row matches. The id is an int, so the concatenated clause can only contain digits.
     */
    public static int deleteNotification(Context context, int id) {
        SQLiteDatabase db = DbCore.getInstance().getDb(context);

        return db.delete(DbHelper.notifications_table, DbHelper.notification_auto_id + " ='" + id + "' ", null);

    }


    /**
     * A null where clause makes SQLiteDatabase.delete remove every row in the table; the count it
     * returns is discarded.
     */
    public static void deleteAllNotification(Context context) {
        SQLiteDatabase db = DbCore.getInstance().getDb(context);
        db.delete(DbHelper.notifications_table, null, null);
    }


}
