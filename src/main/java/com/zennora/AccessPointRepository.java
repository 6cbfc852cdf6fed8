package com.zennora;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.obnelio.wifilib.database.store.APEntity;
import com.obnelio.wifilib.database.store.APEntityDao;
import com.obnelio.wifilib.database.store.DaoMaster;
import com.obnelio.wifilib.database.store.DaoSession;
import com.zennora.WifiConstants.SecurityType;
import com.zennora.WifiConstants.WifiType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The access points around: each scan is merged with the saved configurations and the stored
 * APEntity rows (one per BSSID in the app's database), typed and sorted. The password keys
 * (SSID + BSSID) mark the networks the app connected with a password it added.
 */
public class AccessPointRepository {
    private static final String PASSWORD_KEYS = "password_keys";
    private static DaoSession daoSession;

    private final APEntityDao apEntityDao;
    private volatile List<AccessPoint> accessPoints = new ArrayList<>();
    private volatile List<APEntity> scanEntities = new ArrayList<>();

    public AccessPointRepository(Context context) {
        apEntityDao = getDaoSession(context).getAPEntityDao();
    }

    /**
     * The one session on the app's AP database, shared by every user of the store.
     */
    public static synchronized DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(context.getApplicationContext(), "wifi_ap.db", null)
                    .getWritableDatabase();
            daoSession = new DaoMaster(db).newSession();
        }
        return daoSession;
    }

    public APEntity loadEntity(String bssid) {
        return bssid == null ? null : apEntityDao.load(bssid);
    }

    public AccessPoint findBySsid(String ssid) {
        for (AccessPoint ap : accessPoints) {
            if (WifiUtils.isSameSsid(ap.getSsid(), ssid)) {
                return ap;
            }
        }
        return null;
    }

    public AccessPoint findBySsidAndType(String ssid, int security) {
        for (AccessPoint ap : accessPoints) {
            if (WifiUtils.isSameSsid(ap.getSsid(), ssid) && ap.getSecurity() == security) {
                return ap;
            }
        }
        return null;
    }

    public boolean hasPasswordKey(String key) {
        return Prefs.getStringSetPref(PASSWORD_KEYS).contains(key);
    }

    public synchronized void addPasswordKey(String key) {
        Set<String> keys = Prefs.getStringSetPref(PASSWORD_KEYS);
        keys.add(key);
        Prefs.setStringSetPref(PASSWORD_KEYS, keys);
    }

    public synchronized void removePasswordKey(String key) {
        Set<String> keys = Prefs.getStringSetPref(PASSWORD_KEYS);
        keys.remove(key);
        Prefs.setStringSetPref(PASSWORD_KEYS, keys);
    }

    /**
     * Keeps the strongest result of each SSID and security, takes the network id of a saved
     * configuration and what the stored row knows (connect count, shared password, category), then
     * assigns the WifiType and sorts by signal.
     */
    public synchronized void onScanResults(List<ScanResult> results, List<WifiConfiguration> configs) {
        Map<String, ScanResult> strongest = new LinkedHashMap<>();
        for (ScanResult result : results) {
            String ssid = WifiUtils.stripQuotes(result.SSID);
            if (!WifiUtils.isValidSsid(ssid) || !WifiUtils.isValidBssid(result.BSSID)) {
                continue;
            }
            String key = ssid + WifiUtils.getScanSecurityType(result.capabilities);
            ScanResult known = strongest.get(key);
            if (known == null || result.level > known.level) {
                strongest.put(key, result);
            }
        }

        Location location = LocationHolder.getLocation();
        List<AccessPoint> merged = new ArrayList<>();
        List<APEntity> entities = new ArrayList<>();
        for (ScanResult result : strongest.values()) {
            APEntity entity = loadEntity(result.BSSID);
            if (entity == null) {
                entity = new APEntity(result.BSSID);
            }
            entity.setSSID(WifiUtils.stripQuotes(result.SSID));
            entity.setRssi(result.level);
            entity.setSecurity(WifiUtils.getScanSecurityType(result.capabilities));
            entity.setNetworkId(-1);
            if (location != null) {
                entity.setLatitude(location.getLatitude());
                entity.setLongitude(location.getLongitude());
            }

            AccessPoint ap = AccessPoint.obtain();
            ap.reset();
            ap.fillFrom(entity);
            for (WifiConfiguration config : configs) {
                if (WifiUtils.isSameSsid(config.SSID, ap.getSsid())) {
                    ap.updateFromConfig(config);
                }
            }
            entity.setNetworkId(ap.getNetworkId());
            ap.setWifiType(typeOf(ap, entity));
            merged.add(ap);
            entities.add(entity);
        }
        Collections.sort(merged);
        accessPoints = merged;
        scanEntities = entities;
    }

    /**
     * An open network is a free hotspot when its row's category names a free-hotspot WifiType
     * (the server sets it), else OPEN_WIFI. A secured network with a saved configuration is
     * PASSWORD_WIFI; without one, a usable stored password makes it DOWNLOAD_PASSWORD_WIFI.
     */
    private static WifiType typeOf(AccessPoint ap, APEntity entity) {
        if (ap.getSecurity() == SecurityType.UNKNOWN.ordinal()) {
            int category = entity.getCategory();
            if (category > 0 && category < WifiType.values().length) {
                WifiType type = WifiType.values()[category];
                if (type == WifiType.ZOOMY_WIFI || type == WifiType.AIRPORT_WIFI
                        || type == WifiType.WIFI_ID_WIFI || type == WifiType.FREE_NET_WIFI) {
                    return type;
                }
            }
            return WifiType.OPEN_WIFI;
        }
        if (!ap.hasNetworkId() && ap.isPasswordSaved()) {
            return WifiType.DOWNLOAD_PASSWORD_WIFI;
        }
        return WifiType.PASSWORD_WIFI;
    }

    public List<AccessPoint> getAccessPoints() {
        return accessPoints;
    }

    /**
     * Stores the rows of the latest scan.
     */
    public void saveToDb() {
        apEntityDao.insertOrReplaceInTx(scanEntities);
    }

    /**
     * The rows of the latest scan, as sent to the server to ask for shared passwords.
     */
    public List<APEntity> getScanResultEntities() {
        return new ArrayList<>(scanEntities);
    }
}
