/*
 * Drives a new WebView through pages chosen by WifiType and calls the DoneCallback when a
 * type-specific page finishes. test() creates the view, records the callback and type, and loads
 * the URL; the client built in the constructor inspects each finished page. Depending on the type,
 * it stores a page address in the freeWifiInnerAdPage pref before reporting. For FREE_NET_WIFI it
 * instead loads a fixed auth page and reports once that page finishes. Redirects are reloaded in
 * the same view.
 */
package com.zennora;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennora.WifiConstants.PrefKeys;
import com.zennora.WifiConstants.WifiType;

import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class WifiCheckWebViewHelper {

	private Context context;
	private WebView webView;
	private WebViewClient client;
	private WifiType wifiType;

	private WindowManager windowManager;
	private static Set<SoftReference<WebView>> webViews = new HashSet<SoftReference<WebView>>();
	private DoneCallback listener;

	public WifiCheckWebViewHelper(Context context) {
		client = new WebViewClient() {
			private final int stateStarted = 1;
			private final int stateRedirect = 2;

			// Set to stateStarted by onPageStarted and to stateRedirect by
			// shouldOverrideUrlLoading; only the success-page check reads it.
			private int previousState;

			public void onPageFinished(WebView view,
					String loadedUrl) {
				super.onPageFinished(view, loadedUrl);
				LogUtil.logDebug("onPageFinished:" + loadedUrl);
				LogUtil.logDebug("webViewPreviousState" + previousState);
				// The success page counts only when the last event was a page start, and the raw
				// URL must match exactly, query included.
				if (stateStarted == previousState) {
					if (loadedUrl.equals("http://www.apple.com/library/test/success.html")
							&& listener != null) {
						listener.onDone();
					}
				}
				URL parsedUrl;
				try {
					parsedUrl = new URL(loadedUrl);
					// Normalized to http plus host plus path for the type checks below, so a query
					// string or https scheme does not affect them.
					String url = "http://" + parsedUrl.getHost()
							+ parsedUrl.getPath();
					LogUtil.logDebug(url);

					// wifiType is set whenever this runs, because the view only exists after test
					// has stored it.
					if (wifiType.equals(WifiType.AIRPORT_WIFI)
							&& url.equals("http://10.20.21.22/airport.php")) {
						LogUtil.logDebug("AIRPORT_WIFI");
						Prefs.setStringPref(PrefKeys.freeWifiInnerAdPage,
								"http://10.20.21.22/pray.html");
						if (listener != null)
							listener.onDone();
					}
					if (wifiType.equals(WifiType.WIFI_ID_WIFI)
							&& url.equals("http://applink.wifi.id/internetHome.php")) {
						LogUtil.logDebug("WIFI_ID_WIFI");
						LogUtil.logDebug(url);
						// Stores the full loaded URL, query included, not the normalized one.
						Prefs.setStringPref(PrefKeys.freeWifiInnerAdPage,
								loadedUrl);
						if (listener != null)
							listener.onDone();
					}
					// For FREE_NET_WIFI, any other finished page triggers loading the auth page;
					// when the auth page itself finishes, the else branch reports done. For other
					// types neither branch acts.
					if (wifiType.equals(WifiType.FREE_NET_WIFI)
							&& !url.contains("http://ezxcess.antlabs.com/www/pub/login/zoomy/singleclick_30.php")) {
						view
								.loadUrl("http://ezxcess.antlabs.com/www/pub/login/zoomy/singleclick_30.php");
						LogUtil.logDebugWithTag(
								"ibs",
								"start to load free wifi auth url"
										+ "http://ezxcess.antlabs.com/www/pub/login/zoomy/singleclick_30.php");
					} else {
						if (wifiType.equals(WifiType.FREE_NET_WIFI)
								&& url.contains("http://ezxcess.antlabs.com/www/pub/login/zoomy/singleclick_30.php")) {
							LogUtil.logDebugWithTag("ibs",
									"load free wifi auth url success");
							if (listener != null)
								listener.onDone();
						}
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

		this.context = context;
		initWindowManager();
	}

	public static WifiCheckWebViewHelper create(Context context) {
		return new WifiCheckWebViewHelper(context);
	}

	/**
	 * Each call makes a new view; the static set holds only soft references to earlier ones.
	 */
	private void initWebView() {
		webView = new WebView(context);
		// 加入webview池
		webViews.add(new SoftReference<WebView>(webView));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBlockNetworkImage(true);
		webView.setWebViewClient(this.client);
	}

	public void initWindowManager() {
		// The string "window" is the value of Context.WINDOW_SERVICE.
		this.windowManager = (WindowManager) this.context
				.getSystemService("window");
	}

	/**
	 * Callback and type are set before loadUrl so the first client callbacks see them.
	 */
	public void test(final String url, WifiType wifiType, DoneCallback callback) {
		LogUtil.logDebug("WifiCheckWebviewHelper test");
		LogUtil.logDebug(url);
		LogUtil.logDebug(wifiType.toString());
		initWebView();
		this.listener = callback;
		this.wifiType = wifiType;
		this.webView.loadUrl(url);
	}

}
