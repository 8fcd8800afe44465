/*
 * Runs the main screen: a ResideMenu side menu whose rows come from MainMenuAdapter, and one
 * fragment container whose content is swapped when a row is clicked or a broadcast asks for live
 * or playback video. Each menu entry's normal drawable id is used as the row's view id, as the
 * fragment tag (its decimal string) and as the selected-entry marker in currIndexMenu and
 * oldIndexMenu. onCreate builds the menu, configures the image loader, registers the receiver and
 * starts a thread that polls the system auto-rotate setting. When auto-rotate is on, the thread
 * locks the sensor and posts ROTATION_SCREEN to the handler, which starts an orientation listener
 * that picks the requested orientation itself. Teardown happens in onDestroy, or in destoryInit,
 * which ends the process.
 */
package com.client.rxcamview.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.AlarmMsgTextLayout;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.MenuItemLinearLayout;
import com.client.rxcamview.customwidget.ResideMenu;
import com.client.rxcamview.customwidget.SnackBar;
import com.client.rxcamview.db.ApplicationAttr;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.service.PNotificationService;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.CrashApplication;
import com.client.rxcamview.viewdata.AlarmInfo;
import com.client.rxcamview.viewdata.MenuData;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends FragmentActivity {
	private static final String TAG = MainActivity.class.getSimpleName();
	private FragmentManager mFragmentManager;
	public ResideMenu resideMenu;
	private DevicesManager mDevManager;
	/**
	 * Drawable id of the highlighted menu entry, or 0 before any fragment has been placed.
	 * refreshMenuItemStatus can change it alone, so it may differ from oldIndexMenu, which only
	 * tracks entries actually opened.
	 */
	private int currIndexMenu = 0;
	private int oldIndexMenu = 0;
	/**
	 * Row height in pixels, one ninth of the screen height by integer division; for example, a
	 * 1920-pixel-tall display gives 213.
	 */
	private int itemHeight = 0;
	/**
	 * Static so that menu rows and the polling thread can post to it. It is assigned in onCreate
	 * before the menu is built, because getView hands it to every row.
	 */
	public static Handler mHandler;
	private DisplayMetrics metric;
	public static float density = 1;
	private MainMenuAdapter mMainMenuAdapter;
	private AppBaseFragment currFragment; // 当前显示的Fragment
	/**
	 * Set true at the end of setup in onCreate and cleared on back press.
	 */
	public static boolean isCreate = false;
	/**
	 * True between onResume and onStop. showNotificationDialog only shows an alarm bar while this
	 * is set.
	 */
	public static boolean isOnStart = false;
	protected IntentFilter mIntentFilter;
	protected LocalBroadcastReceiver mNotifyReceiver;
	protected CrashApplication application;
	protected LocalBroadcastManager mLocalBroadcastManager;
	private int mHeight;
	private int mWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.main);
		application = (CrashApplication) getApplication();
		mFragmentManager = getSupportFragmentManager();
		initManagers();
		isCreate = true;
		// Created before setUpMenu and before the polling thread starts, since both use mHandler
		// right away.
		mHandler = new ProcessHandler(MainActivity.this);
		metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mWidth = metric.widthPixels;
		mHeight = metric.heightPixels;
		// Computed before setUpMenu because every row the adapter builds reads itemHeight.
		itemHeight = mHeight / 9;
		setUpMenu();
		// 优化内存缓存机制
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				MainActivity.this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Configures the shared ImageLoader singleton: a lower thread priority, LIFO order so the
		// most recently requested image loads first, one cached size per image in memory, and
		// MD5-named disk cache files.
		ImageLoader.getInstance().init(config);
		// On a fresh start, the live fragment is shown and selected. On recreation, the fragment
		// manager restores the fragment it holds, and the menu indices keep their initial 0.
		if (savedInstanceState == null) {
			// Reuses a fragment already registered under the live entry's tag before creating a
			// new one. The same lookup pattern is used everywhere a fragment is shown.
			LiveActivity liveFragment = (LiveActivity) mFragmentManager
					.findFragmentByTag(String.valueOf(R.drawable.menu_live));
			if (liveFragment == null) {
				liveFragment = new LiveActivity();
			}
			changeFragment(liveFragment, R.drawable.menu_live);
			currIndexMenu = R.drawable.menu_live;
			oldIndexMenu = R.drawable.menu_live;
			currFragment = liveFragment;
			resideMenu.initMenuAnimation();
			resideMenu.closeMenu(currIndexMenu);
			mMainMenuAdapter.notifyDataSetChanged();
		}
		application.addActivity(this);
		initBroadcastReceiver();
		AppUtil.initTableValue(MainActivity.this);// 判断是否为平板
		startscreenRotateThread();
		// Kept so that onResume can read alarm extras from the launching intent once and then drop
		// it.
		BgAlarmStartActivityIntent = getIntent();
	}

	/**
	 * Last auto-rotate value seen by the polling thread: -1 for unknown, 0 for off, 1 for on. A
	 * setting that reads 0 or 1 never equals -1, so the first poll always acts.
	 */
	private int isEnableRotationInSystem = -1;// 默认为未定义

	/*
	 * 开启Screen Orientation 的轮询线程
	 */
	private Thread screenRotateThread;

	/**
	 * Polls the auto-rotate setting every 500 ms and acts only when it changes. When it turns on,
	 * the system sensor rotation is locked and the custom listener is started through the handler.
	 * When it turns off, the listener is disabled if this thread had started it.
	 */
	private void startscreenRotateThread() {
		screenRotateThread = new Thread() {
			@Override
			public void run() {
				while (!this.isInterrupted()) {
					// If the setting is unchanged, the thread just sleeps. Interruption from
					// onDestroy ends the loop through the isInterrupted check.
					if (isEnableRotationInSystem == Settings.System.getInt(
							getContentResolver(),
							Settings.System.ACCELEROMETER_ROTATION, 0)) {
						try {
							sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
							// 恢复中断标志，使循环能够结束
							interrupt();
						}
					} else {
						if (Settings.System.getInt(getContentResolver(),
								Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
							isEnableRotationInSystem = 1;
							// NOSENSOR stops the system from rotating the screen by itself, so
							// only the custom listener's choices take effect.
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
							// Sent as a message so the listener is created on the thread that owns
							// mHandler, which is the thread that ran onCreate.
							mHandler.sendEmptyMessage(Intents.ROTATION_SCREEN);// 启动屏幕方向监听
							isStartMyScreenOrientationListener = true;
						} else {
							isEnableRotationInSystem = 0;
							if (isStartMyScreenOrientationListener) {
								stopScreenOrientationListener();
								isStartMyScreenOrientationListener = false;
							}
						}

						if (isEnableRotationInSystem == -1) {
							isEnableRotationInSystem = Settings.System.getInt(
									getContentResolver(),
									Settings.System.ACCELEROMETER_ROTATION, 0);
						}
					}
				}
			}
		};
		screenRotateThread.start();
	}

	private void setUpMenu() {
		resideMenu = new ResideMenu(this);
		resideMenu.attachToActivity(this);

		// Scale and translation values passed to the menu's open animation.
		resideMenu.setScaleAndTranslationValue(0.8f, 0.75f);
		mMainMenuAdapter = new MainMenuAdapter(this);
		resideMenu.setLeftMenuListAdapter(mMainMenuAdapter);
	}

	/*
	 * 设备登录成功，播放视频
	 */
	private void loginedLivePlayVideo(Bundle data) {
		// Attaches the login bundle to the live fragment. If live is already shown, playback
		// starts at once. Otherwise, the fragment is swapped in with the bundle attached, and both
		// menu indices move to live so the highlight follows.
		LiveActivity liveFragment = (LiveActivity) mFragmentManager
				.findFragmentByTag(String.valueOf(R.drawable.menu_live));
		if (liveFragment == null) {
			liveFragment = new LiveActivity();
		}
		liveFragment.setPlayVideoBundle(data);
		if (currIndexMenu == R.drawable.menu_live) {
			liveFragment.playVideoForDeviceLogined();
		} else {
			changeFragment(liveFragment, R.drawable.menu_live);
			currFragment = liveFragment;
			currIndexMenu = R.drawable.menu_live;
			oldIndexMenu = R.drawable.menu_live;
			mMainMenuAdapter.notifyDataSetChanged();
		}
	}

	/*
	 * notification 警报视频播放(return Live fragment).
	 */
	private void gotoLivePlayVideo(Bundle data) {
		// Same flow as loginedLivePlayVideo, but it starts the notification playback path when
		// live is already on screen.
		LiveActivity liveFragment = (LiveActivity) mFragmentManager
				.findFragmentByTag(String.valueOf(R.drawable.menu_live));
		if (liveFragment == null) {
			liveFragment = new LiveActivity();
		}
		liveFragment.setPlayVideoBundle(data);
		if (currIndexMenu == R.drawable.menu_live) {
			liveFragment.playVideoByNotification();
		} else {
			changeFragment(liveFragment, R.drawable.menu_live);
			currFragment = liveFragment;
			currIndexMenu = R.drawable.menu_live;
			oldIndexMenu = R.drawable.menu_live;
			mMainMenuAdapter.notifyDataSetChanged();
		}
	}

	/*
	 * 回放
	 */
	private void gotoPlaybackVideo(String action, Bundle data) {

		// If playback is already shown, the action and bundle go to progressReceive. Otherwise,
		// the bundle is attached and the fragment is swapped in. So screen on/off events only
		// reach a visible playback fragment.
		RemoteVideoPlayActivity playbackFragment = (RemoteVideoPlayActivity) mFragmentManager
				.findFragmentByTag(String.valueOf(R.drawable.menu_playback));
		if (playbackFragment == null) {
			playbackFragment = new RemoteVideoPlayActivity();
		}
		if (currIndexMenu == R.drawable.menu_playback) {
			playbackFragment.progressReceive(action, data);
		} else {
			playbackFragment.setPlayVideoBundle(data);
			changeFragment(playbackFragment, R.drawable.menu_playback);
			currFragment = playbackFragment;
			currIndexMenu = R.drawable.menu_playback;
			oldIndexMenu = R.drawable.menu_playback;
			mMainMenuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Row ids are the menu drawable ids set in getView. Clicking the entry that is already open
	 * only closes the menu, so the same fragment is never replaced with itself.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (oldIndexMenu == v.getId()) { // 防止用户手工点击同时在左菜单打开和关闭同一个Menu的同一个Item
				resideMenu.closeMenu(oldIndexMenu);
			} else {
				switch (v.getId()) {
				case R.drawable.menu_live:
					LiveActivity liveFragment = (LiveActivity) mFragmentManager
							.findFragmentByTag(String
									.valueOf(R.drawable.menu_live));
					if (liveFragment == null) {
						liveFragment = new LiveActivity();
					}
					changeFragment(liveFragment, R.drawable.menu_live);
					currFragment = liveFragment;
					break;
				case R.drawable.menu_playback:
					RemoteVideoPlayActivity playbackFragment = (RemoteVideoPlayActivity) mFragmentManager
							.findFragmentByTag(String
									.valueOf(R.drawable.menu_playback));
					if (playbackFragment == null) {
						playbackFragment = new RemoteVideoPlayActivity();
					}
					changeFragment(playbackFragment, R.drawable.menu_playback);
					currFragment = playbackFragment;
					break;
				case R.drawable.menu_record:
					RecordManagerActivity recordManagerFragment = (RecordManagerActivity) mFragmentManager
							.findFragmentByTag(String
									.valueOf(R.drawable.menu_record));
					if (recordManagerFragment == null) {
						recordManagerFragment = new RecordManagerActivity();
					}
					changeFragment(recordManagerFragment, R.drawable.menu_record);
					currFragment = recordManagerFragment;
					break;
				case R.drawable.menu_image:
					SnapShotManagerActivity snapShotFragment = (SnapShotManagerActivity) mFragmentManager
							.findFragmentByTag(String
									.valueOf(R.drawable.menu_image));
					if (snapShotFragment == null) {
						snapShotFragment = new SnapShotManagerActivity();
					}
					changeFragment(snapShotFragment, R.drawable.menu_image);
					currFragment = snapShotFragment;
					break;
				case R.drawable.config_menu_alarm:
					AlarmMsgManagerActivity alarmFragment = (AlarmMsgManagerActivity) mFragmentManager
							.findFragmentByTag(String
									.valueOf(R.drawable.config_menu_alarm));
					if (alarmFragment == null) {
						alarmFragment = new AlarmMsgManagerActivity();
					}
					changeFragment(alarmFragment, R.drawable.config_menu_alarm);
					currFragment = alarmFragment;
					break;
				case R.drawable.config_menu_device:
					DeviceManagerActivity deviceFragment = (DeviceManagerActivity) mFragmentManager
							.findFragmentByTag(String
									.valueOf(R.drawable.config_menu_device));
					if (deviceFragment == null) {
						deviceFragment = new DeviceManagerActivity();
					}
					changeFragment(deviceFragment, R.drawable.config_menu_device);
					currFragment = deviceFragment;
					break;
				case R.drawable.menu_settting:
					ConfSelDeviceActivity confFragment = (ConfSelDeviceActivity) mFragmentManager
							.findFragmentByTag(String.valueOf(R.drawable.menu_settting));
					if (confFragment == null) {
						confFragment = new ConfSelDeviceActivity();
					}
					changeFragment(confFragment, R.drawable.menu_settting);
					currFragment = confFragment;
					break;
				case R.drawable.menu_about:
					HelpMenuFragment helpMenuActivity = (HelpMenuFragment) mFragmentManager
							.findFragmentByTag(String
									.valueOf(R.drawable.menu_about));
					if (helpMenuActivity == null) {
						helpMenuActivity = new HelpMenuFragment();
					}
					changeFragment(helpMenuActivity, R.drawable.menu_about);
					currFragment = helpMenuActivity;
					break;
				case R.drawable.menu_repair:
					LoginOrRepairActivity loginorrepairActivity = (LoginOrRepairActivity) mFragmentManager
							.findFragmentByTag(String
									.valueOf(R.drawable.menu_repair));
					if (loginorrepairActivity == null) {
						loginorrepairActivity = new LoginOrRepairActivity();
					}
					changeFragment(loginorrepairActivity, R.drawable.menu_repair);
					currFragment = loginorrepairActivity;
					break;
				}
				// Both indices take the clicked id. The adapter refresh then redraws the highlight
				// on the new row.
				oldIndexMenu = currIndexMenu = v.getId();
				resideMenu.closeMenu(currIndexMenu);
				mMainMenuAdapter.notifyDataSetChanged();
				mCurrItemView = v;
			}
		}
	};

	/**
	 * replace removes whatever is in the container and adds the target under the tag
	 * String.valueOf(index), which is the key every findFragmentByTag call here uses.
	 * commitAllowingStateLoss lets the commit run even after the state has been saved, as can
	 * happen when a broadcast arrives in the background; such a change may be lost if the activity
	 * is later restored.
	 */
	private void changeFragment(Fragment targetFragment, int index) {
		mFragmentManager.beginTransaction().replace(R.id.main_fragment, targetFragment, String.valueOf(index))
				.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
	}

	/**
	 * Moves only the highlight, without changing the shown fragment. It is reached through the
	 * REFRASH_MENU_BACKGROUND message, with the id in arg1.
	 */
	public void refreshMenuItemStatus(int id) {
		this.currIndexMenu = id;
		mMainMenuAdapter.notifyDataSetChanged();
	}

	private List<MenuData> mMenuDataList = new ArrayList<MenuData>();
	/**
	 * Builds the seven menu entries in row order. Each entry pairs a title with a normal icon,
	 * which also serves as its id, and a highlighted icon.
	 */
	private void getMenuData() {
		mMenuDataList.clear();
		mMenuDataList.add(new MenuData(getString(R.string.title_menu_live),
				R.drawable.menu_live, R.drawable.menu_live_on));
		mMenuDataList.add(new MenuData(getString(R.string.title_menu_remote_play),
				R.drawable.menu_playback, R.drawable.menu_playback_on));
		mMenuDataList.add(new MenuData(getString(R.string.title_menu_local_play),
				R.drawable.menu_record, R.drawable.menu_record_on));
		mMenuDataList.add(new MenuData(getString(R.string.title_image_manager),
				R.drawable.menu_image, R.drawable.menu_image_on));
		mMenuDataList.add(new MenuData(getString(R.string.title_menu_alarm),
				R.drawable.config_menu_alarm, R.drawable.config_menu_alarm_on));
		mMenuDataList.add(new MenuData(getString(R.string.title_menu_device),
				R.drawable.config_menu_device, R.drawable.config_menu_device_on));
		mMenuDataList.add(new MenuData(getString(R.string.title_menu_help),
				R.drawable.menu_about, R.drawable.menu_about_on));
	}

	class MainMenuAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MainMenuAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			// Loads the entries when the adapter is built, so each new adapter picks up the
			// current string resources.
			getMenuData();
		}

		public int getCount() {
			return mMenuDataList.size();
		}

		public Object getItem(int position) {
			// Returns the position itself rather than the MenuData. Rows read mMenuDataList
			// directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			MenuData menuData = mMenuDataList.get(position);
			// New rows are inflated once and their child views cached in a ViewHolder tag.
			// Recycled rows reuse that holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.menulist, null);
				holder = new ViewHolder();
				holder.menuIcon = (ImageView) convertView
						.findViewById(R.id.icon);
				holder.menuText = (TextView) convertView
						.findViewById(R.id.text);
				holder.alarmCountIcon = (AlarmMsgTextLayout) convertView
						.findViewById(R.id.alarm_msg_count_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Gives the row the entry's drawable id, which onClickListener switches on.
			convertView.setId(menuData.getImage());
			((MenuItemLinearLayout) convertView).setmHandler(mHandler);
			// The row matching currIndexMenu gets the highlighted background, icon and text color;
			// every other row gets the normal set.
			if (menuData.getImage() == currIndexMenu) {
				convertView.setBackgroundResource(R.color.list_transparent_click);
				holder.menuIcon.setImageResource(menuData.getImagePre());
				holder.menuText.setTextColor(getResources().getColor(
						R.color.menu_text_color));
			} else {
				convertView.setBackgroundResource(R.color.transparent_menu);
				holder.menuIcon.setImageResource(menuData.getImage());
				holder.menuText.setTextColor(getResources().getColor(
						R.color.menu_text_color_up));
			}

			// 显示报警信息数目
			if (R.drawable.config_menu_alarm == menuData.getImage()
					&& PNotificationService.mAlarmInfoList != null
					&& PNotificationService.getAlarmListNotSel() > 0) {

				// Shows the count of alarms not yet selected, only on the alarm row and only when
				// the count is above 0.
				holder.alarmCountIcon.setVisibility(View.VISIBLE);
				holder.alarmCountIcon
						.getButtonFloatText()
						.getTextView()
						.setText(
								String.valueOf(PNotificationService
										.getAlarmListNotSel()));
			} else {
				// Hiding the badge explicitly matters because a recycled row may still show a
				// badge from a previous position.
				holder.alarmCountIcon.setVisibility(View.GONE);
			}

			holder.menuText.setText(menuData.getName());
			convertView.setOnClickListener(onClickListener);
			setItemWidth(convertView);
			return convertView;
		}

		/**
		 * Applies itemHeight to the row. A row inflated with a null parent has no layout params
		 * yet, so new ones are created with full width.
		 */
		private void setItemWidth(View convertView) {
			AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView
					.getLayoutParams();
			if (params == null) {
				params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT, itemHeight);
				convertView.setLayoutParams(params);
			} else {
				// For recycled rows, the height is updated in place, so a new itemHeight from
				// onConfigurationChanged reaches rows as they are rebound.
				params.height = itemHeight;
			}
		}

		class ViewHolder {
			ImageView menuIcon;
			TextView menuText;
			AlarmMsgTextLayout alarmCountIcon;
		}
	}

	/**
	 * Holds the activity only weakly, so queued messages do not keep it alive. Messages that
	 * arrive after the activity is collected are dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<MainActivity> mWeakReference;

		public ProcessHandler(MainActivity mainActivity) {
			mWeakReference = new WeakReference<MainActivity>(mainActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity mMainActivity = mWeakReference.get();
			if (mMainActivity != null) {
				switch (msg.what) {
				case Intents.EXIT_APP:// 清空程序
					// Ends the process immediately, with no lifecycle callbacks or cleanup.
					System.exit(0);
					break;
				case Intents.DESTROY_INIT:// 退出程序
					mMainActivity.destoryInit();
					break;
				case Intents.REFRASH_MENU_BACKGROUND:// 刷新菜单项
					mMainActivity.refreshMenuItemStatus(msg.arg1);
					break;
				case Intents.ROTATION_SCREEN:// 启动屏幕方向监听
					mMainActivity.startScreenOrientationListener();
					break;
				}
			}
		}
	}

	static boolean onExitProgress = false;

	/**
	 * 对监听返回按钮接口重写，直接结束界面
	 */
	@Override
	public void onBackPressed() {
		// Clears isCreate and finishes, instead of using the default back handling of the fragment
		// stack.
		isCreate = false;
		finish();
	}

	/**
	 * 销毁初始化程序
	 */
	public void destoryInit() {

		// A value of 0 means no fragment was placed through the menu logic. Otherwise, the shown
		// fragment is looked up by the tag that changeFragment gave it.
		if (currIndexMenu != 0) {
			Fragment fragment = mFragmentManager
					.findFragmentByTag(String.valueOf(currIndexMenu));
			fragment.onStop();
			fragment.onDestroy();
		}
		// Device, database and device-list singletons are released before System.exit, because
		// exit runs no further callbacks.
		SCDevice.getInstance().deInitP2P();
		DBhelper.getInstance(this).destroy();
		SCDevice.getInstance();
		SCDevice.destroyAll();
		DevicesManager.getInstance(this).deleteAllDevices();
		// Flags shared with other code record that the library is now deinitialized.
		Intents.isDeInitLib = true;
		Intents.isInitLib = false;
		this.onStop();
		this.onDestroy();
		System.exit(0);
	}

	private Intent BgAlarmStartActivityIntent;
	@Override
	protected void onResume() {
		// A fresh adapter re-reads menu titles from resources and rebuilds all rows on every
		// resume.
		mMainMenuAdapter = new MainMenuAdapter(this);
		resideMenu.setLeftMenuListAdapter(mMainMenuAdapter);
		isOnStart = true;
		application.addActivity(this);
		// Seeds the rotation bucket from the current display rotation.
		mRotation = getWindowManager().getDefaultDisplay().getRotation();
		// If any stored directory path is missing, the program name and directories are
		// initialized again.
		if (ApplicationAttr.getSnapshotImageDir() == null
				|| ApplicationAttr.getRecordVideoDir() == null
				|| ApplicationAttr.getCrashLogSaveDir() == null
				|| ApplicationAttr.getEyehomedbdir() == null) {
			AppUtil.initProgramName(MainActivity.this);
		}

		// 启动界面的Intent中带有报警消息时，保存到报警消息列表
		if (BgAlarmStartActivityIntent != null) {
			Bundle bundle = BgAlarmStartActivityIntent.getExtras();
			if (bundle != null && bundle.size() > 0) {
				PNotificationService.mAlarmInfoList.add(new AlarmInfo(bundle
						.getString("devicename"), bundle
						.getString("title_str"), bundle
						.getString("channel"),
						bundle.getString("msg_str"), true,
						Calendar.getInstance().getTimeInMillis(), 4, true,
						bundle.getInt("pushType")));
				LiveActivity liveFragment = (LiveActivity) mFragmentManager
						.findFragmentByTag(String
								.valueOf(R.drawable.menu_live));
				if (liveFragment == null) {
					liveFragment = new LiveActivity();
				}
				// Only attaches the bundle to the live fragment; no fragment switch happens here.
				liveFragment.setPlayVideoBundle(bundle);
				BgAlarmStartActivityIntent = null;
			}
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Lets showNotificationDialog skip alarm bars while the activity is not visible.
		isOnStart = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The receiver was registered both with LocalBroadcastManager and with the context, so it
		// is removed from both.
		if (mNotifyReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mNotifyReceiver);
			unregisterReceiver(mNotifyReceiver);
		}
		
		application.removeActivity(this);
		Intents.isStartInit = false;
		// Stops sensor callbacks and interrupts the polling thread, so neither outlives the
		// activity.
		stopScreenOrientationListener();
		if (screenRotateThread != null)
			screenRotateThread.interrupt();
		// The shared alarm list is emptied when this activity is destroyed.
		if (PNotificationService.mAlarmInfoList != null) {
			PNotificationService.mAlarmInfoList.clear();
		}
		super.onDestroy();
	}

	private void initBroadcastReceiver() {
		// Each object is created only if absent, so a second call reuses the same receiver and
		// filter.
		if (mNotifyReceiver == null) {
			mNotifyReceiver = new LocalBroadcastReceiver();
		}
		if (mIntentFilter == null) {
			mIntentFilter = new IntentFilter();
		}
		if (mLocalBroadcastManager == null) {
			mLocalBroadcastManager = LocalBroadcastManager
					.getInstance(getApplicationContext());
		}
		// The app's own actions come through LocalBroadcastManager; the system's screen on/off
		// broadcasts reach the same receiver through the context, below.
		mIntentFilter
				.addAction("com.raysharp.intent.action.PLAY_ALARM_VIDEO");
		mIntentFilter
				.addAction("com.raysharp.intent.action.DEVICE_BIND_SUCCESSFUL");
		mIntentFilter
				.addAction("com.raysharp.intent.action.DEVICE_BIND_FAIL");
		mIntentFilter
				.addAction("com.raysharp.intent.action.DEVICE_UNBIND_SUCCESSFUL");
		mIntentFilter
				.addAction("com.raysharp.intent.action.DEVICE_UNBIND_FAIL");
		mIntentFilter
				.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		mIntentFilter
				.addAction("com.raysharp.intent.action.REFRESH_ALARM_MSG");

		mIntentFilter
				.addAction("com.raysharp.intent.action.SHOW_ALARM_DIALOG");
		mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
		mIntentFilter
				.addAction("com.client.rxcamviewhd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO");
		mLocalBroadcastManager.registerReceiver(mNotifyReceiver, mIntentFilter);
		// Screen on/off broadcasts are delivered only to receivers registered at runtime, which is
		// why the context registration is needed here.
		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(mNotifyReceiver, screenFilter);
	}

	class LocalBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both registrations deliver to this method on the main thread by default, so fragment
			// changes made here run on the UI thread.
			String action = intent.getAction();
			Bundle bundle = intent.getExtras();
			if (action
					.equals("com.client.rxcamviewhd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO")) {
				loginedLivePlayVideo(intent.getExtras());
			} else if (action.equals("com.raysharp.intent.action.PLAY_ALARM_VIDEO")) {
				progressAlarmPlay(action, bundle);
			} else if (action.equals("com.raysharp.intent.action.REFRESH_ALARM_MSG")) {
				// The alarm fragment is told to update only if it is the one currently shown. The
				// current fragment's alarm icon and the menu badge are refreshed in every case.
				if (currIndexMenu == R.drawable.config_menu_alarm) {
					AlarmMsgManagerActivity alarmFragment = (AlarmMsgManagerActivity) mFragmentManager
							.findFragmentByTag(String
									.valueOf(R.drawable.config_menu_alarm));
					if (alarmFragment == null) {
						alarmFragment = new AlarmMsgManagerActivity();
					}
					alarmFragment.changeState();
				}
				if (currFragment != null) {
					currFragment.refreshAlarmIcon();
				}
				if (mMainMenuAdapter != null) {
					mMainMenuAdapter.notifyDataSetChanged();
				}
			} else if (action.equals(Intent.ACTION_SCREEN_ON)
					|| action.equals(Intent.ACTION_SCREEN_OFF)) {
				// Screen events matter only while playback is shown; they are passed to
				// gotoPlaybackVideo, which forwards them to that fragment.
				if (currIndexMenu == R.drawable.menu_playback) {

					gotoPlaybackVideo(action, bundle);
				}
			} else if (action.equals("com.raysharp.intent.action.SHOW_ALARM_DIALOG")) {
				showNotificationDialog(intent);
			}
		}
	}

	/**
	 * 预览弹出框的逻辑
	 * 
	 * @param intent
	 */
	protected void showNotificationDialog(Intent intent) {
		// The bar is shown only while the activity is started. Any bar still showing is dismissed
		// first, so only one alarm bar is visible at a time through the shared static field.
		if (isOnStart && intent != null && intent.getExtras() != null) {
			Bundle data = intent.getExtras();
			// 取消上次弹出框
			if (AppBaseActivity.mSnackBar != null && AppBaseActivity.mSnackBar.isShowing()) {
				AppBaseActivity.mSnackBar.dismiss();
			}
			AppBaseActivity.mSnackBar = new SnackBar(MainActivity.this,
					(AlarmInfo) data.getSerializable("alarmInfo"));
			AppBaseActivity.mSnackBar.show();
		}
	}

	/**
	 * 选择播放控制器
	 */
	private void progressAlarmPlay(String action, Bundle bundle) {
		// isPlayLive chooses between live and playback. A bundle without that key reads false and
		// goes to playback.
		if (bundle != null) {
			if (bundle.getBoolean("isPlayLive")) { // 实况报警录像
				gotoLivePlayVideo(bundle);
			} else { // 回放报警录像
				gotoPlaybackVideo(action, bundle);
			}
		}
		currFragment.refreshAlarmIcon();
		if (mMainMenuAdapter != null) {
			mMainMenuAdapter.notifyDataSetChanged();
		}
	}

	private View mCurrItemView;
	private long duringTime;

	/**
	 * Chooses the requested orientation from raw device angles, in degrees from 0 to 359, or
	 * ORIENTATION_UNKNOWN. Events are ignored while the side menu is open or still animating, so
	 * the layout is not rotated under it.
	 */
	private final void startScreenOrientationListener() {
		mOrientationListener = new OrientationEventListener(this) {

			@Override
			public void onOrientationChanged(int rotation) {
				// 当菜单打开的时候，不进行屏幕方向判断
				if (resideMenu.isOpened()) {
					return;
				}
				if (!resideMenu.isAnimationEnd()) {
					return;
				}
				if (rotation == OrientationEventListener.ORIENTATION_UNKNOWN) {
					return;
				}
				// Debounce: the first event after a reset only records a start time. Later events
				// are dropped until 900 ms have passed, and then the timer resets. For example,
				// events at 0, 500 and 950 ms give one decision, at 950 ms.
				if (mRotationStartTIme == 0) {
					mRotationStartTIme = System.currentTimeMillis();
					return;
				} else {
					mRotationEndTIme = System.currentTimeMillis();
					duringTime = (mRotationEndTIme - mRotationStartTIme);
					if (duringTime >= 900) {// 间隔不足900ms的方向变化忽略
						mRotationStartTIme = 0;// 旋转完毕并且重新计时
					} else {
						return;
					}
				}

				// Angles fall into four buckets: 0–20 or 340–360 gives 0, 160–200 gives 1, 71–109
				// gives 2, and 251–289 gives 3. An angle such as 45 matches no bucket and changes
				// nothing.
				if ((rotation >= 0 && rotation <= 20) || (rotation >= 340 && rotation <= 360)) {
					mRotation = 0;
					// The code acts only when the bucket differs from the last bucket it acted on,
					// so holding the device still never re-requests the same orientation.
					if (mRotation != mOldRotation) {
						mOldRotation = mRotation;
						// On phones, each bucket maps to a fixed orientation. On tablets, the
						// choice depends on the current configuration and on how far the angle
						// jumped. For example, in landscape with a previous angle of 200 and a new
						// angle of 10, |10−200| = 190 ≥ 180, which gives reverse landscape.
						if (AppUtil.isTable) {
							if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							} else {
								if (Math.abs(rotation - oldRotation) >= 180) {
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
								} else {
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								}
							}
						} else {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}

					}
				} else if (rotation >= 160 && rotation <= 200) {
					mRotation = 1;
					if (mRotation != mOldRotation) {
						mOldRotation = mRotation;
						if (AppUtil.isTable) {
							if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
							} else {
								if (Math.abs(rotation - oldRotation) >= 180) {
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								} else {
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
								}
							}
						} else {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
						}

					}
				} else if (rotation > 70 && rotation < 110) {
					mRotation = 2;
					if (mRotation != mOldRotation) {
						mOldRotation = mRotation;
						if (AppUtil.isTable) {
							if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							} else {
								if (Math.abs(rotation - oldRotation) >= 180) {
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
								} else {
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
								}
							}
						} else {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						}

					}
				} else if (rotation > 250 && rotation < 290) {
					mRotation = 3;
					if (mRotation != mOldRotation) {
						mOldRotation = mRotation;
						if (AppUtil.isTable) {
							if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
							} else {
								if (Math.abs(rotation - oldRotation) >= 180) {
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								} else {
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								}
							}
						} else {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
					}
				}

				// Remembers the raw angle of every event that passed the debounce, including
				// angles outside every bucket, for the next jump test. It starts at -1.
				oldRotation = rotation;
			}
		};
		mOrientationListener.enable();
	}

	/**
	 * Safe to call before the listener exists; the null check makes it a no-op.
	 */
	private final void stopScreenOrientationListener() {
		if (mOrientationListener != null) {
			mOrientationListener.disable();
		}
	}

	/**
	 * mRotation is the current bucket (0–3) and mOldRotation is the last bucket acted on. A start
	 * time of 0 means no debounce window is open.
	 */
	private int mRotation = 0;
	private int mOldRotation = 0;
	private OrientationEventListener mOrientationListener;
	private int oldRotation = -1;
	private long mRotationStartTIme = 0;
	private long mRotationEndTIme = 0;

	/**
	 * Set by the polling thread when it starts the listener, so it only disables a listener it
	 * started.
	 */
	private boolean isStartMyScreenOrientationListener;

	private boolean isOrientationLand() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	private boolean isOrientationPort() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Android calls this only for changes the activity declares it handles. The status bar is
	 * shown in portrait and hidden in landscape. Metrics, the menu width and itemHeight are then
	 * refreshed for the new size.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (isOrientationPort()) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mWidth = metric.widthPixels;
		mHeight = metric.heightPixels;
		resideMenu.setmMenuWidth(mWidth);
		itemHeight = mHeight / 9;
	}

	private long waitTime = 3000;
	private long touchTime = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// In landscape, with live or playback shown, the fragment is given the x of each touch
		// down and the x and y of each touch up. The event is still dispatched normally afterward.
		if (isOrientationLand()) {
			if (currFragment != null
					&& (currFragment instanceof LiveActivity || currFragment instanceof RemoteVideoPlayActivity)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (currFragment instanceof LiveActivity) {
						((LiveActivity) currFragment).setTouchDown(event.getX());
					} else {
						((RemoteVideoPlayActivity) currFragment)
								.setTouchDown(event.getX());
					}
					break;
				case MotionEvent.ACTION_UP:
					if (currFragment instanceof LiveActivity) {
						((LiveActivity) currFragment).setTouchUp(event.getX(),
								event.getY());
					} else {
						((RemoteVideoPlayActivity) currFragment).setTouchUp(
								event.getX(), event.getY());
					}
					break;
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}

	public ResideMenu getResideMenu() {
		return resideMenu;
	}

	/**
	 * 初始化设备管理器
	 */
	private void initManagers() {
		// Obtains the device manager singleton once per activity instance.
		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(this);
		}
	}

	private final void keepScreenOn(boolean isKeepScreenOn) {
		if (isKeepScreenOn) {
			if (getWindow() != null)
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			if (getWindow() != null)
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
