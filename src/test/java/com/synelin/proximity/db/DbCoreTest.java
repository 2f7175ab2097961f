/*
 * Opens the app database through DbCore and, for each of the three tables, inserts a row whose
 * favorites_id column is 7 and queries it back, expecting exactly one match; all three tables need
 * that column.
 */
package com.synelin.proximity.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbCoreTest {

    @Test
    public void opensTheDatabaseWithItsThreeTables() {
        SQLiteDatabase db = DbCore.getInstance().getDb(RuntimeEnvironment.getApplication());
        for (String table : new String[]{DbHelper.favorites_table, DbHelper.event_favorites_table, DbHelper.notifications_table}) {
            ContentValues row = new ContentValues();
            row.put(DbHelper.favorites_id, "7");
            db.insert(table, null, row);
            try (Cursor cursor = db.query(table, null, DbHelper.favorites_id + "=?", new String[]{"7"}, null, null, null)) {
                // The table name is the failure message, so a failure names the table.
                assertEquals(table, 1, cursor.getCount());
            }
        }
    }
}
