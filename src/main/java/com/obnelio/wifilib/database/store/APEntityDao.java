/*
 * Maps APEntity objects to and from the APENTITY SQLite table for greenDAO. It defines the schema,
 * binds an entity's 25 fields into a prepared statement for writes, and rebuilds entities from
 * cursor rows for reads. Three numbering schemes must stay aligned in the same field order as
 * createTable's columns: Property ordinals 0 to 24, statement bind indices 1 to 25, and cursor
 * offsets offset+0 to offset+24. The key is the BSSID string, so getKey, readKey and
 * updateKeyAfterInsert all work from that column rather than from a row id.
 */
package com.obnelio.wifilib.database.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;


/**
 * The second type argument makes the String BSSID the key type used for lookups, deletes and the
 * identity scope.
 */
public class APEntityDao extends AbstractDao<APEntity, String> {
    public static final String TABLENAME = "APENTITY";

    /**
     * Each Property carries its column ordinal, Java type, field name, primary-key flag and column
     * name. Query builders use the column name, and the ordinal must match the column's position
     * in createTable. Only BSSID is flagged as the primary key.
     */
    public static class Properties {
        public static final Property ApTag;
        public static final Property BSSID = new Property(0, String.class, "BSSID", true, "BSSID");
        public static final Property Category;
        public static final Property HasUpload;
        public static final Property Hidden;
        public static final Property IpAddress;
        public static final Property IsNewPasswordForEvent;
        public static final Property IsValid;
        public static final Property Language;
        public static final Property LastDownloadTime;
        public static final Property LastUploadTime;
        public static final Property Latitude;
        public static final Property LinkSpeed;
        public static final Property LocalConnectCount;
        public static final Property Longitude;
        public static final Property MacAddress;
        public static final Property ManualAdd;
        public static final Property NetworkId;
        public static final Property Password;
        public static final Property PskType;
        public static final Property PwdOrValidHasModified;
        public static final Property PwdOrValidModifiedTime;
        public static final Property Rssi = new Property(2, Integer.TYPE, "rssi", false, "RSSI");
        public static final Property SSID = new Property(1, String.class, "SSID", false, "SSID");
        public static final Property Security = new Property(3, Integer.TYPE, "security", false, "SECURITY");

        static {
            // Properties from PskType onward are assigned in this static block. Their ordinals run
            // from 4 to 24 without gaps, continuing from the inline ones.
            PskType = new Property(4, Integer.TYPE, "pskType", false, "PSK_TYPE");
            Password = new Property(5, String.class, "password", false, "PASSWORD");
            MacAddress = new Property(6, String.class, "macAddress", false, "MAC_ADDRESS");
            NetworkId = new Property(7, Integer.TYPE, "networkId", false, "NETWORK_ID");
            IpAddress = new Property(8, Integer.TYPE, "ipAddress", false, "IP_ADDRESS");
            LinkSpeed = new Property(9, Integer.TYPE, "linkSpeed", false, "LINK_SPEED");
            Hidden = new Property(10, Boolean.TYPE, "hidden", false, "HIDDEN");
            ManualAdd = new Property(11, Boolean.TYPE, "manualAdd", false, "MANUAL_ADD");
            Latitude = new Property(12, Double.TYPE, "latitude", false, "LATITUDE");
            Longitude = new Property(13, Double.TYPE, "longitude", false, "LONGITUDE");
            Language = new Property(14, String.class, "language", false, "LANGUAGE");
            HasUpload = new Property(15, Boolean.TYPE, "hasUpload", false, "HAS_UPLOAD");
            LastUploadTime = new Property(16, Long.TYPE, "lastUploadTime", false, "LAST_UPLOAD_TIME");
            PwdOrValidHasModified = new Property(17, Boolean.TYPE, "pwdOrValidHasModified", false, "PWD_OR_VALID_HAS_MODIFIED");
            PwdOrValidModifiedTime = new Property(18, Long.TYPE, "pwdOrValidModifiedTime", false, "PWD_OR_VALID_MODIFIED_TIME");
            LastDownloadTime = new Property(19, Long.TYPE, "lastDownloadTime", false, "LAST_DOWNLOAD_TIME");
            ApTag = new Property(20, Integer.TYPE, "apTag", false, "AP_TAG");
            IsNewPasswordForEvent = new Property(21, Boolean.TYPE, "isNewPasswordForEvent", false, "IS_NEW_PASSWORD_FOR_EVENT");
            Category = new Property(22, Integer.TYPE, "category", false, "CATEGORY");
            LocalConnectCount = new Property(23, Integer.TYPE, "localConnectCount", false, "LOCAL_CONNECT_COUNT");
            IsValid = new Property(24, Integer.TYPE, "isValid", false, "IS_VALID");
        }
    }

