/*
 * Defines the SQLite schema for three tables, favorites_table, event_favorites_table and
 * notifications_table, as public column-name constants and CREATE statements, and opens the
 * database at version 40. The CREATE strings are assembled from the constants when the class
 * initializes. open stores the writable database so close can close it, and any version change
 * drops and recreates all three tables. Every column is TEXT except the notifications table's
 * autoincrement key.
 */
package com.synelin.proximity.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * Column names used only in notifications_table. These fields are non-final, but the CREATE
     * strings are built from them once at class initialization, so reassigning one later makes
     * code that reads it disagree with the created schema.
     */
    public static String notification_auto_id = "notification_auto_id";
    public static String notification_alert = "notification_alert";
    public static String notification_event_id = "notification_event_id";
    public static String notification_program_id = "notification_program_id";
    public static String notification_program_type = "notification_program_type";
    public static String notification_badge = "notification_badge";
    public static String notification_sound = "notification_sound";
    public static String notification_type = "notification_type";
    public static String notification_mode = "notification_mode";
    public static String notification_body = "notification_body";
    public static String notification_start_date = "notification_start_date";
    public static String notification_send_date = "notification_send_date";

    // start :: favorites data variable initialization
    public static String favorites_id = "id";
    /**
     * The favorites_* values are bare column names reused by all three tables, unlike the prefixed
     * notification_ and notif_ groups, which keep the names in the combined notifications table
     * from clashing.
     */
    public static String favorites_title = "title";
    public static String favorites_subtitle = "subtitle";
    public static String favorites_company = "company";
    public static String favorites_academic_title = "academic_title";
    public static String favorites_position = "position";
    public static String favorites_location = "location";
    public static String favorites_date_start = "date_start";
    /**
     * inherited_date_start exists only in favorites_table; the event favorites and notifications
     * tables leave it out.
     */
    public static String favorites_inherited_date_start = "inherited_date_start";
    public static String favorites_date_end = "date_end";
    public static String favorites_duration = "duration";
    public static String favorites_description = "description";
    public static String favorites_type = "type";
    /**
     * program_type is also in favorites_table only.
     */
    public static String favorites_program_type = "program_type";
    public static String favorites_parent_id = "parent_id";
    public static String favorites_event_id = "event_id";
    public static String favorites_image = "image";
    public static String favorites_map_floor = "map_floor";
    /**
     * text_color, horizontal_color and connected_event_id are in favorites_table only;
     * notifications_table carries notif_-prefixed versions of them instead.
     */
    public static String favorites_text_color = "text_color";
    public static String favorites_horizontal_color = "horizontal_color";
    public static String favorites_connected_event_id = "connected_event_id";

    // for event favorites
    public static String favorites_event_days = "event_days";
    /**
     * Event columns appear in event_favorites_table and notifications_table but not in
     * favorites_table; some values drop the event_ prefix, such as submenu and tour_titles.
     */
    public static String favorites_event_type = "event_type";
    public static String favorites_event_type_title = "event_type_title";
    public static String favorites_event_submenu = "submenu";
    public static String favorites_event_announcement = "event_announcement";
    public static String favorites_event_tour_titles = "tour_titles";
    public static String favorites_event_speakers = "event_speakers";
    public static String favorites_event_auto_subscribe = "event_auto_subscribe";
    public static String favorites_event_password = "event_password";
    public static String favorites_event_top_address = "event_top_address";

    // db table names
    public static String favorites_table = "favorites_table";
    /**
     * Table names are used both in the CREATE statements and in the DROP statements of onUpgrade.
     */
    public static String event_favorites_table = "event_favorites_table";
    public static String notifications_table = "notifications_table";

    // program data table creation string
    private static String create_favorites_table = "CREATE TABLE IF NOT EXISTS " + favorites_table + "( " +
            favorites_id + " TEXT, " +
            favorites_title + " TEXT, " +
            favorites_subtitle + " TEXT, " +
            favorites_company + " TEXT, " +
            favorites_academic_title + " TEXT, " +
            favorites_position + " TEXT, " +
            favorites_location + " TEXT, " +
            favorites_date_start + " TEXT, " +
            favorites_inherited_date_start + " TEXT, " +
            favorites_date_end + " TEXT, " +
            favorites_duration + " TEXT, " +
            favorites_description + " TEXT, " +
            favorites_type + " TEXT, " +
            favorites_program_type + " TEXT, " +
            favorites_parent_id + " TEXT, " +
            favorites_event_id + " TEXT, " +
            favorites_image + " TEXT, " +
            favorites_map_floor + " TEXT, " +
            favorites_text_color + " TEXT, " +
            favorites_horizontal_color + " TEXT, " +
            favorites_connected_event_id + " TEXT );";

    /**
     * Unlike favorites_table, this table has the event columns and lacks inherited_date_start,
     * program_type, text_color, horizontal_color and connected_event_id. Neither favorites table
     * declares a key or unique constraint, so rows with the same id can be inserted more than
     * once.
     */
    private static String create_event_favorites_table = "CREATE TABLE IF NOT EXISTS " + event_favorites_table + "( " +
            favorites_id + " TEXT, " +
            favorites_title + " TEXT, " +
            favorites_subtitle + " TEXT, " +
            favorites_company + " TEXT, " +
            favorites_academic_title + " TEXT, " +
            favorites_position + " TEXT, " +
            favorites_location + " TEXT, " +
            favorites_date_start + " TEXT, " +
            favorites_date_end + " TEXT, " +
            favorites_duration + " TEXT, " +
            favorites_description + " TEXT, " +
            favorites_type + " TEXT, " +
            favorites_parent_id + " TEXT, " +
            favorites_event_id + " TEXT, " +
            favorites_image + " TEXT, " +
            favorites_map_floor + " TEXT, " +
            favorites_event_days + " TEXT, " +
            favorites_event_type + " TEXT, " +
            favorites_event_type_title + " TEXT, " +
            favorites_event_submenu + " TEXT, " +
            favorites_event_announcement + " TEXT, " +
            favorites_event_tour_titles + " TEXT, " +
            favorites_event_speakers + " TEXT, " +
            favorites_event_auto_subscribe + " TEXT, " +
            favorites_event_password + " TEXT, " +
            favorites_event_top_address + " TEXT );";

    // notification program data columns
    public static String notif_program_id = "notif_id";
    /**
     * Second set of program columns for notifications_table, kept apart from the bare favorites
     * columns by the notif_ prefix; compared with favorites_table it has no inherited_date_start
     * or program_type.
     */
    public static String notif_program_title = "notif_title";
    public static String notif_program_subtitle = "notif_subtitle";
    public static String notif_program_company = "notif_company";
    public static String notif_program_academic_title = "notif_academic_title";
    public static String notif_program_position = "notif_position";
    public static String notif_program_location = "notif_location";
    public static String notif_program_date_start = "notif_date_start";
    public static String notif_program_date_end = "notif_date_end";
    public static String notif_program_duration = "notif_duration";
    public static String notif_program_description = "notif_description";
    public static String notif_program_type = "notif_type";
    public static String notif_program_parent_id = "notif_parent_id";
    public static String notif_program_event_id = "notif_event_id";
    public static String notif_program_image = "notif_image";
    public static String notif_program_map_floor = "notif_map_floor";
    public static String notif_program_text_color = "notif_text_color";
    public static String notif_program_horizontal_color = "notif_horizontal_color";
    public static String notif_program_connected_event_id = "notif_connected_event_id";

    /**
     * One row combines three groups: notification fields, the same event and program columns as
     * event_favorites_table, and the notif_ program columns. Only notification_auto_id is typed
     * INTEGER; SQLite assigns it on insert when it is omitted, and AUTOINCREMENT keeps ids from
     * being reused after deletes.
     */
    private static String create_notifications_table = "CREATE TABLE IF NOT EXISTS " + notifications_table + "( " +
            notification_auto_id + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            notification_alert + " TEXT, " +
            notification_event_id + " TEXT, " +
            notification_program_id + " TEXT, " +
            notification_program_type + " TEXT, " +
            notification_badge + " TEXT, " +
            notification_sound + " TEXT, " +
            notification_type + " TEXT, " +
            notification_mode + " TEXT, " +
            notification_body + " TEXT, " +
            notification_start_date + " TEXT, " +
            notification_send_date + " TEXT, " +
            favorites_id + " TEXT, " +
            favorites_title + " TEXT, " +
            favorites_subtitle + " TEXT, " +
            favorites_company + " TEXT, " +
            favorites_academic_title + " TEXT, " +
            favorites_position + " TEXT, " +
            favorites_location + " TEXT, " +
            favorites_date_start + " TEXT, " +
            favorites_date_end + " TEXT, " +
            favorites_duration + " TEXT, " +
            favorites_description + " TEXT, " +
            favorites_type + " TEXT, " +
            favorites_parent_id + " TEXT, " +
            favorites_event_id + " TEXT, " +
            favorites_image + " TEXT, " +
            favorites_map_floor + " TEXT, " +
            favorites_event_days + " TEXT, " +
            favorites_event_type + " TEXT, " +
            favorites_event_type_title + " TEXT, " +
            favorites_event_submenu + " TEXT, " +
            favorites_event_announcement + " TEXT, " +
            favorites_event_tour_titles + " TEXT, " +
            favorites_event_speakers + " TEXT, " +
            favorites_event_auto_subscribe + " TEXT, " +
            favorites_event_password + " TEXT, " +
            favorites_event_top_address + " TEXT, " +
            notif_program_id + " TEXT, " +
            notif_program_title + " TEXT, " +
            notif_program_subtitle + " TEXT, " +
            notif_program_company + " TEXT, " +
            notif_program_academic_title + " TEXT, " +
            notif_program_position + " TEXT, " +
            notif_program_location + " TEXT, " +
            notif_program_date_start + " TEXT, " +
            notif_program_date_end + " TEXT, " +
            notif_program_duration + " TEXT, " +
            notif_program_description + " TEXT, " +
            notif_program_type + " TEXT, " +
            notif_program_parent_id + " TEXT, " +
            notif_program_event_id + " TEXT, " +
            notif_program_image + " TEXT, " +
            notif_program_map_floor + " TEXT, " +
            notif_program_text_color + " TEXT, " +
            notif_program_horizontal_color + " TEXT, " +
            notif_program_connected_event_id + " TEXT );";

    /**
     * Raising this number makes the next getWritableDatabase call run onUpgrade, which wipes all
     * stored rows; lowering it makes SQLiteOpenHelper's default onDowngrade throw.
     */
    private static int dbVersion = 40;
    /**
     * Last handle returned by open, kept so close can close it.
     */
    private SQLiteDatabase db = null;

    public DbHelper(Context context, String name) {
        // A null factory means the default cursor factory is used.
        super(context, name, null, dbVersion);
    }

    public SQLiteDatabase open() {
        // getWritableDatabase creates the file on first use and runs onCreate, or runs onUpgrade
        // when the stored version is lower than dbVersion.
        db = getWritableDatabase();
        return db;
    }

    @Override
    public void close() {
        // Only closes the handle from open; before any open call this does nothing.
        if(db != null)
            db.close();
    }

    /**
     * Runs when the database file is first created, and again from onUpgrade after the drops. The
     * three tables have no foreign keys, so their creation order does not matter.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create db's
        db.execSQL(create_favorites_table);
        db.execSQL(create_event_favorites_table);
        db.execSQL(create_notifications_table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Ignores oldVersion and newVersion: any upgrade, for example from 39 to 40, drops all
        // three tables with their favorites and notifications, then rebuilds them empty.
        db.execSQL("DROP TABLE IF EXISTS " + favorites_table);
        db.execSQL("DROP TABLE IF EXISTS " + event_favorites_table);
        db.execSQL("DROP TABLE IF EXISTS " + notifications_table);

        onCreate(db);
    }
}
