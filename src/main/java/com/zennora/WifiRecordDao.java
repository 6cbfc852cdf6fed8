/*
 * Keeps WifiBean rows in one SQLite table behind a lazily built singleton whose methods are
 * synchronized on that one instance. save chooses between insert and update from the bean's id and
 * writes a new row id back into the bean, so saving the same bean again updates its row. queryAll
 * returns every row in _id order, and deleteById removes one row.
 */
package com.zennora;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The traffic sessions waiting to be reported. One instance is created on the first call, and
 * the context of later calls is ignored.
 */
public class WifiRecordDao extends SQLiteOpenHelper {
    private static WifiRecordDao instance;

    private WifiRecordDao(Context context) {
        super(context, "wifi_record.db", null, 1);
    }

    public static synchronized WifiRecordDao getInstance(Context context) {
        if (instance == null) {
            // Holds the application context rather than the caller's, since the instance lives as
            // long as the process.
            instance = new WifiRecordDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT gives ids starting from 1 that are not reused after deletes, and the id >
        // 0 test in save depends on that.
        db.execSQL("CREATE TABLE IF NOT EXISTS wifi_record(_id INTEGER PRIMARY KEY AUTOINCREMENT,ssid TEXT,bssid TEXT,"
                + "login_time TEXT,logout_time TEXT,start_traffic INTEGER,traffic INTEGER,ab_version INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts a new record, or rewrites the one with the bean's id.
     */
    public synchronized void save(WifiBean bean) {
        ContentValues values = new ContentValues();
        values.put("ssid", bean.getSsid());
        values.put("bssid", bean.getBssid());
        values.put("login_time", bean.getLoginTime());
        values.put("logout_time", bean.getLogoutTime());
        values.put("start_traffic", bean.getStartTraffic());
        values.put("traffic", bean.getTraffic());
        values.put("ab_version", bean.getAbVersion());
        // An id of 0 or less means the bean was never stored; an id with no matching row updates
        // nothing and inserts nothing.
        if (bean.getId() > 0) {
            getWritableDatabase().update("wifi_record", values, "_id=?", new String[]{String.valueOf(bean.getId())});
        } else {
            // insert returns -1 on failure, which leaves the id at -1, so the next save tries an
            // insert again.
            bean.setId(getWritableDatabase().insert("wifi_record", null, values));
        }
    }

    public synchronized ArrayList<WifiBean> queryAll() {
        ArrayList<WifiBean> records = new ArrayList<WifiBean>();
        // Ordering by _id returns the rows in the order they were inserted.
        Cursor cursor = getReadableDatabase().query("wifi_record", null, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            WifiBean bean = new WifiBean();
            // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a column,
            // rather than reading at index -1.
            bean.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            bean.setSsid(cursor.getString(cursor.getColumnIndexOrThrow("ssid")));
            bean.setBssid(cursor.getString(cursor.getColumnIndexOrThrow("bssid")));
            bean.setLoginTime(cursor.getString(cursor.getColumnIndexOrThrow("login_time")));
            bean.setLogoutTime(cursor.getString(cursor.getColumnIndexOrThrow("logout_time")));
            bean.setStartTraffic(cursor.getLong(cursor.getColumnIndexOrThrow("start_traffic")));
            bean.setTraffic(cursor.getLong(cursor.getColumnIndexOrThrow("traffic")));
            bean.setAbVersion(cursor.getInt(cursor.getColumnIndexOrThrow("ab_version")));
            records.add(bean);
        }
        cursor.close();
        return records;
    }

    public synchronized void deleteById(long id) {
        getWritableDatabase().delete("wifi_record", "_id=?", new String[]{String.valueOf(id)});
    }
}
