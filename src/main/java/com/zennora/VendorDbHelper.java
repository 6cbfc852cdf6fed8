/*
 * Creates Vendor.db at version 2 with two tables. VENDOR is filled from the vendor.dat asset and
 * keyed by a number derived from each MAC prefix; DeviceInfo holds device rows. onCreate loads the
 * asset as Java properties and inserts each parsed key with its name. A missing asset or an
 * unreadable file only skips the import, and the DeviceInfo statement runs afterwards either way.
 * onUpgrade adds the mac and sign columns to DeviceInfo when the version rises.
 */
package com.zennora;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;

public class VendorDbHelper extends SQLiteOpenHelper {

    public VendorDbHelper(Context context) {
        super(context, "Vendor.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // MAC is the primary key, so a later key that parses to the same number fails its
            // insert and is skipped by the catch below.
            db.execSQL("CREATE TABLE  IF NOT EXISTS \"VENDOR\" ( \"MAC\" INTEGER PRIMARY KEY NOT NULL , \"NAME\" TEXT NOT NULL );");
            //导入vendor厂商数据
            InputStream inputStream = null;
            try {
                // Reads through the app-wide context, not the one given to the constructor.
                inputStream = AppContext.getAppContext().getAssets().open("vendor.dat");
                Properties properties = new Properties();
                // Each line is read as a key and value, so the keys are the hex prefixes and the
                // values are the names inserted.
                properties.load(inputStream);
                Set<Object> keySet = properties.keySet();
                String mac;
                for (Object key : keySet) {
                    mac = key.toString();
                    // Each key's first three hex bytes are reversed and parsed as one integer,
                    // e.g. "001A2B" becomes "2B1A00" = 2824704. A key shorter than six characters
                    // or with non-hex characters throws here, before its insert; only that key
                    // is skipped.
                    try {
                        db.execSQL("INSERT INTO VENDOR(MAC,NAME) VALUES(?,?);", new Object[] {
                                Integer.parseInt(mac.substring(4, 6) + mac.substring(2, 4)
                                        + mac.substring(0, 2), 16), properties.get(key)});
                    } catch (Exception e) {
                        LogUtil.logDebug("vendor key skipped: " + mac);
                    }
                }

            } catch (Exception e) {
                // 厂商数据导入失败时跳过
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //创建设备列表数据
        db.execSQL("CREATE TABLE  IF NOT EXISTS \"DeviceInfo\" ( \"_id\" INTEGER PRIMARY KEY , \"ip\" TEXT , \"vendor\" TEXT , \"hostName\" TEXT , \"biosName\" TEXT , \"mac\" TEXT , \"status\" INTEGER DEFAULT 0, \"sign\" INTEGER DEFAULT 0, \"category\" INTEGER DEFAULT 0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.logDebugWithTag("wwq", "oldVersion " + oldVersion + "  newVersion: " + newVersion);
        // Both ALTERs share one try block. If mac already exists, the first one throws, sign is
        // not added either, and the error is only logged.
        if (newVersion > oldVersion) {
            try {
                LogUtil.logDebugWithTag("wwq", "update sql");
                db.execSQL("alter table DeviceInfo add mac TEXT");
                db.execSQL("alter table DeviceInfo add sign INTEGER DEFAULT 0");
            } catch (Exception e) {
                LogUtil.logDebugWithTag("wwq", "update sql e: " + e.getLocalizedMessage());
            }
        }
    }
}
