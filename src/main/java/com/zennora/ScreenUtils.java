/*
 * Static helpers that work from the application context: dp conversion, the camera torch, and
 * building and filtering the launcher app list. The torch helpers look for the first flash-capable
 * camera on every call. The on/off state is remembered in a static field only after setTorchMode
 * succeeds, so it reflects only this class's own calls.
 */
package com.zennora;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.obnelio.wifi.bean.AppModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScreenUtils {

    /**
     * The torch state this app last set.
     */
    private static boolean flashOn;

    public static int dpToPx(float dp) {
        return CommonUtils.dpToPx(AppContext.getAppContext(), dp);
    }

    private static CameraManager cameraManager() {
        return (CameraManager) AppContext.getAppContext().getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * The first camera that has a flash, or null.
     */
    private static String flashCameraId() {
        try {
            for (String id : cameraManager().getCameraIdList()) {
                // FLASH_INFO_AVAILABLE can be null, and Boolean.TRUE.equals treats that as no
                // flash; the camera service is fetched again for each id.
                if (Boolean.TRUE.equals(cameraManager().getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    return id;
                }
            }
        } catch (Exception e) {
            // Any camera access failure ends the search and yields null, the same result as a
            // device without a flash.
            LogUtil.logDebug(e);
        }
        return null;
    }

    public static boolean isFlashAvailable() {
        // Queries the cameras on every call; nothing is cached.
        return flashCameraId() != null;
    }

    public static boolean isFlashOn() {
        return flashOn;
    }

    /**
     * Turns the torch of the flash camera on or off; without a flash nothing changes.
     */
    public static void setFlashOn(boolean on) {
        String id = flashCameraId();
        // Without a flash camera, flashOn keeps its previous value.
        if (id == null) {
            return;
        }
        try {
            cameraManager().setTorchMode(id, on);
            // Set only after setTorchMode returns, so a call that throws leaves the old state.
            flashOn = on;
        } catch (Exception e) {
            LogUtil.logDebug(e);
        }
    }

    /**
     * The launcher apps, sorted by label; those in locked are marked selected.
     */
    public static ArrayList<AppModel> buildAppInfos(Context context, ArrayList<AppModel> locked) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Returns one entry per launcher activity, so an app with two launcher activities appears
        // twice in the list.
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        ArrayList<AppModel> apps = new ArrayList<AppModel>();
        for (ResolveInfo info : infos) {
            AppModel app = new AppModel();
            String label = String.valueOf(info.loadLabel(pm));
            app.setPackageName(info.activityInfo.packageName);
            app.setLabel(label);
            app.setAppName(label);
            // The upper-cased label is the sort key, so ordering ignores case: "apple" becomes
            // "APPLE" and sorts before "BANANA".
            app.setSort(label.toUpperCase());
            app.setIconId(info.activityInfo.getIconResource());
            // Each app is matched against the whole locked list by package name, so the cost is
            // apps times locked entries.
            for (AppModel lockedApp : locked) {
                if (lockedApp.getPackageName().equals(app.getPackageName())) {
                    app.setIsSelected(true);
                }
            }
            apps.add(app);
        }
        // String.compareTo orders by UTF-16 code unit, not by locale rules.
        Collections.sort(apps, new Comparator<AppModel>() {
            @Override
            public int compare(AppModel first, AppModel second) {
                return first.getSort().compareTo(second.getSort());
            }
        });
        return apps;
    }

    /**
     * The apps whose label holds the keyword, ignoring case.
     */
    public static ArrayList<AppModel> filterApps(String keyword, ArrayList<AppModel> apps) {
        ArrayList<AppModel> result = new ArrayList<AppModel>();
        for (AppModel app : apps) {
            // An empty keyword keeps every app, in the order given.
            if (app.getLabel().toLowerCase().contains(keyword.toLowerCase())) {
                result.add(app);
            }
        }
        return result;
    }
}
