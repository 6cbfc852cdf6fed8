package com.obnelio.wifi.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.zennora.CommonUtils;
import com.zennora.DesCipher;
import com.zennora.HttpClient;
import com.zennora.LogUtil;
import com.zennora.Prefs;
import com.zennora.ThreadUtils;
import com.zennora.MyWifiListAdapter;
import com.obnelio.wifi.R;
import com.obnelio.wifi.activity.SlideToCloseActivity;
import com.obnelio.wifi.login.bean.ListSortUtils;
import com.obnelio.wifi.login.bean.MyWifiBean;
import com.obnelio.wifi.view.LoadingView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MyWifiActivity extends SlideToCloseActivity {
    private RelativeLayout backLayout;
    private ListView wifiListView;
    
    private RelativeLayout listLayout;
    private RelativeLayout errorLayout;
    private RelativeLayout emptyLayout;
    
    private MyWifiListAdapter wifiListAdapter;
    
    private LoadingView loadingView;
    
    private List<MyWifiBean.WifiListBean> wifiList;
    
    private Handler messageHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingView.setVisibility(View.GONE);
            switch (msg.what) {
                case 0:
                    LogUtil.logDebugWithTag("mywifidetails", "lits:" + wifiList.size());
                    errorLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                    wifiListAdapter.setWifiList(wifiList);
                    wifiListAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    errorLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    listLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    
    private void initViews() {
        backLayout = findViewById(R.id.eq);
        wifiListView = findViewById(R.id.fq);
        
        listLayout = findViewById(R.id.fp);
        errorLayout = findViewById(R.id.ew);
        emptyLayout = findViewById(R.id.ey);
        
        loadingView = findViewById(R.id.fr);
        
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        wifiList = new ArrayList<MyWifiBean.WifiListBean>();
        wifiListAdapter = new MyWifiListAdapter();
        wifiListAdapter.setWifiList(wifiList);
        wifiListView.setAdapter(wifiListAdapter);
    }
    
    private void requestData() {
        if (CommonUtils.isNetworkConnected(MyWifiActivity.this)) {
            loadingView.setVisibility(View.VISIBLE);
            ThreadUtils.runOnPool(dataLoader);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab);
        initViews();
        requestData();
    }
    
    private Runnable dataLoader = new Runnable() {
        @Override
        public void run() {
            String emailSsid = Prefs.getStringPref("login_email_id", "");
            try {
                wifiList.clear();
                LogUtil.logDebugWithTag("mywifidetails", "url:" + "http://backend.example/wifi/allcount?" + "emailSsid=" + emailSsid);
                String response = HttpClient.getInstance().get("http://backend.example/wifi/allcount?" + "emailSsid=" + URLEncoder.encode(emailSsid, "UTF-8"));
                LogUtil.logDebugWithTag("mywifidetails", "s:" + response);
                String decryptString = DesCipher.decrypt(response, "DECRYPTION_KEY_PLACEHOLDER");
                LogUtil.logDebugWithTag("mywifidetails", "decrypt:" + decryptString);
                MyWifiBean mywifiBean = new Gson().fromJson(decryptString, MyWifiBean.class);
                LogUtil.logDebugWithTag("mywifidetails", "mywifiBean:" + mywifiBean.toString());
                if (mywifiBean != null && mywifiBean.data != null && mywifiBean.data.size() > 0) {
                    // Shared entries come first, the rest follow in sorted order
                    List<MyWifiBean.WifiListBean> shareList = new ArrayList<MyWifiBean.WifiListBean>();
                    List<MyWifiBean.WifiListBean> noShareList = new ArrayList<MyWifiBean.WifiListBean>();
                    for (MyWifiBean.WifiListBean bean : mywifiBean.data) {
                        LogUtil.logDebugWithTag("mywifidetails", "bean.isShared:" + bean.isShare);
                        if (bean.isShare) {
                            shareList.add(bean);
                        } else {
                            noShareList.add(bean);
                        }
                    }
                    wifiList.addAll(shareList);
                    LogUtil.logDebugWithTag("mywifidetails", "ShareList:" + noShareList.toString());
                    if (noShareList != null && noShareList.size() > 0) {
                        List<MyWifiBean.WifiListBean> sortedNoShareList = ListSortUtils.getSortLists(noShareList);
                        LogUtil.logDebugWithTag("mywifidetails", "ShareList:" + sortedNoShareList.toString());
                        if (sortedNoShareList != null) {
                            wifiList.addAll(sortedNoShareList);
                        }
                    }
                    messageHandler.sendEmptyMessage(0);
                } else {
                    messageHandler.sendEmptyMessage(1);
                }
            } catch (Exception e) {
                messageHandler.sendEmptyMessage(2);
                e.printStackTrace();
            }
        }
    };
}
