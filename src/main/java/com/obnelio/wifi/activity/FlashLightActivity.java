/*
 * Toggles the camera flash through ScreenUtils and shows its state in two images. A click does
 * nothing if there is no flash. Without camera permission, a click only asks for it, and the
 * toggle then happens in onRequestPermissionsResult once request code 10 comes back granted.
 * onStart reads the current flash state and re-applies it, so the images match each time the
 * screen becomes visible.
 */
package com.obnelio.wifi.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.zennora.ScreenUtils;
import com.zennora.BaseActivity;
import com.obnelio.wifi.R;

public class FlashLightActivity extends BaseActivity {

    private ImageView toggleButton;
    private ImageView toggleIcon;

    /**
     * 更新开关切换布局状态 按钮背景图
     */
    private void updateToggleState(boolean isOn) {
        // Off shows hg with ka as the button image, and on shows k_ with hh.
        if (!isOn) {
            toggleIcon.setImageResource(R.drawable.hg);
            toggleButton.setImageResource(R.drawable.ka);
        } else {
            toggleIcon.setImageResource(R.drawable.k_);
            toggleButton.setImageResource(R.drawable.hh);
        }
    }


    private void bindListeners() {
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ScreenUtils.isFlashAvailable()) {
                    return;
                }
                if (!hasCameraPermission()){
                    return;
                }
                boolean isFlashOn = ScreenUtils.isFlashOn();
                ScreenUtils.setFlashOn(!isFlashOn);
                updateToggleState(!isFlashOn);
            }
        });
    }

    private void initViews() {
        toggleButton = (ImageView) findViewById(R.id.fm);
        toggleIcon = (ImageView) findViewById(R.id.fl);
    }

    /**
     * Returns false and opens the permission dialog when CAMERA is not granted. Request code 10
     * must match the case in onRequestPermissionsResult.
     */
    public boolean hasCameraPermission() {
        boolean isPermitCamera = false;
        if (ContextCompat.checkSelfPermission(this,  Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 10);
        } else
            isPermitCamera = true;
        return isPermitCamera;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_);
        initViews();
        bindListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10: {
                // An empty result array means the request was interrupted, so nothing is toggled.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    boolean isFlashOn = ScreenUtils.isFlashOn();
                    ScreenUtils.setFlashOn(!isFlashOn);
                    updateToggleState(!isFlashOn);
                }
                break;
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Re-applying the state just read keeps the flash and both images in step after the user
        // returns from elsewhere.
        boolean isFlashOn = ScreenUtils.isFlashOn();
        ScreenUtils.setFlashOn(isFlashOn);
        updateToggleState(isFlashOn);
    }


}
