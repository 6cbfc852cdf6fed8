/*
 * Checks the torch screen against a ShadowCameraManager that has one camera, "0", with a flash.
 * With CAMERA granted, each click on fm turns the torch mode on or off and swaps the drawables of
 * fl and fm. With CAMERA denied, the click asks for the permission with code 10, and only a
 * granted result sent back with that code turns the torch on. Drawables are compared by the
 * resource id they were made from.
 */
package com.obnelio.wifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.widget.ImageView;

import com.obnelio.wifi.R;
import com.zennora.ScreenUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

@RunWith(RobolectricTestRunner.class)
public class FlashLightActivityTest {

    /**
     * Kept so each test can read the torch mode of camera "0" after a click.
     */
    private ShadowCameraManager camera;

    @Before
    public void backCameraWithFlash() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Marks the camera as having a flash; the characteristics are otherwise empty.
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // Registered on the application's CameraManager, so the activity sees this camera through
        // getSystemService.
        camera = shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE));
        camera.addCamera("0", characteristics);
    }

    /**
     * getCreatedFromResId gives the drawable's source resource id; this works only for drawables
     * loaded from a resource.
     */
    private static int icon(FlashLightActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void toggleTurnsTheTorchOnAndOffWithThePermission() {
        // Granted before the activity is built, so the first click turns the torch on at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FlashLightActivity activity = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        assertEquals(R.drawable.hg, icon(activity, R.id.fl));

        activity.findViewById(R.id.fm).performClick();
        assertTrue(camera.getTorchMode("0"));
        assertEquals(R.drawable.k_, icon(activity, R.id.fl));
        assertEquals(R.drawable.hh, icon(activity, R.id.fm));

        activity.findViewById(R.id.fm).performClick();
        assertFalse(camera.getTorchMode("0"));
        assertEquals(R.drawable.ka, icon(activity, R.id.fm));
    }

    @Test
    public void withoutThePermissionTheToggleAsksAndWaitsForTheAnswer() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        FlashLightActivity activity = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        activity.findViewById(R.id.fm).performClick();
        // Code 10 is the one that both later onRequestPermissionsResult calls send back.
        assertEquals(10, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(camera.getTorchMode("0"));

        // A denied answer leaves the torch off and fl at its first icon, hg.
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(camera.getTorchMode("0"));
        assertEquals(R.drawable.hg, icon(activity, R.id.fl));

        // A granted answer turns the torch on by itself, with no second click.
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(camera.getTorchMode("0"));
        assertEquals(R.drawable.k_, icon(activity, R.id.fl));
    }

    @After
    public void torchOff() {
        // The app keeps the torch state for the process, which outlives one test's application.
        ScreenUtils.setFlashOn(false);
    }
}
