/*
 * Loads a URL in a new WebView and calls the DoneCallback each time a page finishes whose host and
 * path match one fixed login-check address. test() builds a fresh WebView, registers it in a
 * static set of soft references shared by all instances, stores the callback, then loads the URL.
 * The single WebViewClient made in the constructor serves every view. Redirects are reloaded in
 * the same view, so each hop reaches onPageFinished.
 */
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

			// Records the last event, which onPageFinished only logs.
			private int previousState;

			public void onPageFinished(WebView view, String pageUrl) {
				super.onPageFinished(view, pageUrl);
				LogUtil.logDebug("onPageFinished:" + pageUrl);
				LogUtil.logDebug("webViewPreviousState" + previousState);
				URL parsedUrl;
				try {
					parsedUrl = new URL(pageUrl);
					String url = "http://" + parsedUrl.getHost()
							+ parsedUrl.getPath();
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

			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				previousState = stateStarted;
			}

			// Loads every navigation in this view and returns true so the system does not handle
			// it.
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				LogUtil.logDebug("shouldOverrideUrlLoading:" + url);
				previousState = stateRedirect;
				view.loadUrl(url);
				return true;
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				LogUtil.logDebug("onReceivedError:" + failingUrl + " "
						+ errorCode + " " + description);
			}
		};

		// context must be set before initWindowManager, which reads it.
		this.context = context;
		initWindowManager();
	}

	public static PortalLoginChecker create(Context context) {
		return new PortalLoginChecker(context);
	}

	private void initWebView() {
		webView = new WebView(context);
		// 加入webview池
		webViews.add(new SoftReference<WebView>(webView));
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setBlockNetworkImage(true);
		this.webView.setWebViewClient(this.client);
	}

	public void initWindowManager() {
		this.windowManager = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
	}


	/**
	 * listener is assigned before loadUrl so the first finished page can reach it; each call
	 * replaces the previous WebView and callback.
	 */
	public void test(final String url, DoneCallback callback) {
		LogUtil.logDebug("WifiCheckWebviewHelper test");
		LogUtil.logDebug(url);
		initWebView();
		this.listener = callback;
		this.webView.loadUrl(url);
	}

}
