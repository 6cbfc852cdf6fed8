/*
 * Runs an app-lock screen. On creation it builds a password gate from the stored verify mode:
 * none, PIN or pattern. Only after a successful check, or after a new password is set, does it
 * reveal the list of locked and unlocked apps. Installed apps are loaded on a thread-pool
 * AsyncTask that fills the shared lists appInfoList, lockedList and unlockedList; the list
 * adapters, search listeners and chooser click handler are created only once that task posts its
 * result. Each lock or unlock tap moves a model between the in-memory lists, refreshes the count
 * header and hands a LockTask to ThreadUtils.runSerially to persist the change through
 * AppDataManager. onResume checks usage access on Android 5.0 and newer, then shows the first-run
 * picker, the normal list, or a dialog that leads to the system usage access settings.
 */
package com.obnelio.wifi.activity;

import android.annotation.SuppressLint;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennora.ActionDialog;
import com.zennora.AppChooserAdapter;
import com.zennora.AppContext;
import com.zennora.AppDataManager;
import com.zennora.AppListAdapter;
import com.zennora.AppLockSettings;
import com.zennora.BaseActivity;
import com.zennora.LockManager;
import com.zennora.LogUtil;
import com.zennora.Prefs;
import com.zennora.ScreenUtils;
import com.zennora.ThreadUtils;
import com.obnelio.wifi.R;
import com.obnelio.wifi.bean.AppModel;
import com.obnelio.wifi.view.LockView;
import com.obnelio.wifi.view.PwdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Locker main activity.
 * 
 * Shows lock screen and a list of apps to select.
 */
public class AppLockActivity extends BaseActivity implements OnClickListener {
	/**
	 * Lock screen content container.
	 */
	private RelativeLayout contentContainer;

	/**
	 * Main screen of this activity.
	 */
	private RelativeLayout mainLayout;
	/**
	 * Interface to verify lock screen.
	 */
	private RelativeLayout verifyContainer;

	/**
	 * Shows the combined chooser list built by AppChooserAdapter. The click handler in
	 * initLockedList assumes this layout: row 0 is a header, then the locked apps, then a second
	 * header when any app is locked, then the unlocked apps.
	 */
	private ListView lockedListView;

	/**
	 * First-run picker over appInfoList. Taps here only toggle selection in memory; nothing is
	 * stored until grantAccessButton is pressed.
	 */
	private ListView appListView;

	/**
	 * 无锁引导界面
	 */
	private RelativeLayout guideLayout;
	/**
	 * Together with countText, these form the header above the chooser list; updateLockStatus and
	 * several click handlers rewrite them from lockedList.size().
	 */
	private ImageView emptyIcon;
	private TextView hintText;

	/**
	 * Its click calls finish(), which also resets the verify mode when no password is stored.
	 */
	private RelativeLayout backLayout;

	private TextView countText;

	/**
	 * Button that opens the search panel.
	 */
	private ImageView searchButton;
	/**
	 * Interface to show configuration screen.
	 */
	private ImageView settingsButton;

	/**
	 * Root layout of pattern screen.
	 */
	private LockView lockView;

	/**
	 * pwdLayout is shown together with the search panel while listLayout is hidden; the cancel
	 * button reverses both.
	 */
	private RelativeLayout pwdLayout;
	private RelativeLayout listLayout;

	/**
	 * Shared instance that supplies the PIN view embedded in verifyContainer and reports its
	 * results to PwdViewListener.
	 */
	private LockManager lockManager;
	/**
	 * Title on verified for lock screen.
	 */
	private TextView statusText;
	/**
	 * Its click, routed through onClick, only brings up the soft keyboard on the search field.
	 */
	private ImageView toggleButton;
	
	/**
	 * Search keyword input.
	 */
	private EditText searchEdit;
	
	/**
	 * 搜索面板
	 */
	private RelativeLayout searchPanel;
	/**
	 * Shown in place of searchListView when a non-empty query matches no app.
	 */
	private TextView emptyText;
	private ListView searchListView;

	/**
	 * Each adapter is given a list kept in this class: searchAdapter gets searchResults,
	 * listAdapter gets unlockedList and lockedList, and appAdapter gets appInfoList. The code
	 * changes those lists in place and then calls notifyDataSetChanged on the matching adapter.
	 */
	private AppListAdapter searchAdapter;
	private AppChooserAdapter listAdapter;
	private AppListAdapter appAdapter;
	/**
	 * Icon to show the list of locked app.
	 */
	private ImageView cancelButton;

	/**
	 * Its click clears both the results and the query, then hides the keyboard.
	 */
	private ImageView clearSearchButton;

	/**
	 * Belongs to the inflated password view; its click switches between PIN and pattern entry
	 * through toggleLockMode.
	 */
	private ImageView lockIcon;
	/**
	 * 搜索列表的数据
	 */
	private ArrayList<AppModel> searchResults;

	/**
	 * 已选的列表
	 */
	private List<AppModel> lockedList;

