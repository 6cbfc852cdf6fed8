package com.zennora;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

public class ScreenUtils {

    /**
     * The torch state this app last set.
     */
    private static boolean flashOn;

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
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
                if (Boolean.TRUE.equals(cameraManager().getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    return id;
                }
            }
        } catch (Exception e) {
            LogUtil.logDebug(e);
        }
        return null;
    }

    public static boolean isFlashAvailable() {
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
        if (id == null) {
            return;
        }
        try {
            cameraManager().setTorchMode(id, on);
            flashOn = on;
        } catch (Exception e) {
            LogUtil.logDebug(e);
        }
    }
}
