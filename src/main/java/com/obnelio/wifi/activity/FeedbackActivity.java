/*
 * Collects free-text feedback with a remaining-character counter based on 400, and posts it as
 * JSON with device details to a feedback endpoint. onCreate finds the views, then sets the counter
 * and clears the input, and only after that attaches listeners, so the clearing does not run the
 * text watcher. Typing updates the counter and the submit button's background. A submit click
 * checks connectivity, then serializes and posts on a pool thread. Each reported outcome goes back
 * to the main thread as a message to the handler, which shows a toast and closes the screen.
 */
package com.obnelio.wifi.activity;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zennora.AppContext;
import com.zennora.CommonUtils;
import com.zennora.HttpClient;
import com.zennora.LogUtil;
import com.zennora.ThreadUtils;
import com.obnelio.wifi.R;
import com.obnelio.wifi.bean.FeedBackBean;
import com.obnelio.wifi.bean.FeedBackResultBean;

import java.util.Locale;

/**
 * 反馈
 */
public class FeedbackActivity extends SlideToCloseActivity {


    private RelativeLayout backButton;
    private EditText inputEdit;
    private TextView countText;
    private RelativeLayout submitButton;
    private int remainingCount;

    /**
     * Created on the main thread with the activity, so messages sent from the pool thread are
     * handled here on the UI thread. what 0 means the server answered ret 0 and shows the custom
     * success toast. what 1 covers no network, a non-zero ret or any exception, and shows a plain
     * toast. Both cases close the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0 ) {
                FeedbackActivity.this.finish();
                showToast(FeedbackActivity.this.getResources().getString(R.string.hf));
            } else if (msg.what == 1) {
                Toast.makeText(FeedbackActivity.this.getBaseContext(), FeedbackActivity.this.getResources().getString(R.string.hd), Toast.LENGTH_SHORT).show();
                FeedbackActivity.this.finish();
            }
        }
    };

    /**
     * Builds the toast from the d1 layout so the message appears in its ni text view rather than
     * in the default toast style.
     */
    private void showToast(String s) {
        Toast toast = new Toast(this);
        View view = View.inflate(FeedbackActivity.this, R.layout.d1, null);
        TextView text = (TextView) view.findViewById(R.id.ni);
        text.setText(s);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();

    }

    private void initViews() {
        backButton = (RelativeLayout) findViewById(R.id.e0);
        inputEdit = (EditText) findViewById(R.id.fg);
        countText = (TextView) findViewById(R.id.fh);
        submitButton = (RelativeLayout) findViewById(R.id.fi);
    }

    private void initData() {
    }

    /**
     * Needs initViews first because it reads both views. With an empty field this shows 400
     * remaining. The clear that follows runs before bindListeners, so it does not trigger the
     * watcher.
     */
    private void initCounter() {
        remainingCount = 400 - inputEdit.getText().length();
        countText.setText(remainingCount + " " + getResources().getString(R.string.gx));
        inputEdit.setText("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a9);
        initData();
        initViews();
        initCounter();
        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.this.finish();
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.logDebugWithTag("ywc", "beforeTextChanged:" + s.toString());
                LogUtil.logDebugWithTag("ywc", "beforeTextChangedcount:" + count);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.logDebugWithTag("ywc", "onTextChanged:" + s.toString());
                LogUtil.logDebugWithTag("ywc", "onTextChangeddcount:" + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed from the full length after every edit, so 150 characters gives 250.
                remainingCount = 400 - s.length();
                countText.setText(remainingCount + " " + getResources().getString(R.string.gx));
                LogUtil.logDebugWithTag("ywc", "afterTextChanged:" + s.toString());
                LogUtil.logDebugWithTag("ywc", "afterTextChanged:" + s.length());
                // The trim check keeps whitespace-only input on the cv background. Only the
                // background changes, and the button stays clickable either way.
                if (s.length() > 0 && !TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
                    submitButton.setBackgroundResource(R.drawable.cu);
                } else
                    submitButton.setBackgroundResource(R.drawable.cv);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    private void submitFeedback() {

        // When offline it goes straight to message 1, so the user sees the failure toast and the
        // screen closes without any request being made.
        if (!CommonUtils.isNetworkConnected(AppContext.getAppContext())) {
            handler.sendEmptyMessage(1);
        } else {
            ThreadUtils.runOnPool(new Runnable() {
                @Override
                public void run() {

                    // Blank or whitespace-only input returns without sending any message, so the
                    // screen stays open and no toast is shown.
                    if (inputEdit != null && !TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
                        try {
                            Gson jsonParser = new Gson();
                            String json = jsonParser.toJson(buildFeedBackBean());
                            LogUtil.logDebugWithTag("wwq", "json: " + json);
                            String responseResult = HttpClient.getInstance().post("http://config.example/apps/feedback/add", json);
                            // A null or unparseable response, or a failed post, ends in the catch
                            // below and is reported as a failure.
                            FeedBackResultBean feedBackResultBean = jsonParser.fromJson(responseResult, FeedBackResultBean.class);
                            LogUtil.logDebugWithTag("ywc", "feedBackResultBean:"+feedBackResultBean.ret);
                            if (feedBackResultBean.ret == 0)
                                handler.sendEmptyMessage(0);
                                else
                                handler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            handler.sendEmptyMessage(1);
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * 构建FeedBackBean对象
     */
    private FeedBackBean buildFeedBackBean() {
        FeedBackBean feedBackBean = new FeedBackBean();
        // All device fields share one try. If the package lookup throws, os, os_ver, device_id and
        // language stay unset, but the bean is still returned.
        try {
            feedBackBean.model = Build.MODEL;
            feedBackBean.pack_name = this.getPackageName();
            feedBackBean.pack_ver = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            feedBackBean.os = "Android";
            feedBackBean.os_ver = Build.VERSION.RELEASE;
            // The device id sent is the BSSID of the Wi-Fi access point the phone is currently
            // connected to.
            feedBackBean.device_id = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getBSSID();
            feedBackBean.language = Locale.getDefault().getLanguage();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Set outside the try, so the trimmed text is always included even when reading the device
        // details failed.
        feedBackBean.content = inputEdit.getText().toString().trim();
        LogUtil.logDebugWithTag("ywc", "bean:" + feedBackBean.toString());

        return feedBackBean;
    }

}
