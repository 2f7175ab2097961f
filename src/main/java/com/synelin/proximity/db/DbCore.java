/*
 * Lazily created single instance that keeps one DbHelper and its open database, named "data", for
 * the process. getDb opens on first use and returns the same handle afterwards; close discards
 * both so the next getDb call opens with a new helper.
 */
package com.synelin.proximity.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DbCore {
    private static DbCore instance;
    private DbHelper helper;
    private SQLiteDatabase db;

    public static DbCore getInstance() {
        if(instance == null)
            instance = new DbCore();

        return instance;
    }

    public SQLiteDatabase getDb(Context context) {
        if(db == null) {
            helper = new DbHelper(context, "data");
            try {
                db = helper.open();
            } catch (Throwable t) {
                // If the first open throws, the helper is closed and open is tried once more.
                try {
                    t.printStackTrace();
                    helper.close();
                } finally {
                    db = helper.open();
                }
            }
            db = helper.open();
        }
        return db;
    }

    public void close() {
        if(helper != null)
            helper.close();
        helper = null;
        db = null;
    }

}
