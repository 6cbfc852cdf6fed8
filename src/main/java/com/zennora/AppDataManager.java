package com.zennora;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obnelio.wifi.bean.AppModel;

import java.util.ArrayList;

/**
 * The locked apps, stored in AppLockDbHelper's applock_app table, one row a package.
 * Called from several threads, so every method is synchronized.
 */
public class AppDataManager {
    private static AppDataManager instance;
    private AppLockDbHelper dbHelper;

    private AppDataManager(Context context) {
        dbHelper = AppLockDbHelper.getInstance(context);
    }

    public static synchronized AppDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppDataManager(context);
        }
        return instance;
    }

    /**
     * Adding an app that is stored already leaves the table as it is.
     */
    public synchronized void addApp(AppModel app) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("applock_app", null, "app_package=?", new String[]{app.getPackageName()}, null, null, null);
        boolean stored = cursor.getCount() > 0;
        cursor.close();
        if (!stored) {
            ContentValues values = new ContentValues();
            values.put("app_package", app.getPackageName());
            values.put("app_label", app.getLabel());
            db.insert("applock_app", null, values);
        }
    }

    public synchronized void removeApp(String packageName) {
        dbHelper.getWritableDatabase().delete("applock_app", "app_package=?", new String[]{packageName});
    }

    /**
     * The locked apps as stored, in the order they were locked.
     */
    public synchronized ArrayList<AppModel> loadInstalledApps() {
        ArrayList<AppModel> apps = new ArrayList<AppModel>();
        Cursor cursor = dbHelper.getReadableDatabase().query("applock_app", new String[]{"app_package", "app_label"}, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            AppModel app = new AppModel();
            app.setPackageName(cursor.getString(0));
            app.setLabel(cursor.getString(1));
            app.setIsSelected(true);
            apps.add(app);
        }
        cursor.close();
        return apps;
    }
}
