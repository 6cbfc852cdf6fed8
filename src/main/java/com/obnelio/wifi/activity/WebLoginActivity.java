/*
 * Shows a web page whose address and title arrive as "url" and "title" extras on the launching
 * intent. onCreate reads both and passes the url to initViews, which wires the close and retry
 * buttons and sets the title when one is given. It then either starts loadUrl or, with no network,
 * shows the no-network layout. loadUrl hides everything behind the loading view and installs a
 * WebViewClient that reveals the page when loading finishes and swaps in the retry layout when the
 * main page fails.
 */
package com.obnelio.wifi.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennora.ActivityTracker;
import com.zennora.BaseActivity;
import com.zennora.LogUtil;
import com.obnelio.wifi.R;
import com.obnelio.wifi.view.LoadingView;

public class WebLoginActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout mCloseLayout;
	private WebView webView;
	private RelativeLayout mNoNetworkLayout;
	private Button mRetryButton;
	private LoadingView mLoadingView;
	private TextView mTitle;
	private String titleStr;

	private void initViews(String url)
	{
		mCloseLayout = (RelativeLayout) findViewById(R.id.qz);
		mLoadingView = (LoadingView) findViewById(R.id.r3);
		mTitle = (TextView) findViewById(R.id.kf);
		mCloseLayout.setOnClickListener(this);
		mNoNetworkLayout = (RelativeLayout) findViewById(R.id.r0);
		mRetryButton = (Button)findViewById(R.id.r1);
		mRetryButton.setOnClickListener(this);
		webView = (WebView)findViewById(R.id.r2);
		// An empty or missing title leaves the layout's own title text in place.
		if(!TextUtils.isEmpty(titleStr))
		{
			mTitle.setText(titleStr);
		}
		if(isNetworkAvailable(this))
		{
			mNoNetworkLayout.setVisibility(View.GONE);
			loadUrl(url);
		} else
		{
			LogUtil.logDebug("nowifi");
			webView.setVisibility(View.GONE);
			mNoNetworkLayout.setVisibility(View.VISIBLE);
		}



	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dg);
		Intent intent = getIntent();
		titleStr = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");
		initViews(url);

	}

	/**
	 * Returns true only when an active network exists and reports itself available; a null context
	 * or no active network gives false.
	 */
	private boolean isNetworkAvailable(Context context)
	{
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

	private void loadUrl(String url)
	{

		mLoadingView.setVisibility(View.VISIBLE);
		mNoNetworkLayout.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		WebSettings settings = webView.getSettings();
		// Caching is turned off in both settings, so every load goes to the network; the wide
		// viewport lets the page set its own layout width.
		settings.setAppCacheEnabled(false);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.loadUrl(url);
		// No shouldOverrideUrlLoading is given, so links inside the page open in this same
		// WebView.
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				mLoadingView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
			{
				super.onReceivedError(view, request, error);
				// A failed image or script leaves the page itself shown.
				if (request.isForMainFrame()) {
					mNoNetworkLayout.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	protected void onResume()
	{

		super.onResume();
		// Enter and leave are recorded under the same key in onResume and onPause, so each time
		// the screen is visible gives one matched pair.
		ActivityTracker.recordEnter("ENTER_NEWS_DETAIL");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		ActivityTracker.recordLeave("ENTER_NEWS_DETAIL");
	}


	@Override
	public void onClick(View view) {
		// Close only finishes this screen. Retry doesn't reload the url: it opens VpMainActivity
		// and then closes this screen.
		switch (view.getId()) {
		case R.id.qz:
			finish();
			break;
         case R.id.r1:
             startActivity(new Intent(this,VpMainActivity.class));
			 finish();
             break;

		default:
			break;
		}
	}
}
