package com.zennora;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class PortalLoginChecker {

	private Context context;
	private WebView webView;
	private WebViewClient client;

	private WindowManager windowManager;
	private static Set<SoftReference<WebView>> webViews = new HashSet<SoftReference<WebView>>();
	private DoneCallback listener;

	public PortalLoginChecker(Context context) {
		client = new WebViewClient() {
			private final int stateStarted = 1;
			private final int stateRedirect = 2;

			private int previousState;

			public void onPageFinished(WebView paramWebView, String paramString) {
				super.onPageFinished(paramWebView, paramString);
				LogUtil.logDebug("onPageFinished:" + paramString);
				LogUtil.logDebug("webViewPreviousState" + previousState);
				URL paramURL;
				try {
					paramURL = new URL(paramString);
					String url = "http://" + paramURL.getHost()
							+ paramURL.getPath();
					LogUtil.logDebug(url);

					if (url.equals("http://welcome2.wifi.id/authnew/login/check_login.php")) {
						LogUtil.logDebug("AIRPORT_WIFI");
						if (listener != null)
							listener.onDone();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}

			public void onPageStarted(WebView paramWebView, String paramString,
					Bitmap paramBitmap) {
				super.onPageStarted(paramWebView, paramString, paramBitmap);
				previousState = stateStarted;
			}

			public boolean shouldOverrideUrlLoading(WebView paramWebView,
					String paramString) {
				LogUtil.logDebug("shouldOverrideUrlLoading:" + paramString);
				previousState = stateRedirect;
				paramWebView.loadUrl(paramString);
				return true;
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				LogUtil.logDebug("onReceivedError:" + failingUrl + " "
						+ errorCode + " " + description);
			}
		};

		this.context = context;
		initWindowManager();
	}

	public static PortalLoginChecker create(Context context) {
		PortalLoginChecker helper = new PortalLoginChecker(context);
		return helper;
	}

	private void initWebView() {
		webView = new WebView(context);
		// 加入webview池
		webViews.add(new SoftReference<WebView>(webView));
		WebView localWebView = this.webView;
		localWebView.getSettings().setJavaScriptEnabled(true);
		localWebView.getSettings().setBlockNetworkImage(true);
		localWebView.setWebViewClient(this.client);
	}

	public void initWindowManager() {
		this.windowManager = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
	}


	public void test(final String url, DoneCallback callback) {
		LogUtil.logDebug("WifiCheckWebviewHelper test");
		LogUtil.logDebug(url);
		initWebView();
		this.listener = callback;
		this.webView.loadUrl(url);
	}

}
