/*
 * Keeps one shared handle on the app's SQLite database for two tables: VENDOR, which maps a MAC
 * prefix to a vendor name, and DeviceInfo, which holds one row per scanned device keyed by IP.
 * Saving or updating a device sets its sign column to 1, and clearSignFlags sets it to 0 on every
 * row. Calling clearSignFlags before saving a new set therefore makes getSignedDevices list only
 * the devices saved since. Most methods are synchronized on the instance, and exceptions are
 * swallowed, so lookups then return null or 0 and writes are dropped.
 */
package com.zennora;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

public class DeviceDatabase {
    private static volatile DeviceDatabase instance;
    private VendorDbHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static DeviceDatabase getInstance() {
        if (instance == null) {
            synchronized (DeviceDatabase.class) {
                if (instance == null) {
                    instance = new DeviceDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the writable database once, at construction; the same handle serves every later call.
     */
    public DeviceDatabase() {
        this.dbHelper = new VendorDbHelper(AppContext.getAppContext());
        this.database = this.dbHelper.getWritableDatabase();
    }

    public String getVendorName(String mac) {
        String vendorName = null;
        // A null or empty MAC returns null without a query.
        if (!TextUtils.isEmpty(mac)) {
            String[] octets = mac.split(":");
            Cursor cursor = null;
            try {
                // The vendor table is keyed by the first three octets in reverse order
                String macStr = octets[2] + octets[1] + octets[0];
                // For example, "AA:BB:CC:DD:EE:FF" gives "CCBBAA", which parses to 13417386. Fewer
                // than three parts or non-hex text throws and is caught, giving null.
                int macPrefix = Integer.parseInt(macStr, 16);
                cursor = this.database.rawQuery("SELECT NAME FROM VENDOR WHERE MAC = " + macPrefix, new String[0]);
                // Only the first matching row is used.
                if (cursor != null && cursor.moveToNext()) {
                    vendorName = cursor.getString(0);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        }
        return vendorName;
    }

    /**
     * Inserts a new row when no row has this IP; otherwise it overwrites the existing row through
     * updateDevice. Both paths leave sign at 1. A null device does nothing, and a failing query or
     * write is ignored.
     */
    public synchronized void saveDevice(DeviceBean device) {
        Cursor cursor = null;
        if (device != null) {
            try {
                cursor = this.database.query("DeviceInfo", new String[]{"*"}, "ip=?", new String[]{
                        device.getIp()
                }, null, null, null);
                if (cursor == null || cursor.getCount() <= 0) {
                    // Argument order must match the column list in the statement below; the last
                    // value is the sign flag.
                    Object[] insertArgs = new Object[8];
                    insertArgs[0] = device.getIp();
                    insertArgs[1] = device.getHostName();
                    insertArgs[2] = device.getVendor();
                    insertArgs[3] = device.getBiosName();
                    insertArgs[4] = device.getCategory();
                    insertArgs[5] = device.getStatus();
                    insertArgs[6] = device.getMac();
                    insertArgs[7] = 1;
                    this.database.execSQL("INSERT INTO DeviceInfo(ip,hostName,vendor,biosName,category,status,mac,sign) VALUES(?,?,?,?,?,?,?,?);", insertArgs);
                    if (cursor != null) {
                        cursor.close();
                        return;
                    }
                    return;
                }
                // updateDevice is synchronized on the same instance, whose lock this thread
                // already holds.
                updateDevice(device);
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        }
    }

    /**
     * Writes an int into the named column of the row with this IP; no matching row means no
     * change, and failures are ignored.
     */
    public synchronized void updateDeviceField(String ip,String field, int value) {
        try {
            ContentValues values = new ContentValues();
            values.put(field, value);
            database.update("DeviceInfo", values, "ip=?", new String[]{ip});
        } catch (Exception e) {
        }
    }

    /**
     * Returns a bean with only hostName and biosName filled, or null when no row matches or the
     * query fails. String.valueOf turns a null ip into the text "null".
     */
    public synchronized DeviceBean getDeviceByIp(String ip) {
        DeviceBean device = null;
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("SELECT * FROM DeviceInfo WHERE ip=?", new String[]{String.valueOf(ip)});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                device = new DeviceBean();
                device.setHostName(cursor.getString(cursor.getColumnIndex("hostName")));
                device.setBiosName(cursor.getString(cursor.getColumnIndex("biosName")));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return device;
    }

    /**
     * Returns null, not an empty list, when no row has sign 1 or the query fails. Otherwise
     * element 0 is a bean holding only this device's local IP, followed by one bean per signed
     * row, so the size is the row count plus one.
     */
    public synchronized ArrayList<DeviceBean> getSignedDevices() {
        ArrayList<DeviceBean> deviceList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("SELECT * FROM DeviceInfo where sign = 1", null);
            if (cursor == null || cursor.getCount() <= 0) {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
            while (cursor.moveToNext()) {
                DeviceBean device = new DeviceBean();
                device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                device.setBiosName(cursor.getString(cursor.getColumnIndex("biosName")));
                device.setVendor(cursor.getString(cursor.getColumnIndex("vendor")));
                device.setHostName(cursor.getString(cursor.getColumnIndex("hostName")));
                device.setCategory(cursor.getInt(cursor.getColumnIndex("category")));
                device.setMac(cursor.getString(cursor.getColumnIndex("mac")));
                device.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                deviceList.add(device);
            }
            DeviceBean self = new DeviceBean();
            self.setIp(DeviceScanner.getLocalIp(AppContext.getAppContext()));
            deviceList.add(0, self);
            if (cursor != null) {
                cursor.close();
            }
            return deviceList;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return null;
    }

    public synchronized void updateDevice(DeviceBean device) {
        try {
            ContentValues values = new ContentValues();
            values.put("mac", device.getMac());
            values.put("hostName", device.getHostName());
            values.put("vendor", device.getVendor());
            values.put("biosName", device.getBiosName());
            values.put("status", device.getStatus());
            values.put("category", device.getCategory());
            values.put("sign", 1);
            this.database.update("DeviceInfo", values, "ip=?", new String[]{device.getIp()});
        } catch (Exception e) {
        }
    }

    /**
     * Returns the stored status, or 0 when the IP has no row or the query fails.
     */
    public synchronized int getDeviceStatus(String ip) {
        int status = 0;
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("SELECT * FROM DeviceInfo WHERE ip=?", new String[]{String.valueOf(ip)});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                status = cursor.getInt(cursor.getColumnIndex("status"));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return status;
    }

    /**
     * Resets sign on every row, so all rows drop out of getSignedDevices until they are saved
     * again.
     */
    public synchronized void clearSignFlags() {
        try {
            this.database.execSQL("update DeviceInfo set sign = 0");
        } catch (Exception e) {
        }
    }
}
