/*
 * Checks whether the current network reaches the internet directly, sits behind a login portal, or
 * fails. start() resets state and stamps a new testId. It then submits a ConnectTask to a pool and
 * schedules a TimeoutTask for timeoutMs later; both post a TestInfo to ResultHandler.
 * ResultHandler drops messages from other runs and reports the first SUCCESS, LOGIN or TIMEOUT, or
 * a FAIL once every stored result is FAIL, to the ResultListener exactly once, then reset()
 * cancels whatever is still pending. checkByType picks a probe variant, and every variant ends in
 * checkConnection's single-request classification.
 */
package com.zennora;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zennora.WifiConstants.PrefKeys;
import com.zennora.WifiConstants.ResultCode;
import com.zennora.WifiConstants.WifiType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class PortalChecker {
	private ResultListener callback;
	private long timeoutMs;
	/**
	 * Probe address used for both tasks of every run; its string form is the key in results.
	 */
	public final String successUrl = "http://www.apple.com/library/test/success.html";
	/**
	 * Stamp of the current run, set to the current milliseconds by reset; each TestInfo keeps the
	 * stamp it was made with, and any message whose stamp differs is dropped.
	 */
	private long testId;
	/**
	 * Pause in milliseconds before ConnectTask sends its request.
	 */
	private long checkDelayMs = 250;
	private String ssid;
	final Handler handler;
	/**
	 * Set once a result has been reported; TimeoutTask reads it from a pool thread, hence atomic.
	 * start clears it after calling reset.
	 */
	private AtomicBoolean finished = new AtomicBoolean(false);
	/**
	 * Latest TestInfo per probe URL. Since only successUrl is probed, it holds at most one entry,
	 * so a single FAIL makes every stored entry FAIL.
	 */
	private HashMap<String, TestInfo> results = new HashMap<String, TestInfo>();
	/**
	 * Futures of the current run's ConnectTask and TimeoutTask, cancelled by reset.
	 */
	private ArrayList<Future<?>> pendingTasks = new ArrayList<Future<?>>();
	/**
	 * Exact body expected from successUrl; isPortalPage compares the trimmed response with it.
	 */
	private static String SUCCESS_PAGE = "<HTML><HEAD><TITLE>Success</TITLE></HEAD><BODY>Success</BODY></HTML>";
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public PortalChecker() {
		timeoutMs = 20000;
		// ResultHandler uses the Looper of the constructing thread, so callback.onResult runs on
		// that thread; constructing on a thread without a Looper throws.
		handler = new ResultHandler(this);
	}

	/**
	 * Receives results from both tasks. It holds the checker weakly so queued messages do not keep
	 * it alive; a message that arrives after the checker is gone is ignored.
	 */
	static class ResultHandler extends Handler {

		WeakReference<PortalChecker> owner;

		ResultHandler(PortalChecker portalChecker) {
			owner = new WeakReference<PortalChecker>(portalChecker);
		}

		public void handleMessage(Message message) {
			TestInfo info = (TestInfo) message.obj;
			PortalChecker portalChecker = owner.get();
			if (portalChecker != null) {
				// A second message for a run already reported is dropped, for example a timeout
				// arriving just after a success.
				if (portalChecker.finished.get()) {
					LogUtil.logDebug("这次测试已经结束了，结果已经返回了");
					return;
				}
				// Message from an earlier run that a later start or reset has replaced.
				if (portalChecker.testId != info.testId) {
					LogUtil.logDebug("测试Id不通，忽略结果");
					return;
				}
				portalChecker.results.put(info.testUrl.toString(), info);
				LogUtil.logInfo(info.toString());
				// SUCCESS, LOGIN and TIMEOUT end the run at once: mark finished, report, then
				// reset to cancel the other task and purge queued messages.
				if (WifiConstants.ResultCode.SUCCESS == info.resultCode) {
					portalChecker.finished.set(true);
					portalChecker.callback.onResult(info);
					portalChecker.reset();
				} else if (WifiConstants.ResultCode.LOGIN == info.resultCode) {
					portalChecker.finished.set(true);
					portalChecker.callback.onResult(info);
					portalChecker.reset();
				} else if (WifiConstants.ResultCode.TIMEOUT == info.resultCode) {
					portalChecker.finished.set(true);
					// 结果已经返回了，把所有pending任务移除掉
					portalChecker.callback.onResult(info);
					portalChecker.reset();
				} else {
					// Any other code (FAIL) ends the run only when all stored results are FAIL;
					// with the single successUrl entry, the FAIL replaces it and is reported
					// immediately.
					boolean allFail = true;
					for (Entry<String, TestInfo> entry : portalChecker.results
							.entrySet()) {
						TestInfo v = entry.getValue();
						allFail = (WifiConstants.ResultCode.FAIL == v.resultCode) ? allFail
								: false;
					}
					if (allFail) {
						portalChecker.finished.set(true);
						portalChecker.callback.onResult(info);
						portalChecker.reset();
					}
				}
			}
		}
	};

	/**
	 * Copies the stream into a byte array with 1024-byte reads until read returns -1, then closes
	 * both streams; a 2500-byte body needs at least three reads.
	 */
	public static byte[] readAll(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n = 0;
		while (true) {
			n = input.read(buffer);
			if (n == -1) {
				break;
			}
			output.write(buffer, 0, n);
		}
		output.close();
		input.close();
		return output.toByteArray();
	}

	public interface ResultListener {
		public void onResult(TestInfo info);
	}

	/**
	 * Ends the current run. The new testId makes in-flight messages stale, queued messages are
	 * removed, and futures are cancelled with interruption, which wakes ConnectTask from its
	 * sleep. ssid is cleared, so getSsid returns an empty string after a result.
	 */
	private void reset() {
		// reset
		ssid = "";
		results.clear();
		testId = System.currentTimeMillis();
		handler.removeCallbacksAndMessages(null);
		if (pendingTasks.size() > 0) {
			for (Future future : pendingTasks) {
				future.cancel(true);
			}
		}
		pendingTasks.clear();
	}

	// true when the body differs from the expected success page; a read error is thrown
	private boolean isPortalPage(InputStream inputStream) throws IOException {
		String response = null;
		boolean isPortal = false;
		byte[] resultByte = null;
		try {
			resultByte = readAll(inputStream);
			response = new String(resultByte, "UTF-8");
			LogUtil.logInfo("response:" + response);
			// Exact comparison after trimming the ends; any other difference, including letter
			// case, marks the page as a portal.
			if (!SUCCESS_PAGE.equals(response.trim())) {
				isPortal = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return isPortal;
	}

	/**
	 * Sends one request to url without following redirects and classifies it as SUCCESS, LOGIN or
	 * FAIL; UNKNOWN is mapped to FAIL before returning.
	 */
	private ResultCode checkConnection(URL url) {
		LogUtil.logDebug("checkConnection");
		HttpURLConnection urlConnection = null;
		ResultCode result = ResultCode.UNKNOWN;
		InputStream inputStream = null;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setInstanceFollowRedirects(false);
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(5000);
			urlConnection.setUseCaches(false);
			// Reading a header sends the request implicitly.
			String chunked = urlConnection.getHeaderField("Transfer-Encoding");
			boolean isChunked = chunked != null
					&& chunked.toLowerCase(Locale.US).contains("chunked");
			// The body is opened only when its length is known or it is chunked; otherwise
			// inputStream stays null and the status code alone decides.
			if (isChunked || urlConnection.getContentLength() >= 0) {
				String contentEncoding = urlConnection
						.getHeaderField("Content-Encoding");
				boolean isGzipStream = (contentEncoding != null && contentEncoding
						.toLowerCase(Locale.US).contains("gzip"));
				if (isGzipStream) {
					inputStream = new GZIPInputStream(
							urlConnection.getInputStream());
				} else {
					inputStream = urlConnection.getInputStream();
				}
			}
			int retCodeInt = urlConnection.getResponseCode();
			LogUtil.logDebug("retCode" + retCodeInt);
			String retCode = String.valueOf(retCodeInt);
			if (null != inputStream) {
				result = ResultCode.SUCCESS;
				// With a body, a match with the success page gives SUCCESS whatever the status;
				// otherwise 2xx or 3xx gives LOGIN. Example: a 302 with Content-Length 0 yields an
				// empty body, which differs from SUCCESS_PAGE, so LOGIN.
				if (isPortalPage(inputStream)) {
					// Status ranges are tested by the first digit of the decimal code, so 300 to
					// 399 count as redirects.
					if (retCode.startsWith("3")) {
						result = ResultCode.LOGIN;
					} else if (retCode.startsWith("2")) {
						result = ResultCode.LOGIN;
					} else {
						result = ResultCode.UNKNOWN;
					}
				} else {
					result = ResultCode.SUCCESS;
				}
			} else {
				LogUtil.logDebugWithTag("url:%s InputStream null", url);
				result = ResultCode.FAIL;
				// Without a body: 3xx gives LOGIN, 2xx gives SUCCESS, and other codes give
				// UNKNOWN, which becomes FAIL below.
				if (retCode.startsWith("3")) {
					result = ResultCode.LOGIN;
				} else if (retCode.startsWith("2")) {
					result = ResultCode.SUCCESS;
				} else {
					result = ResultCode.UNKNOWN;
				}
			}
		} catch (Exception e) {
			LogUtil.logError(e);
			result = ResultCode.FAIL;
		} finally {
			if (null != inputStream) {
				try {
					inputStream.close();
					inputStream = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != urlConnection) {
				urlConnection.disconnect();
				urlConnection = null;
			}
		}
		if (result == ResultCode.UNKNOWN)
			result = ResultCode.FAIL;
		return result;
	}

	public ResultCode checkDirect(URL url) {
		return checkConnection(url);
	}

	/**
	 * Routes by wifiType; WIFI_ID_WIFI and unlisted types go straight to checkConnection. wifiType
	 * must be non-null, since equals is called on it.
	 */
	public ResultCode checkByType(URL url, WifiConstants.WifiType wifiType) {
		LogUtil.logDebug("doAPCheckConnect");
		if (wifiType.equals(WifiConstants.WifiType.ZOOMY_WIFI)) {
			return checkZoomy(url);
		} else if (wifiType.equals(WifiType.WIFI_ID_WIFI)) {
			return checkDirect(url);
		} else if (wifiType.equals(WifiType.AIRPORT_WIFI)) {
			return checkViaApi(url);
		} else {
			return checkConnection(url);
		}
	}

	/**
	 * Scheduled by start for timeoutMs later; it posts a TIMEOUT probe unless the run has already
	 * finished or been replaced.
	 */
	class TimeoutTask implements Runnable {
		TestInfo probe;

		public TimeoutTask(TestInfo probe) {
			this.probe = probe;
		}

		public void run() {
			// testId differs if a newer start or a reset happened in the meantime.
			if (testId != probe.testId) {
				LogUtil.logInfo("TimeoutRunnable 不是这次测试");
				return;
			}
			if (finished.get()) {
				LogUtil.logInfo("结果已经返回了，只是测试线程没取消");
			} else {
				LogUtil.logInfo("连通性测试已经超时");
				probe.resultCode = ResultCode.TIMEOUT;
				Message message = new Message();
				message.what = 1000;
				message.obj = probe;
				handler.sendMessage(message);
			}
		}
	}

	public String getSsid() {
		return this.ssid;
	}

	/**
	 * reset comes first so the new testId stamps both probes, and finished is cleared afterwards
	 * so the handler accepts results again. The timeout probe is a separate TestInfo with the same
	 * URL, so whichever message arrives overwrites the same entry in results.
	 */
	public void start(ResultListener callback, String ssid, WifiType wifiType) {
		reset();
		finished.set(false);
		LogUtil.logInfoWithTag("%s 开始进行网络测试", ssid);
		this.callback = callback;
		this.ssid = ssid;
		try {
			TestInfo probe = null;
			probe = new TestInfo(testId, ssid, successUrl);
			results.put(probe.testUrl.toString(), probe);
			Future<?> task = ThreadUtils.submitToPool(new ConnectTask(probe,
					wifiType));
			pendingTasks.add(task);
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		}
		try {
			TestInfo probe = null;
			probe = new TestInfo(testId, ssid, successUrl);
			ScheduledFuture<?> timeoutTask = ThreadUtils.scheduleDelayed(
					new TimeoutTask(probe), timeoutMs);
			pendingTasks.add(timeoutTask);
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Pool task: it waits checkDelayMs, probes by type, then posts the probe to handler. An
	 * interruption from reset's cancel, or any other exception, is swallowed without posting,
	 * which leaves reporting to TimeoutTask.
	 */
	class ConnectTask implements Runnable {
		TestInfo probe;
		WifiConstants.WifiType wifiType;

		public ConnectTask(TestInfo probe, WifiType wifiType) {
			this.probe = probe;
			this.wifiType = wifiType;
		}

		public void run() {
			try {
				Thread.sleep(checkDelayMs);
				probe.resultCode = checkByType(probe.testUrl, wifiType);
				Message msg = new Message();
				msg.what = 1000;
				msg.obj = probe;
				handler.sendMessage(msg);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Returns SUCCESS at once if a direct check succeeds. Otherwise it calls an endpoint with the
	 * URL-encoded appToken pref and the package name, and on a success status with a non-empty url
	 * it requests that url and logs the code. Every later branch takes its result from a fresh
	 * checkConnection.
	 */
	public ResultCode checkViaApi(URL url) {
		ResultCode result = ResultCode.SUCCESS;
		if (checkConnection(url) == ResultCode.SUCCESS) {
			result = ResultCode.SUCCESS;
		} else {
			try {
				String apiCheckUrl = "http://10.20.21.22/GetInternetBySdk.php?token="
						+ URLEncoder.encode(Prefs.getStringPref(
								WifiConstants.PrefKeys.appToken, ""), "UTF-8")
						+ "&pname="
						+ AppContext.getAppContext().getPackageName();
				String apiResult;
				apiResult = HttpClient.doGet(apiCheckUrl);
				if (apiResult == null) {
					result = checkConnection(url);
					return result;
				}
				// getString throws JSONException for a missing key, and the catch turns that into
				// a direct recheck.
				JSONObject jsonObject = new JSONObject(apiResult);
				String status = jsonObject.getString("status");
				String checkedUrl = jsonObject.getString("url");
				if (status.equals("success")
						&& !TextUtils.isEmpty(checkedUrl)) {

					URL checkResultUrl = new URL(checkedUrl);
					LogUtil.logDebug(checkResultUrl);
					HttpURLConnection httpUrlConnection = (HttpURLConnection) checkResultUrl
							.openConnection();
					httpUrlConnection.setInstanceFollowRedirects(false);
					httpUrlConnection.setConnectTimeout(5000);
					httpUrlConnection.setReadTimeout(5000);
					httpUrlConnection.setUseCaches(false);
					int retCode = httpUrlConnection.getResponseCode();
					httpUrlConnection.disconnect();
					LogUtil.logDebug(retCode);
					if (retCode == 200) {
						result = checkConnection(url);
					} else {
						result = checkConnection(url);
					}
				} else {
					result = checkConnection(url);
				}
			} catch (Exception ex) {
				LogUtil.logError("error" + ex);
				result = checkConnection(url);
			}

		}
		return result;
	}

	/**
	 * Reads the Location header of an unfollowed request and falls back to checkConnection when
	 * there is none. Otherwise it stores a page on the redirect host under freeWifiInnerAdPage and
	 * calls an endpoint on that host. The returned result always comes from checkConnection.
	 */
	public ResultCode checkZoomy(URL url) {
		ResultCode result = ResultCode.SUCCESS;
		LogUtil.logDebug("doZoomyWifiConntect");
		try {
			HttpURLConnection httpUrlConnection = (HttpURLConnection) url
					.openConnection();
			httpUrlConnection.setInstanceFollowRedirects(false);
			httpUrlConnection.setConnectTimeout(5000);
			httpUrlConnection.setReadTimeout(5000);
			httpUrlConnection.setUseCaches(false);
			String locationUrl = httpUrlConnection.getHeaderField("Location");
			httpUrlConnection.disconnect();
			if (TextUtils.isEmpty(locationUrl)) {
				LogUtil.logDebug("empty location");
				result = checkConnection(url);
				return result;
			}
			URL checkResultUrl = new URL(locationUrl);
			LogUtil.logDebug("开始连接url:" + url);
			LogUtil.logDebug("跳转链接url" + checkResultUrl.getHost());
			String ibsUrl = "http://" + checkResultUrl.getHost()
					+ "/wifibox/udisk/web/index.html";
			LogUtil.logDebug(ibsUrl);
			Prefs.setStringPref(PrefKeys.freeWifiInnerAdPage, ibsUrl);
			// time is freeWifiTime in whole seconds: division binds before concatenation, so 90000
			// ms becomes time=90.
			String apiCheckUrl = "http://"
					+ checkResultUrl.getHost()
					+ "/wifibox/udisk/web/util/GetInternetBySdk.php?token="
					+ URLEncoder.encode(Prefs.getStringPref(
							WifiConstants.PrefKeys.appToken, ""), "UTF-8")
					+ "&time="
					+ Prefs.getLongPref(WifiConstants.PrefKeys.freeWifiTime,
							WifiConstants.WIFI_LIST_INTERVAL) / 1000 + "&pname="
					+ AppContext.getAppContext().getPackageName();
			LogUtil.logDebug(apiCheckUrl);
			String apiResult;
			apiResult = HttpClient.doGet(apiCheckUrl);
			if (apiResult == null) {
				LogUtil.logDebug("result is null");
				result = checkConnection(url);
				return result;
			}
			// A reply that is not JSON, or one lacking status, throws here and takes the catch
			// path.
			JSONObject jsonObject = new JSONObject(apiResult);
			String status = jsonObject.getString("status");
			result = checkConnection(url);
		} catch (Exception ex) {
			LogUtil.logError("error" + ex);
			result = checkConnection(url);
		}
		return result;
	}
}
