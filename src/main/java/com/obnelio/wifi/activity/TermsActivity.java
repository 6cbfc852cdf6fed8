/*
 * Shows a privacy page in a WebView inside a slide-to-close screen. onCreate inflates the layout
 * and calls initViews, which wires the close and retry buttons and then checks connectivity. With
 * a network it starts loadPrivacyPage; without one it swaps the WebView for the no-network layout.
 * loadPrivacyPage shows the loading view, and the WebViewClient it installs then chooses between
 * the page and the retry layout as the load finishes or fails.
 */
package com.obnelio.wifi.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zennora.LogUtil;
import com.obnelio.wifi.R;
import com.obnelio.wifi.view.LoadingView;

public class TermsActivity extends SlideToCloseActivity implements View.OnClickListener
{
	private RelativeLayout mCloseLayout;
	private WebView wbAgreement;
	private RelativeLayout mNoNetworkLayout;
	private Button mRetryButton;
	private LoadingView mLoadingView;

	/**
	 * Returns true only when an active network exists and reports itself available; a null context
	 * or no active network gives false.
	 */
	private boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}

		return false;
	}

	private void initViews()
	{
		mCloseLayout = (RelativeLayout) findViewById(R.id.gu);
		mLoadingView = (LoadingView)findViewById(R.id.gy);
		mCloseLayout.setOnClickListener(this);
		mNoNetworkLayout = (RelativeLayout) findViewById(R.id.gv);
		mRetryButton=(Button)findViewById(R.id.gw);
		mRetryButton.setOnClickListener(this);
		wbAgreement = (WebView)findViewById(R.id.gx);
		// Connectivity is checked once, at creation; a network lost later only shows up through
		// the WebView's error callback.
		if(isNetworkAvailable(this)){
			mNoNetworkLayout.setVisibility(View.GONE);
			loadPrivacyPage();
		}else{
			LogUtil.logDebug("nowifis");
			wbAgreement.setVisibility(View.GONE);
			mNoNetworkLayout.setVisibility(View.VISIBLE);
		}



	}

	private void loadPrivacyPage()
	{

		// The loading view covers the screen until onPageFinished hides it, and the WebView stays
		// hidden until then so a half-drawn page isn't seen.
		mLoadingView.setVisibility(View.VISIBLE);
		wbAgreement.setVisibility(View.GONE);
		WebSettings settings = wbAgreement.getSettings();
		settings.setJavaScriptEnabled(true);
		// JavaScript is on, and cached copies are used before the network, so a page seen once can
		// load again from the cache.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		wbAgreement.loadUrl("http://www.app-host.example/WifiApp/privacy.php");
		wbAgreement.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				mLoadingView.setVisibility(View.GONE);
				// After a failed load the retry layout stays on its own.
				if (mNoNetworkLayout.getVisibility() != View.VISIBLE) {
					wbAgreement.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
			{
				super.onReceivedError(view, request, error);
				// A failed image or script leaves the page itself shown.
				if (request.isForMainFrame()) {
					mNoNetworkLayout.setVisibility(View.VISIBLE);
					wbAgreement.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Links inside the page are not followed.
				return true;
			}
		});

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.af);
		initViews();
		
	};

	@Override
	public void onClick(View view) {
		// Close only finishes this screen. Retry doesn't reload the page: it opens VpMainActivity
		// and then closes this screen.
		switch (view.getId()) {
		case R.id.gu:
			finish();
			break;
         case R.id.gw:
             startActivity(new Intent(this,VpMainActivity.class));
			 finish();
             break;

		default:
			break;
		}
	}
}