	/**
	 * 锁定的app列表
	 */
	private ArrayList<AppModel> lockedAppList;

	/**
	 * 获取所有的应用列表.
	 */
	private ArrayList<AppModel> appInfoList = new ArrayList<AppModel>();
	
	/**
	 * 被选中的app....
	 */
	private ArrayList<AppModel> selectedApps = new ArrayList<AppModel>();
	/**
	 * 未被选中的app....
	 */
	private ArrayList<AppModel> unselectedApps = new ArrayList<AppModel>();

	/**
	 * Apps that are not locked, in the order the chooser shows them. Each move in this class
	 * removes a model from one of unlockedList and lockedList as it adds it to the other.
	 */
	private List<AppModel> unlockedList;

	/**
	 * Confirms the first-run picker. It rebuilds the chooser lists from selectedApps and
	 * unselectedApps and stores every selected app.
	 */
	private ImageView grantAccessButton;

	/**
	 * afterTextChanged and the clear button both notify searchAdapter, so it must exist first;
	 * onCreate calls this right after searchResults is created and setupLockScreen has run.
	 */
	private void initSearchList() {
		searchAdapter = new AppListAdapter(AppLockActivity.this);
		searchAdapter.setApps(searchResults);

		searchListView.setAdapter(searchAdapter);
	}

	/**
	 * 初始化数据列表...构造显示数据集合....
	 */
	private void initLists() {
		// Creates fresh empty lists before the background load. LoadAppsTask fills these same
		// objects, and the adapters built in its onPostExecute are given them.
		unlockedList = new ArrayList<AppModel>();
		lockedList = new ArrayList<AppModel>();
		loadApps();
	}

	/**
	 * Persists one lock change away from the tap handler: true adds the model through
	 * AppDataManager, and false removes it by package name. A null model does nothing.
	 */
	static class LockTask implements Runnable {
		public AppModel model;
		public boolean locked;

		public LockTask(AppModel model, boolean locked) {
			this.model = model;
			this.locked = locked;
		}

		@Override
		public void run() {
			if (model != null) {
				if (locked)
					AppDataManager
							.getInstance(AppContext.getAppContext())
							.addApp(model);
				else
					AppDataManager
							.getInstance(AppContext.getAppContext())
							.removeApp(model.getPackageName());
			}
		}
	}

	/**
	 * Asks the package manager whether any activity resolves the usage access settings intent. Any
	 * exception is swallowed and the result stays false.
	 */
	@SuppressLint("NewApi")
	private boolean isUsageAccessSettingsAvailable() {
		boolean available = false;

		try {
			List<ResolveInfo> list = getApplicationContext().getPackageManager().queryIntentActivities(
					new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),
					PackageManager.MATCH_DEFAULT_ONLY);

			available = list.size() > 0;
		}
		catch (Exception e) {
		}

