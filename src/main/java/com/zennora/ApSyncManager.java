package com.zennora;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obnelio.wifi.service.WifiTaskIntentService;
import com.obnelio.wifilib.database.store.APEntity;
import com.obnelio.wifilib.database.store.APEntityDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the stored access points in step with the password-sharing server. Each upload sends the
 * rows as AccessPointBeans and gets back, as a WifiListBean, what the server holds for those
 * networks (passwords users shared, free-hotspot categories), which is stored in the rows so the
 * list types them. Password and validity changes are marked on the row and uploaded later:
 * verified ones (isValid 2) by WifiTaskIntentService's upload action, failed ones (isValid 0) by
 * uploadInvalidAps once a connection works again.
 */
public class ApSyncManager {
    private final Context context;
    private final APEntityDao apEntityDao;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ApSyncManager(Context context) {
        this.context = context.getApplicationContext();
        apEntityDao = AccessPointRepository.getDaoSession(context).getAPEntityDao();
    }

    /**
     * The share flag (1 shares the password with other users) is kept as the row's apTag.
     */
    public void savePassword(String bssid, String ssid, String password, int isValid, int shareFlag) {
        APEntity apEntity = apEntityDao.load(bssid);
        if (apEntity == null) {
            apEntity = new APEntity(bssid);
        }
        apEntity.setSSID(ssid);
        apEntity.setPassword(password);
        apEntity.setApTag(shareFlag);
        markModified(apEntity, isValid);
    }

    /**
     * Only a stored row is marked.
     */
    public void setApValidity(String bssid, int isValid) {
        APEntity apEntity = apEntityDao.load(bssid);
        if (apEntity != null) {
            markModified(apEntity, isValid);
        }
    }

    private void markModified(APEntity apEntity, int isValid) {
        apEntity.setIsValid(isValid);
        apEntity.setPwdOrValidHasModified(true);
        apEntity.setPwdOrValidModifiedTime(System.currentTimeMillis());
        apEntityDao.insertOrReplace(apEntity);
        if (isValid == 2) {
            WifiTaskIntentService.startUploadAp(context);
        }
    }

    /**
     * Runs on the pool, so it may be called on the main thread.
     */
    public void uploadInvalidAps() {
        ThreadUtils.runOnPool(new Runnable() {
            @Override
            public void run() {
                syncApsWithServer(modifiedAps(0), null);
            }
        });
    }

    /**
     * Blocks until the server answers.
     */
    public void uploadValidAps() {
        syncApsWithServer(modifiedAps(2), null);
    }

    private List<APEntity> modifiedAps(int isValid) {
        return apEntityDao.queryBuilder().where(APEntityDao.Properties.PwdOrValidHasModified.eq(true),
                APEntityDao.Properties.IsValid.eq(isValid)).list();
    }

    /**
     * Runs on the pool; the callback runs on the main thread.
     */
    public void uploadAps(final List<APEntity> aps, final SyncCallback<Boolean> callback) {
        ThreadUtils.runOnPool(new Runnable() {
            @Override
            public void run() {
                syncApsWithServer(aps, callback);
            }
        });
    }

    /**
     * Blocks until the server answers; null aps sends every stored row. The callback, if any,
     * runs on the main thread.
     */
    public void syncApsWithServer(List<APEntity> aps, final SyncCallback<Boolean> callback) {
        if (aps == null) {
            aps = apEntityDao.loadAll();
        }
        if (aps.isEmpty()) {
            notifyResult(callback, "nothing to upload");
            return;
        }
        List<AccessPointBean> beans = new ArrayList<AccessPointBean>();
        for (APEntity apEntity : aps) {
            beans.add(new AccessPointBean(apEntity, apEntity.getApTag()));
        }
        String reply = HttpClient.doPost("http://backend.example/wifi/ap/sync", new Gson().toJson(beans), "wifi:report:key");
        WifiListBean result = null;
        try {
            result = new Gson().fromJson(reply, WifiListBean.class);
        } catch (JsonParseException e) {
            LogUtil.logError(e);
        }
        if (result == null || !"200".equals(result.ret)) {
            notifyResult(callback, reply == null ? "no reply" : "refused: " + reply);
            return;
        }

        long now = System.currentTimeMillis();
        Map<String, APEntity> sent = new HashMap<String, APEntity>();
        for (APEntity apEntity : aps) {
            apEntity.setPwdOrValidHasModified(false);
            apEntity.setHasUpload(true);
            apEntity.setLastUploadTime(now);
            sent.put(apEntity.getBSSID(), apEntity);
        }
        if (result.wifis != null) {
            for (AccessPointBean bean : result.wifis) {
                APEntity apEntity = sent.get(bean.bssid);
                if (apEntity != null) {
                    apEntity.setPassword(bean.password);
                    apEntity.setIsValid(bean.isValid);
                    apEntity.setCategory(bean.category);
                    apEntity.setApTag(bean.isShare);
                    apEntity.setLastDownloadTime(now);
                }
            }
        }
        apEntityDao.insertOrReplaceInTx(aps);
        notifyResult(callback, null);
    }

    /**
     * A null error reports success.
     */
    private void notifyResult(final SyncCallback<Boolean> callback, final String error) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onResult(true);
                } else {
                    callback.onFailure(error);
                }
            }
        });
    }
}
