/*
 * Hosts the app's main screen: a ViewPager of three fragment pages with a bottom bar of three
 * tabs. onCreate builds the views and attaches the pager adapter, then picks the starting page
 * from the launch intent's "device" and "home" extras; onNewIntent repeats that choice for later
 * intents. Tab clicks, page swipes and a broadcast all move the pager, and onPageSelected restyles
 * the tabs and forwards the index to registered PageSelectListeners. The broadcast receiver lives
 * from onStart to onStop, and the back key opens an exit dialog instead of leaving.
 */
package com.obnelio.wifi.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.ActivityStackManager;
import com.zennora.ActivityTracker;
import com.zennora.BaseActivity;
import com.zennora.ConnectAccessPoint;
import com.zennora.ConnectStateListener;
import com.zennora.FragmentClassPagerAdapter;
import com.zennora.LogUtil;
import com.zennora.Prefs;
import com.zennora.SimpleConfirmDialog;
import com.zennora.WifiHomeFragment;
import com.zennora.WifiListFragment;
import com.zennora.WifiStatusFragment;
import com.obnelio.wifi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen of the app: a ViewPager with three tab pages.
 */
public class VpMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
		ConnectStateListener {
	// The pager adapter.
	private FragmentClassPagerAdapter pagerAdapter;

	private LinearLayout newsTab, homeTab, discoveryTab;
	private ImageView newsIcon, homeIcon, discoveryIcon;
	private TextView newsLabel, homeLabel, discoveryLabel;

	/**
	 * Set true only by onSpeedTest and cleared by each callback that reports a connect result,
	 * error, test result or state change.
	 */
	private boolean connectionPending = false;

	public ViewPager viewPager;

	/**
	 * Static, so the value outlives this activity instance and can be read from other classes; it
	 * holds the last nonzero "device" extra and is never reset to 0 here.
	 */
	public static int selectedDevice = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dp);

		initViews();
		initPagerAdapter();


		if (getIntent()!=null) {

			// Example: device=3 with home=1 stores 3 in selectedDevice and moves to page 2, then
			// the home check moves the pager back to page 1, so "home" wins when both are set.
			int device = getIntent().getIntExtra("device",0);
			if(device != 0){
				selectedDevice = device;
				// The tab bar is restyled directly as well as through onPageSelected, so it
				// matches the page shown at startup.
				viewPager.setCurrentItem(2);
				highlightTab(2);
			} else {
				highlightTab(1);//default select wifi page
				viewPager.setCurrentItem(1);
			}
			int home = getIntent().getIntExtra("home", 0);
            if(home==1)
			{
				viewPager.setCurrentItem(1);
				highlightTab(1);
			}
		} else {
			highlightTab(1);//default select wifi page
			viewPager.setCurrentItem(1);
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.s8);
		// With three pages, a limit of 3 keeps every page's fragment alive instead of recreating
		// it when it scrolls off screen.
		viewPager.setOffscreenPageLimit(3);

		newsIcon = ((ImageView) findViewById(R.id.s_));
		homeIcon = ((ImageView) findViewById(R.id.sc));
		discoveryIcon = ((ImageView) findViewById(R.id.sf));

		newsLabel = (TextView) findViewById(R.id.sa);
		homeLabel = (TextView) findViewById(R.id.sd);
		discoveryLabel = (TextView) findViewById(R.id.sg);

		newsTab = (LinearLayout) findViewById(R.id.s9);
		homeTab = (LinearLayout) findViewById(R.id.sb);
		discoveryTab = (LinearLayout) findViewById(R.id.se);

		newsTab.setOnClickListener(this);
		homeTab.setOnClickListener(this);
		discoveryTab.setOnClickListener(this);
	}

	private void initPagerAdapter() {
		String[] titles = { "News", getString(R.string.i5), getString(R.string.hy)};
		// The order of this array fixes the page indexes used by the tabs, the intent extras and
		// the broadcast: 0 is the status fragment, 1 the list and 2 the home fragment, and titles
		// pair with them index by index.
		Class[] clazzes = new Class[] {WifiStatusFragment.class, WifiListFragment.class, WifiHomeFragment.class };
		pagerAdapter = new FragmentClassPagerAdapter(getSupportFragmentManager(), clazzes);
		pagerAdapter.setTitles(titles);

		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * Every tab is reset to its plain look first, then only the one at index gets the highlighted
	 * icon and color; 3 or any other value leaves all three plain.
	 */
	private void highlightTab(int index) {

		resetTabs();
		switch (index) {

			case 0:
				newsIcon.setImageResource(R.drawable.jy);
				newsLabel.setTextColor(getResources().getColor(R.color.d2));
				break;
			case 1:
				homeIcon.setImageResource(R.drawable.ob);
				homeLabel.setTextColor(getResources().getColor(R.color.d2));
				break;
			case 2:
				discoveryIcon.setImageResource(R.drawable.nv);
				discoveryLabel.setTextColor(getResources().getColor(R.color.d2));
				break;
			case 3:
				break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public interface PageSelectListener {
		void onPageSelected(int position);
	};

	/**
	 * Listeners are kept for the activity's whole life with no way to remove one; null is ignored,
	 * and a listener added twice is called twice.
	 */
	private List<PageSelectListener> pageListeners = new ArrayList<PageSelectListener>();

	public void addPageListener(PageSelectListener listener) {
		if (listener != null) {
			pageListeners.add(listener);
		}
	}

	@Override
	public void onPageSelected(int index) {
		highlightTab(index);
		for (PageSelectListener l : pageListeners) {
			l.onPageSelected(index);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onConnecting(ConnectAccessPoint ap) {
	}

	@Override
	public void onConnected(ConnectAccessPoint ap) {
		connectionPending = false;
	}

	@Override
	public void onConnectError(ConnectAccessPoint ap, int errorCode) {
		connectionPending = false;
	}

	@Override
	public void onDisconnected(ConnectAccessPoint ap) {
	}

	@Override
	public void onSpeedTest(ConnectAccessPoint ap, String status,
							long elapse)
	{
		connectionPending = true;
	}

	@Override
	public void onTestResult(ConnectAccessPoint ap, String status,
							 long time) {
		connectionPending = false;
	}

	@Override
	public void onStateChanged(ConnectAccessPoint ap) {
		connectionPending = false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.s9:
				viewPager.setCurrentItem(0);
				break;
			case R.id.sb:
				viewPager.setCurrentItem(1);
				break;
			case R.id.se:
				viewPager.setCurrentItem(2);
				break;
		}
	}

	private void resetTabs() {
		newsIcon.setImageResource(R.drawable.jz);
		homeIcon.setImageResource(R.drawable.oc);
		discoveryIcon.setImageResource(R.drawable.nw);

		newsLabel.setTextColor(getResources().getColor(R.color.d3));
		homeLabel.setTextColor(getResources().getColor(R.color.d3));
		discoveryLabel.setTextColor(getResources().getColor(R.color.d3));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// super.onKeyDown is skipped for the back key, so the default back handling doesn't run
		// from here and only the dialog's buttons can leave the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtil.logDebug("back");
			showExitDialog();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

	/**
	 * Cancel just dismisses the dialog; confirm logs an exit event and asks ActivityStackManager
	 * to restart the app before dismissing. The window size comes from two dimension resources,
	 * truncated to whole pixels, and is set before show.
	 */
	private void showExitDialog() {
		final SimpleConfirmDialog dialog = new SimpleConfirmDialog(this);
		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityTracker.trackEvent(getApplicationContext(), "CLICK_EXIT_BUTTON");
				ActivityStackManager.getInstance().restartApp(getApplicationContext());
				dialog.dismiss();
			}
		});

		dialog.getWindow().setLayout(
				(int) getResources().getDimension(R.dimen.i8),
				(int) getResources().getDimension(R.dimen.h7));
		dialog.show();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// Unlike onCreate there is no fallback to page 1: an intent with neither extra leaves the
		// current page. getIntent still returns the launching intent because setIntent isn't
		// called, so onStart keeps reading the original extras.
		if (intent!=null) {
			int device = intent.getIntExtra("device",0);
			LogUtil.logDebugWithTag("wwq", "device: " + device);
			if(device != 0){
				selectedDevice = device;
				viewPager.setCurrentItem(2);
				highlightTab(2);
			}
			int home = intent.getIntExtra("home", 0);
			if(home==1)
			{
				viewPager.setCurrentItem(1);
				highlightTab(1);
			}
		}
	}

	private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent)
		{

			// Only the "goto.discovery.page" action moves the pager, to page 2, which then
			// restyles the tabs through onPageSelected.
			if ("goto.discovery.page".equals(intent.getAction()))
			{
				LogUtil.logDebugWithTag("csc", "onReceive");
				if(viewPager != null)
					viewPager.setCurrentItem(2);
			}
		}
	};


	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.logDebugWithTag("wwq", "onPause activity");
	}

	@Override
	protected void onResume() {

		LogUtil.logDebug("onResume");
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();


		Intent intent = getIntent();
		// A value of 1 in "natificationTag" cancels the notification with id 100 and sets the
		// stored "natificationTimes" counter back to 0.
		int flag = intent.getIntExtra("natificationTag", 0);
		LogUtil.logDebugWithTag("Flags", "Flag:" + flag);
		if(flag==1)
		{
			NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(100);
			Prefs.setLongPref("natificationTimes",0L);
		}

		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("goto.discovery.page");
		// From API 26 the receiver is registered as not exported, so other apps can't deliver this
		// action to it.
		if (Build.VERSION.SDK_INT >= 26) {
			registerReceiver(discoveryReceiver, iFilter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(discoveryReceiver,iFilter);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the registration in onStart, so the receiver listens only while the activity
		// is started and is never registered twice.
		unregisterReceiver(discoveryReceiver);
	}

}