		return available;
	}

	/**
	 * Check whether usage stats data exists or not
	 *
	 * Only works on Android 5.0 or newer
	 */
	@SuppressLint("NewApi")
	private boolean hasUsageStatsData() {
		boolean hasData = false;

		try {
			long currentTime = System.currentTimeMillis();

			UsageStatsManager usageStatsManager = (UsageStatsManager) getApplicationContext()
					.getSystemService(Context.USAGE_STATS_SERVICE);

			// Queries every stored interval from time 0 to now. A non-empty list is taken as proof
			// of access, because the system returns an empty list to an app that lacks usage
			// access.
			List<UsageStats> appList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
					0, currentTime);

			if (appList != null && !appList.isEmpty()) {
				hasData = true;
			}

		}
		catch (Exception e) {
		}

		return hasData;
	}

	/**
	 * Confirm opens the usage access settings and dismisses the dialog. Close and cancel both
	 * dismiss it and finish the activity, so declining ends the screen.
	 */
	private void showAccessDialog() {
		final ActionDialog dialog = new ActionDialog(AppLockActivity.this);
		dialog.setConfirmListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				openUsageAccessSettings();
				dialog.dismiss();
			}
		});
		dialog.setCloseListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.setCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		Window window = dialog.getWindow();
		window.setLayout((int) getResources().getDimension(R.dimen.hy),
				(int) getResources().getDimension(R.dimen.fs));
		dialog.show();
	}

	/**
	 * 更新列表显示的数据量
	 */
	private void updateLockStatus() {
		// With no locked apps, this shows the empty icon and the empty-state strings; otherwise
		// the count is the size followed by a space and a suffix string, for example "3 " plus
		// R.string.cd for three apps. When the applocktag pref is false, the count is hidden and
		// the hint is replaced whatever the list size.
		if (lockedList.size() == 0) {
			emptyIcon.setVisibility(View.VISIBLE);
			countText.setText(getResources().getString(R.string.fu));
			hintText.setText(getResources().getString(R.string.hs));
		}
		else {
			emptyIcon.setVisibility(View.GONE);
			hintText.setText(getResources().getString(R.string.cc));
			countText.setText(lockedList.size() + " " + getResources().getString(R.string.cd));
		}
		if (!Prefs.getBooleanPref("applocktag", true)) {
			countText.setVisibility(View.GONE);
			emptyIcon.setVisibility(View.VISIBLE);
			hintText.setText(getResources().getString(R.string.ci));
		}
	}

	/**
	 * 获取权限后的被选中状态需要更新
	 */
	private void initAppListView() {

		// Taps only flip isSelected and move the model between selectedApps and unselectedApps.
		// They change the row icon directly rather than notifying the adapter, and nothing is
		// persisted until grantAccessButton is pressed.
		appAdapter = new AppListAdapter(AppLockActivity.this);
		appAdapter.setApps(appInfoList);
		appListView.setAdapter(appAdapter);
		appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				ImageView imageView = (ImageView) view.findViewById(R.id.ib);
				// Position i indexes appInfoList directly, because appAdapter is given that same
				// list.
				if(appInfoList.get(i).isSelected()){
					imageView.setImageDrawable(AppContext.getAppContext().getResources().getDrawable(R.drawable.nq));
					appInfoList.get(i).setIsSelected(false);
					selectedApps.remove(appInfoList.get(i));
					unselectedApps.add(appInfoList.get(i));
				}else{
					appInfoList.get(i).setIsSelected(true);
					imageView.setImageDrawable(AppContext.getAppContext().getResources().getDrawable(R.drawable.jj));
					selectedApps.add(appInfoList.get(i));
					unselectedApps.remove(appInfoList.get(i));
				}

			}
		});


	}
	
	/**
	 * Handles taps in the search results. It flips the model's selection, moves it between the
	 * chooser lists, hides the keyboard and queues the matching LockTask at once.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			AppModel model = searchResults.get(i);

			boolean isLocked = model.isSelected();

			model.setIsSelected(!isLocked);
			hideKeyboard();

			LogUtil.logDebugWithTag("iTemListener", "iTemListener");
			// isLocked holds the state before the flip, so true means this tap unlocks the app.
			if (isLocked) {
				unlockedList.add(model);
				lockedList.remove(model);
				ThreadUtils.runSerially(new LockTask(model, false));
			}
			else {
				unlockedList.remove(model);
				lockedList.add(model);
				ThreadUtils.runSerially(new LockTask(model, true));
			}
			searchAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * 初始化列表控件...
	 */

	private void initLockedList() {
		LogUtil.logDebugWithTag("applockactivity", "initAppList");
		// The search watcher and the result click handler are attached here and not in
		// bindListeners, so typing filters nothing until the app load has finished.
		searchEdit.addTextChangedListener(searchWatcher);
		searchListView.setOnItemClickListener(itemClickListener);

		listAdapter = new AppChooserAdapter(this);
		listAdapter.setData(unlockedList, lockedList);
		lockedListView.setAdapter(listAdapter);
		lockedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// 判断被点击的项，在哪个类别内... 如果只有锁定列的话...就不用判断了...
				LogUtil.logDebug("position:" + i);
				// The pref is read on each tap, so a change made in the settings screen takes
				// effect without rebuilding the list.
				boolean applocktag = Prefs.getBooleanPref("applocktag", true);

				// 先从未选中的列表中剔除，在添加到已选中列表中...
				if (lockedList.size() == 0 && i > 0) {

					// With no locked apps there is only one header, so row i maps to
					// unlockedList[i - 1]; row 1 is the first unlocked app. Row 0, the header,
					// matches no branch.
					AppModel model = unlockedList.get(i - 1);
					lockedList.add(model);
					unlockedList.remove(model);
					ThreadUtils.runSerially(new LockTask(model, true));
					if (applocktag) {
						emptyIcon.setVisibility(View.GONE);
						hintText.setText(getResources().getString(R.string.cc));
						countText.setText(lockedList.size() + " "
								+ getResources().getString(R.string.cd));
					}
					else {
						hintText.setText(getResources().getString(R.string.ci));
					}
				}
				else if (i > 0 && i < lockedList.size() + 1) {
					// 含有未选中和已选中列表，需要选择被移动项的类型..
					// 已选中列表在头部，未选中列表在底部...先判断已选中列表，再判断未选中列表
					AppModel model = lockedList.get(i - 1);
					// Rows 1 through lockedList.size() are locked apps at index i - 1; with 3
					// locked apps, rows 1 to 3 unlock lockedList[0] to lockedList[2]. Row size + 1
					// is the second header and matches no branch.
					lockedList.remove(model);
					unlockedList.add(model);
					ThreadUtils.runSerially(new LockTask(model, false));
					if (applocktag) {
						if (lockedList.size() == 0) {
							emptyIcon.setVisibility(View.VISIBLE);
							countText
									.setText(getResources().getString(R.string.fu));
							hintText.setText(getResources().getString(
									R.string.hs));
						}
						else {
							emptyIcon.setVisibility(View.GONE);
							hintText.setText(getResources().getString(R.string.cc));
							countText.setText(lockedList.size() + " "
									+ getResources().getString(R.string.cd));
						}
					}
					else {
						hintText.setText(getResources().getString(R.string.ci));
					}

				}
				else if (i > lockedList.size() + 1) {
					// 根据需求，推测被移动项，只能是未选中列表的被选中，未选中列表的头部是固定不动的。
					// position - lockedList.size() -2 是未选中列表的实际位置

					AppModel model = unlockedList.get(i - lockedList.size() - 2);
					lockedList.add(model);
					unlockedList.remove(model);
					ThreadUtils.runSerially(new LockTask(model, true));
					if (applocktag) {
						emptyIcon.setVisibility(View.GONE);
						hintText.setText(getResources().getString(R.string.cc));
						countText.setText(lockedList.size() + " "+ getResources().getString(R.string.cd));
					}
					else {
						hintText.setText(getResources().getString(R.string.ci));
					}

				}
				// appAdapter is created in the same onPostExecute as this handler, so it exists by
				// the time a row can be tapped.
				listAdapter.notifyDataSetChanged();

				appAdapter.notifyDataSetChanged();
			}
		});

	}
	
	/**
	 * Most views route through onClick, while the lock views report to their own listener classes.
	 * This needs setupLockScreen to have run first, because lockIcon and lockView come from the
	 * view it inflates.
	 */
	private void bindListeners() {
		lockIcon.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		toggleButton.setOnClickListener(this);
		lockView.setListener(new LockViewListener());
		clearSearchButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		lockManager.setListener(new PwdViewListener());
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			LogUtil.logDebug("s" + editable);
			LogUtil.logDebug("mappinfo:" + appInfoList.size());
			// For a non-empty query, a filter with no matches hides the list and shows emptyText
			// without touching searchResults, while a match replaces searchResults and notifies
			// the adapter. An empty query just clears the results.
			if (!TextUtils.isEmpty(editable.toString())) {
				ArrayList<AppModel> containList = ScreenUtils.filterApps(editable.toString(), appInfoList);
				LogUtil.logDebug("containList:" + containList.toString());
				if (containList.size() == 0) {
					searchListView.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
				}
				else {
					searchResults.clear();
					searchListView.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.GONE);
					searchResults.addAll(containList);
					searchAdapter.notifyDataSetChanged();
				}
			}
			else {
				searchResults.clear();
				searchAdapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	public void finish() {
		// Because both stored passwords are checked here, a mode chosen without saving a password
		// falls back to 0, and the next launch starts in the no-password state.
		String pinPassword = AppLockSettings.getInstance().getPinPassword();
		String patternPassword = AppLockSettings.getInstance().getPatternPassword();

		// If no password is set by the user, reset the verify mode on exit.
		if (TextUtils.isEmpty(pinPassword) && TextUtils.isEmpty(patternPassword)) {
			AppLockSettings.getInstance().setUsingIndex(0);
		}

		super.finish();
	}

	/**
	 * doInBackground runs loadAppInfos on the thread pool, and onPostExecute builds the adapters
	 * on the main thread. As an inner class, it reads and writes the activity's lists and fields
	 * directly.
	 */
	class LoadAppsTask extends AsyncTask<String, Integer, List<AppModel>> {

		LoadAppsTask() {
			LogUtil.logDebug("LoadAppsAsyTask");
		}

		protected List<AppModel> loadAppInfos(String... params) {
			try {
				// A failure is only printed. appInfoList then keeps its previous value, which is
				// the empty list at first, and the method carries on.
				lockedAppList = AppDataManager.getInstance(AppContext.getAppContext()).loadInstalledApps();
				appInfoList = ScreenUtils.buildAppInfos(AppLockActivity.this, lockedAppList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtil.logDebugWithTag("applockactivity", "mAppInfoList:" + appInfoList.size());

			// An empty stored set means nothing has been locked yet, so every app starts unlocked.
			// If the picker has not been confirmed, apps whose package names appear in the
			// R.array.a resource are preselected and every app is split into selectedApps or
			// unselectedApps.
			if (lockedAppList != null && lockedAppList.size() == 0) {
				unlockedList.clear();
				unlockedList.addAll(appInfoList);
				if (Prefs.getBooleanPref("isaccess", true)) {
					String[] strings = getResources().getStringArray(R.array.a);

					for (AppModel app : appInfoList) {
						for (String str : strings) {
							if (app.getPackageName().equals(str)) {
								app.setIsSelected(true);
							}
						}
					}

					for (AppModel model : appInfoList) {
						if (model.isSelected()) {
							selectedApps.add(model);
						} else {
							unselectedApps.add(model);
						}
					}
				}

				// Selected apps first.
				Collections.sort(appInfoList, new Comparator<AppModel>() {

					// Returns 1 when only the second app is selected, -1 when only the first is,
					// and 0 otherwise. Selected apps therefore sort first, and because
					// Collections.sort is stable, the original order is kept within each group.
					public int compare(AppModel first, AppModel second) {
						int firstSelected = first.isSelected() ? 1 : 0;
						int secondSelected = second.isSelected() ? 1 : 0;
						return secondSelected - firstSelected;
					}

				});

			} else {
				// Each installed app whose package name matches a stored one, ignoring case, goes
				// into lockedList once and is marked selected; all others go to unlockedList.
				// Stored entries with no matching app in appInfoList appear in neither list.
				if (lockedAppList != null && lockedAppList.size() > 0) {
					// Find installed and locked apps.
					for (AppModel app : appInfoList) {
						for (int i = 0; i < lockedAppList.size(); ++i) {
							if (app.getPackageName().equalsIgnoreCase(lockedAppList.get(i).getPackageName())) {
								if (!lockedList.contains(app)) {
									lockedList.add(app);
									app.setIsSelected(true);
								}
							}
						}
					}

					for (AppModel app : appInfoList) {
						if (!app.isSelected() && !unlockedList.contains(app)) {
							unlockedList.add(app);
						}
					}

				}
			}
			return appInfoList;
		}

		/**
		 * The header text is set first, then the chooser adapter and search listeners, then the
		 * picker adapter that the chooser's click handler also notifies. Exceptions are printed,
		 * not rethrown.
		 */
		protected void onLoadFinished(List<AppModel> list) {
			super.onPostExecute(list);
			try {
				updateLockStatus();
				initLockedList();
				initAppListView();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected List<AppModel> doInBackground(String... astring) {
			return loadAppInfos(astring);
		}

		protected void onPostExecute(List<AppModel> list) {
			onLoadFinished(list);
		}

		protected void onPreExecute() {
			LogUtil.logDebug("onPreExecute");
			super.onPreExecute();
		}
	}

	/**
	 * Loads the app lists in the background.
	 */
	void loadApps() {
		// Passes no parameters. executeOnExecutor with THREAD_POOL_EXECUTOR lets this load run
		// alongside other AsyncTasks instead of on the serial default executor.
		new LoadAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.q3:
			toggleLockMode();
			break;
		// Cancel leaves search mode and restores the list layout. It recomputes the header from
		// lockedList, because taps in the search results may have moved apps.
		case R.id.e5:
			pwdLayout.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
			guideLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
			searchPanel.setVisibility(View.GONE);

			if (lockedList.size() == 0) {
				emptyIcon.setVisibility(View.VISIBLE);
				countText.setText(getResources().getString(R.string.fu));
				hintText.setText(getResources().getString(R.string.hs));
			}
			else {
				emptyIcon.setVisibility(View.GONE);
				hintText.setText(getResources().getString(R.string.cc));
				countText.setText(lockedList.size() + " " + getResources().getString(R.string.cd));
			}
			listAdapter.notifyDataSetChanged();
			searchEdit.requestFocus();
			hideKeyboard();
			break;
		case R.id.dx:
			startActivity(new Intent(this, AppLockSettingActivity.class));
			break;
		// Search hides the main and list layouts and shows an empty search panel with the
		// keyboard. setText("") also fires the watcher once it is attached, which clears
		// searchResults.
		case R.id.dy:
			mainLayout.setVisibility(View.GONE);
			guideLayout.setVisibility(View.GONE);
			pwdLayout.setVisibility(View.VISIBLE);
			searchPanel.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
			searchListView.setVisibility(View.GONE);
			listLayout.setVisibility(View.GONE);
			searchEdit.setText("");
			showKeyboard();
			break;
		case R.id.e6:
			showKeyboard();
			break;
		case R.id.e8:
			searchResults.clear();
			searchAdapter.notifyDataSetChanged();
			searchEdit.setText("");
			hideKeyboard();
			break;
		default:
			break;
		}
	}

	/**
	 * Inflates the password view into contentContainer, embeds the PIN view from lockManager, then
	 * shows the part that matches the stored verify mode. The settings and search buttons stay
	 * invisible until showMainLayout or the grant button shows them again.
	 */
	private void setupLockScreen() {
		View passwordView = View.inflate(this, R.layout.cy, null);
		lockIcon = (ImageView) passwordView.findViewById(R.id.q3);
		statusText = (TextView) passwordView.findViewById(R.id.q2);
		verifyContainer = (RelativeLayout) passwordView.findViewById(R.id.q4);
		lockView = (LockView) passwordView.findViewById(R.id.q5);

		// Add pin password view.
		verifyContainer.addView(lockManager.getView());

		contentContainer.addView(passwordView);
		searchPanel.setVisibility(View.GONE);
		pwdLayout.setVisibility(View.GONE);
		listLayout.setVisibility(View.VISIBLE);
		lockView.reset();
		mainLayout.setVisibility(View.GONE);
		lockIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.kf));
		settingsButton.setVisibility(View.INVISIBLE);
		searchButton.setVisibility(View.INVISIBLE);
		// 0: no password, 1: pin password, 2: pattern
		switch (AppLockSettings.getInstance().getUsingIndex()) {
		// No password yet: the PIN view is shown with setEnabled(false), the same state
		// toggleLockMode uses when switching to PIN, and lockIcon stays visible so the user can
		// switch modes.
		case 0:
			verifyContainer.setVisibility(View.VISIBLE);
			lockIcon.setVisibility(View.VISIBLE);
			lockView.setVisibility(View.GONE);
			searchPanel.setVisibility(View.GONE);
			pwdLayout.setVisibility(View.GONE);
			guideLayout.setVisibility(View.GONE);
			showNoPasswordState();
			break;

		// PIN mode: showPwdVerify passes the stored PIN and calls setEnabled(true).
		case 1:
			verifyContainer.setVisibility(View.VISIBLE);
			lockIcon.setVisibility(View.INVISIBLE);
			lockView.setVisibility(View.GONE);
			guideLayout.setVisibility(View.GONE);
			statusText.setText(getResources().getString(R.string.f1));
			searchPanel.setVisibility(View.GONE);
			pwdLayout.setVisibility(View.GONE);
			showPwdVerify();
			break;

		// Pattern mode: showPatternVerify sets LockView's public fields so that it holds the
		// stored pattern with verifyMode true.
		case 2:
			lockView.setVisibility(View.VISIBLE);
			lockIcon.setVisibility(View.INVISIBLE);
			verifyContainer.setVisibility(View.GONE);
			statusText.setText(getResources().getString(R.string.gg));
			searchPanel.setVisibility(View.GONE);
			pwdLayout.setVisibility(View.GONE);
			guideLayout.setVisibility(View.GONE);
			showPatternVerify();
			break;
		default:
			break;
		}
		contentContainer.setVisibility(View.VISIBLE);
	}

	private void showNoPasswordState() {
		lockManager.setEnabled(false);
		// Because 1 is stored here, finish() sets the mode back to 0 if the user leaves without
		// setting a password.
		AppLockSettings.getInstance().setUsingIndex(1);
		lockIcon.setVisibility(View.VISIBLE);
	}

	private void showPwdVerify() {
		String pinPassword = AppLockSettings.getInstance().getPinPassword();
		lockManager.setPassword(pinPassword);
		lockManager.setEnabled(true);
	}

	private void showPatternVerify() {
		lockView.verifyMode = true;
		lockView.password = AppLockSettings.getInstance().getPatternPassword();
	}
	
	/**
	 * Receives pattern results. A matching onVerified stores the pattern and mode 2, then opens
	 * the guide screen when nothing is locked yet or the main list otherwise. A mismatch clears
	 * the view and changes the status text.
	 */
	class LockViewListener implements LockView.LockViewListener {

		private LockViewListener() {
		}

		@Override
		public void onReset() {
		}

		@Override
		public void onInput(String pwd) {
			statusText.setText(getResources().getString(R.string.d4));
		}

		@Override
		public void onVerified(boolean match, String pwd) {
			if (match) {
				AppLockSettings.getInstance().setPatternPassword(pwd);
				AppLockSettings.getInstance().setUsingIndex(2);
				// lockedAppList is the stored set read by LoadAppsTask; null or empty leads to the
				// guide screen instead of the list.
				if (lockedAppList == null || lockedAppList.size() <= 0) {
					guideLayout.setVisibility(View.VISIBLE);
					contentContainer.setVisibility(View.GONE);
					mainLayout.setVisibility(View.GONE);
					searchButton.setVisibility(View.GONE);
					settingsButton.setVisibility(View.GONE);

				}
				else {
					showMainLayout();
				}
			}
			else {
				lockView.clear();
				statusText.setText(getResources().getString(R.string.e5));
				onLockFailed();
			}
		}

		@Override
		public void onCheck(String pwd) {
			// Success goes through showMainLayout, which may finish the activity instead of
			// showing the list.
			if (pwd.equals(AppLockSettings.getInstance().getPatternPassword())) {
				showMainLayout();
			}
			else {
				onLockFailed();
			}
		}

		@Override
		public void onMismatch(String pwd) {
			onLockFailed();
		}
	}

	/**
	 * Show main layout after unlock the password.
	 */
	private void showMainLayout() {
		// Opened by ScreenStateManager for a locked app: once verified, that app stays unlocked
		// until the screen goes off, and the user goes back to it.
		String lockedPackage = getIntent().getStringExtra("locked_package");
		// With a locked_package extra, the stored app_unlocked set is read, the package is added
		// and the set is written back, and the activity closes without revealing the list.
		if (lockedPackage != null) {
			Set<String> unlocked = Prefs.getStringSetPref("app_unlocked");
			unlocked.add(lockedPackage);
			Prefs.setStringSetPref("app_unlocked", unlocked);
			finish();
			return;
		}
		// On a normal launch, this hides the lock content and shows the list with its header
		// buttons.
		contentContainer.setVisibility(View.GONE);
		mainLayout.setVisibility(View.VISIBLE);
		guideLayout.setVisibility(View.GONE);
		searchButton.setVisibility(View.VISIBLE);
		settingsButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Receives PIN results. A correct PIN opens the list and a wrong one resets the entry.
	 * onSetFinished resets and shows the PIN view again with a new status text. onPwdSet stores
	 * the PIN and mode 1, then branches on lockedAppList just as the pattern listener does.
	 */
	class PwdViewListener implements PwdView.PwdViewListener {
		private PwdViewListener() {
		}

		@Override
		public void onReset() {
		}

		@Override
		public void onInput(String pwd) {
			statusText.setText(getResources().getString(R.string.gk));
		}

		@Override
		public void onSetFinished(String pwd, String rePwd) {
			lockManager.reset();
			lockManager.show();
			statusText.setText(getResources().getString(R.string.g3));
		}

		/**
		 * 密码验证...
		 */
		@Override
		public void onVerified(boolean match) {
			if (match) {
				showMainLayout();
			}
			else {
				lockManager.reset();
			}
		}

		@Override
		public void onPwdSet(String pwd) {
			AppLockSettings.getInstance().setPinPassword(pwd);
			AppLockSettings.getInstance().setUsingIndex(1);
			if (lockedAppList == null || lockedAppList.size() <= 0) {
				guideLayout.setVisibility(View.VISIBLE);
				contentContainer.setVisibility(View.GONE);
				mainLayout.setVisibility(View.GONE);
				searchButton.setVisibility(View.GONE);
				settingsButton.setVisibility(View.GONE);
			}
			else {
				showMainLayout();
			}
		}
	}

	private void onLockFailed() {
	}

	private void hideKeyboard() {
		InputMethodManager inputMsgMgr = (InputMethodManager) AppContext.getAppContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Hides by the search field's window token, and is skipped when searchEdit is null.
		if (inputMsgMgr.isActive() && searchEdit != null) {
			inputMsgMgr.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		}
	}

	private void showKeyboard() {
		if (searchEdit != null) {
			// The field is made focusable and focused first, because showSoftInput acts only on
			// the view that currently has focus.
			searchEdit.setFocusable(true);
			searchEdit.setFocusableInTouchMode(true);
			searchEdit.requestFocus();
			InputMethodManager inputMsgMgr = (InputMethodManager) AppContext.getAppContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputMsgMgr.showSoftInput(searchEdit, 0);
			LogUtil.logInfoWithTag("qgl", "弹起键盘了");
		}
	}

	/**
	 * Modes 0 and 1 switch to pattern entry: the pattern view is cleared and shown with verifyMode
	 * false, and 2 is stored. Mode 2 switches back to PIN, storing 1 and showing the PIN view with
	 * setEnabled(false). The stored mode changes at once, before any password is entered.
	 */
	private void toggleLockMode() {
		int index = AppLockSettings.getInstance().getUsingIndex();
		if (index == 1 || index == 0) {
			lockView.clear();
			verifyContainer.setVisibility(View.GONE);
			AppLockSettings.getInstance().setUsingIndex(2);
			statusText.setText(getResources().getString(R.string.e5));
			lockView.setVisibility(View.VISIBLE);
			lockView.verifyMode = false;
			verifyContainer.setVisibility(View.GONE);
			lockIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.kh));
		}
		else {
			AppLockSettings.getInstance().setUsingIndex(1);
			verifyContainer.setVisibility(View.VISIBLE);
			lockView.setVisibility(View.GONE);
			statusText.setText(getResources().getString(R.string.g3));
			lockManager.setEnabled(false);
			lockManager.show();
			lockIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.kf));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Order matters here. The views are looked up first, setupLockScreen inflates lockIcon and
		// lockView for bindListeners to use, and initLists starts the load whose onPostExecute
		// needs searchResults and all these views to be set.
		super.onCreate(savedInstanceState);
		LogUtil.logDebugWithTag("applockactivity", "onCreate");
		setContentView(R.layout.a2);

		lockManager = LockManager.getInstance();
		backLayout = (RelativeLayout) findViewById(R.id.du);
		settingsButton = (ImageView) findViewById(R.id.dx);
		hintText = (TextView) findViewById(R.id.e2);
		searchButton = (ImageView) findViewById(R.id.dy);
		contentContainer = (RelativeLayout) findViewById(R.id.dt);
		mainLayout = (RelativeLayout) findViewById(R.id.dz);
		countText = (TextView) findViewById(R.id.e3);
		lockedListView = (ListView) findViewById(R.id.e4);
		emptyIcon = (ImageView) findViewById(R.id.e1);
		pwdLayout = (RelativeLayout) findViewById(R.id.dk);
		listLayout = (RelativeLayout) findViewById(R.id.lf);
		searchEdit = (EditText) findViewById(R.id.e7);
		toggleButton = (ImageView) findViewById(R.id.e6);
		searchListView = (ListView) findViewById(R.id.dm);
		cancelButton = (ImageView) findViewById(R.id.e5);
		searchPanel = (RelativeLayout) findViewById(R.id.dj);
		emptyText = (TextView) findViewById(R.id.dl);
		guideLayout = (RelativeLayout) findViewById(R.id.dn);
		appListView = (ListView) findViewById(R.id.dr);
		guideLayout.setVisibility(View.GONE);
		clearSearchButton = (ImageView) findViewById(R.id.e8);
		searchResults = new ArrayList<AppModel>();

		setupLockScreen();
		initSearchList();
		bindListeners();
		initLists();
		LogUtil.logDebugWithTag("StatsModule", "getAppDetailSettingIntent");

		grantAccessButton = (ImageView) findViewById(R.id.ds);
		// Confirms the picker: the chooser lists are rebuilt, the header is refreshed, each
		// selected app is stored, and isaccess is cleared. After that, onResume and LoadAppsTask
		// skip the picker.
		grantAccessButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mainLayout.setVisibility(View.VISIBLE);
				lockedListView.setVisibility(View.VISIBLE);
				countText.setVisibility(View.VISIBLE);
				guideLayout.setVisibility(View.GONE);
				searchButton.setVisibility(View.VISIBLE);
				settingsButton.setVisibility(View.VISIBLE);

				unlockedList.clear();
				lockedList.clear();
				unlockedList.addAll(unselectedApps);
				lockedList.addAll(selectedApps);
				if (lockedList.size() == 0) {
					countText.setText(getResources().getString(R.string.fu));
					hintText.setText(getResources().getString(R.string.hs));
					emptyIcon.setVisibility(View.VISIBLE);
				} else {
					emptyIcon.setVisibility(View.GONE);
					hintText.setText(getResources().getString(R.string.cc));
					countText.setText(lockedList.size() + " " + getResources().getString(R.string.cd));
				}
				listAdapter.notifyDataSetChanged();
				// The stores are posted as one Runnable through runOnMainThread, unlike the
				// per-app LockTask that the tap handlers use.
				ThreadUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						for (AppModel app : appInfoList) {
							if (app.isSelected()) {
								AppDataManager.getInstance(AppContext.getAppContext()).addApp(app);
							}
						}
					}
				});

				appAdapter.notifyDataSetChanged();
				Prefs.setBooleanPref("isaccess", false);
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.logDebugWithTag("StatsModule", "onResume");
		// Access is checked only on Android 5.0 and newer: the settings screen must resolve, and
		// the stats query must return data.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			LogUtil.logDebugWithTag("StatsModule", "hasUsageStatsModule:" + isUsageAccessSettingsAvailable());
			LogUtil.logDebugWithTag("StatsModule", "hasUsageStatsEnable:" + hasUsageStatsData());
			boolean granted = isUsageAccessSettingsAvailable() && hasUsageStatsData();

			if (granted) {
				// Until the picker is confirmed, the picker list and grant button take the place
				// of the chooser list, count and search panel.
				if (Prefs.getBooleanPref("isaccess", true)) {
					appListView.setVisibility(View.VISIBLE);
					grantAccessButton.setVisibility(View.VISIBLE);
					lockedListView.setVisibility(View.GONE);
					countText.setVisibility(View.GONE);
					searchPanel.setVisibility(View.GONE);
				} else {
					guideLayout.setVisibility(View.GONE);
				}
				// accessLock is set to true here, on older versions, and when the settings screen
				// fails to open.
				Prefs.setBooleanPref("accessLock", true);
				if (!Prefs.getBooleanPref("applocktag", true)) {
					countText.setVisibility(View.GONE);
					emptyIcon.setVisibility(View.VISIBLE);
					hintText.setText(getResources().getString(R.string.ci));
				}
				else {
					countText.setVisibility(View.VISIBLE);
					updateLockStatus();

				}
			} else {
				// Without access, the dialog appears on every resume, including the return from
				// the settings screen.
				showAccessDialog();
			}
		} else {
			Prefs.setBooleanPref("accessLock", true);
			if (!Prefs.getBooleanPref("applocktag", true)) {
				countText.setVisibility(View.GONE);
				emptyIcon.setVisibility(View.VISIBLE);
				hintText.setText(getResources().getString(R.string.ci));
			}
			else {
				countText.setVisibility(View.VISIBLE);
				updateLockStatus();

			}
		}
	}

	private void openUsageAccessSettings() {
		try {
			// If the settings activity cannot be started, the exception is logged and accessLock
			// is set to true.
			LogUtil.logDebugWithTag("StatsModule", "startActivityForResult");
			startActivityForResult(new Intent(
					Settings.ACTION_USAGE_ACCESS_SETTINGS), 1);
		}
		catch (Exception e) {
			LogUtil.logErrorWithTag("csc", "exception" + e);
			e.printStackTrace();
			Prefs.setBooleanPref("accessLock", true);
		}
	}
}