    public APEntityDao(DaoConfig config) {
        super(config);
    }

    public APEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Builds the CREATE TABLE statement column by column in Property ordinal order. Primitive
     * fields become NOT NULL columns, INTEGER for int, long and boolean and REAL for double. Apart
     * from the key, only the four String columns may hold NULL. With ifNotExists false, the
     * statement fails if the table already exists.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(ifNotExists ? "IF NOT EXISTS " : "");
        sb.append("'APENTITY' (");
        // Declared PRIMARY KEY NOT NULL, so a plain insert of a second entity with an existing
        // BSSID fails on the key constraint.
        sb.append("'BSSID' TEXT PRIMARY KEY NOT NULL ,");
        sb.append("'SSID' TEXT,");
        sb.append("'RSSI' INTEGER NOT NULL ,");
        sb.append("'SECURITY' INTEGER NOT NULL ,");
        sb.append("'PSK_TYPE' INTEGER NOT NULL ,");
        sb.append("'PASSWORD' TEXT,");
        sb.append("'MAC_ADDRESS' TEXT,");
        sb.append("'NETWORK_ID' INTEGER NOT NULL ,");
        sb.append("'IP_ADDRESS' INTEGER NOT NULL ,");
        sb.append("'LINK_SPEED' INTEGER NOT NULL ,");
        sb.append("'HIDDEN' INTEGER NOT NULL ,");
        sb.append("'MANUAL_ADD' INTEGER NOT NULL ,");
        sb.append("'LATITUDE' REAL NOT NULL ,");
        sb.append("'LONGITUDE' REAL NOT NULL ,");
        sb.append("'LANGUAGE' TEXT,");
        sb.append("'HAS_UPLOAD' INTEGER NOT NULL ,");
        sb.append("'LAST_UPLOAD_TIME' INTEGER NOT NULL ,");
        sb.append("'PWD_OR_VALID_HAS_MODIFIED' INTEGER NOT NULL ,");
        sb.append("'PWD_OR_VALID_MODIFIED_TIME' INTEGER NOT NULL ,");
        sb.append("'LAST_DOWNLOAD_TIME' INTEGER NOT NULL ,");
        sb.append("'AP_TAG' INTEGER NOT NULL ,");
        sb.append("'IS_NEW_PASSWORD_FOR_EVENT' INTEGER NOT NULL ,");
        sb.append("'CATEGORY' INTEGER NOT NULL ,");
        sb.append("'LOCAL_CONNECT_COUNT' INTEGER NOT NULL ,");
        sb.append("'IS_VALID' INTEGER NOT NULL );");
        db.execSQL(sb.toString());
    }

    /**
     * With ifExists false, dropping an absent table fails; DevOpenHelper passes true through
     * dropAllTables.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE ");
        sb.append(ifExists ? "IF EXISTS " : "");
        sb.append("'APENTITY'");
        db.execSQL(sb.toString());
    }

    @Override
    protected void bindValues(SQLiteStatement statement, APEntity entity) {
        // Clearing first is needed because the nullable columns below are bound only when
        // non-null. Without it, a null SSID in a reused statement would keep the previous entity's
        // value instead of becoming NULL.
        statement.clearBindings();
        // Bind indices are 1-based and equal the Property ordinal plus one; for example, rssi has
        // ordinal 2 and binds at 3. BSSID is bound unconditionally, so a null key fails here.
        statement.bindString(1, entity.getBSSID());
        String SSID = entity.getSSID();
        if (SSID != null) {
            statement.bindString(2, SSID);
        }
        statement.bindLong(3, entity.getRssi());
        statement.bindLong(4, entity.getSecurity());
        statement.bindLong(5, entity.getPskType());
        String password = entity.getPassword();
        if (password != null) {
            statement.bindString(6, password);
        }
        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            statement.bindString(7, macAddress);
        }
        statement.bindLong(8, entity.getNetworkId());
        statement.bindLong(9, entity.getIpAddress());
        statement.bindLong(10, entity.getLinkSpeed());
        // Booleans are written as 1 or 0; readEntity turns them back with getShort != 0.
        statement.bindLong(11, entity.getHidden() ? 1 : 0);
        statement.bindLong(12, entity.getManualAdd() ? 1 : 0);
        statement.bindDouble(13, entity.getLatitude());
        statement.bindDouble(14, entity.getLongitude());
        String language = entity.getLanguage();
        if (language != null) {
            statement.bindString(15, language);
        }
        statement.bindLong(16, entity.getHasUpload() ? 1 : 0);
        // Times are bound as 64-bit longs and read back with getLong, so the full range
        // round-trips.
        statement.bindLong(17, entity.getLastUploadTime());
        statement.bindLong(18, entity.getPwdOrValidHasModified() ? 1 : 0);
        statement.bindLong(19, entity.getPwdOrValidModifiedTime());
        statement.bindLong(20, entity.getLastDownloadTime());
        statement.bindLong(21, entity.getApTag());
        statement.bindLong(22, entity.getIsNewPasswordForEvent() ? 1 : 0);
        statement.bindLong(23, entity.getCategory());
        statement.bindLong(24, entity.getLocalConnectCount());
        statement.bindLong(25, entity.getIsValid());
    }

    @Override
    public String getKey(APEntity object) {
        // Returns null for a null entity instead of throwing; otherwise it returns the BSSID the
        // entity holds at the time of the call.
        return object != null ? object.getBSSID() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates on entities of this type, matched by BSSID.
        return true;
    }

    @Override
    public APEntity readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of the first APENTITY column, so the same code reads rows
        // whose columns do not start at 0. Only the TEXT columns are checked with isNull; the NOT
        // NULL columns are read directly. Booleans use getShort != 0, so any non-zero stored value
        // reads as true.
        return new APEntity(cursor.getString(offset + 0), cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), cursor.getInt(offset + 2), cursor.getInt(offset + 3), cursor.getInt(offset + 4), cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), cursor.getInt(offset + 7), cursor.getInt(offset + 8), cursor.getInt(offset + 9), cursor.getShort(offset + 10) != 0, cursor.getShort(offset + 11) != 0, cursor.getDouble(offset + 12), cursor.getDouble(offset + 13), cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), cursor.getShort(offset + 15) != 0, cursor.getLong(offset + 16), cursor.getShort(offset + 17) != 0, cursor.getLong(offset + 18), cursor.getLong(offset + 19), cursor.getInt(offset + 20), cursor.getShort(offset + 21) != 0, cursor.getInt(offset + 22), cursor.getInt(offset + 23), cursor.getInt(offset + 24));
    }

    @Override
    public void readEntity(Cursor cursor, APEntity entity, int offset) {
        // Overwrites every field of an existing instance from the same offsets as the constructing
        // variant above; both must change together when a column is added.
        entity.setBSSID(cursor.getString(offset + 0));
        entity.setSSID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRssi(cursor.getInt(offset + 2));
        entity.setSecurity(cursor.getInt(offset + 3));
        entity.setPskType(cursor.getInt(offset + 4));
        entity.setPassword(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMacAddress(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNetworkId(cursor.getInt(offset + 7));
        entity.setIpAddress(cursor.getInt(offset + 8));
        entity.setLinkSpeed(cursor.getInt(offset + 9));
        entity.setHidden(cursor.getShort(offset + 10) != 0);
        entity.setManualAdd(cursor.getShort(offset + 11) != 0);
        entity.setLatitude(cursor.getDouble(offset + 12));
        entity.setLongitude(cursor.getDouble(offset + 13));
        entity.setLanguage(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setHasUpload(cursor.getShort(offset + 15) != 0);
        entity.setLastUploadTime(cursor.getLong(offset + 16));
        entity.setPwdOrValidHasModified(cursor.getShort(offset + 17) != 0);
        entity.setPwdOrValidModifiedTime(cursor.getLong(offset + 18));
        entity.setLastDownloadTime(cursor.getLong(offset + 19));
        entity.setApTag(cursor.getInt(offset + 20));
        entity.setIsNewPasswordForEvent(cursor.getShort(offset + 21) != 0);
        entity.setCategory(cursor.getInt(offset + 22));
        entity.setLocalConnectCount(cursor.getInt(offset + 23));
        entity.setIsValid(cursor.getInt(offset + 24));
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the BSSID column, which must be at offset+0.
        return cursor.getString(offset + 0);
    }

    @Override
    protected String updateKeyAfterInsert(APEntity entity, long rowId) {
        // The SQLite rowId is ignored because the key is the BSSID the entity already holds, not a
        // generated number.
        return entity.getBSSID();
    }
}
