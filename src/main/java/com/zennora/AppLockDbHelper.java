/*
 * Opens applock_app.db at schema version 2 and, when the database is first created, makes its
 * single applock_app table of package and label rows.
 */
package com.zennora;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppLockDbHelper extends SQLiteOpenHelper {
    private static AppLockDbHelper instance;

    public AppLockDbHelper(Context context) {
        super(context, "applock_app.db", null, 2);
    }

    /**
     * Lazily makes one shared helper from the first context passed; contexts passed on later calls
     * are ignored.
     */
    public static AppLockDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppLockDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // IF NOT EXISTS lets this pass over an existing table; any SQL error is printed and
            // swallowed.
            db.execSQL("CREATE TABLE IF NOT EXISTS applock_app(_id INTEGER PRIMARY KEY,app_package TEXT,app_label TEXT )");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
