/*
 * Runs the tablet main screen: a vertical tab strip whose six tabs (live, remote playback, local
 * play, pictures, settings, help) each swap one fragment into the shared container
 * R.id.realtabcontent, with invisible placeholder tabs padding the strip to seven entries.
 * onCreate inflates the indicators in findTabView, registers the tab-change listener, then adds
 * the tabs. The listener detaches every tagged fragment, adds or reattaches the chosen one, sets
 * the title bar and recolours the indicators. A static ProcessHandler carries delayed
 * alarm-playback requests and the exit sequence. A local broadcast receiver, registered in
 * onResume and unregistered in onStop, routes login, alarm and bind events to the fragment named
 * by mCurrTabId.
 */
package com.client.rxcamview.hd.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.AlarmMsgTextLayout;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.ProgressDialog;
import com.client.rxcamview.customwidget.SnackBar;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.hd.customwigdet.PromptDialog;
import com.client.rxcamview.hd.customwigdet.VerticalTabWigdet;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.service.PNotificationService;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.CrashApplication;
import com.client.rxcamview.viewdata.AlarmInfo;
import com.client.rxcamview.viewdata.NotificationInfo;
import com.gc.materialdesign.views.ButtonIcon;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Lifecycle pairing matters here: onResume registers the receiver and marks isOnStart, onStop
 * reverses both, and onDestroy removes the activity from the application's list that onResume
 * added it to.
 */
public class MainFragmentActivity extends FragmentActivity {	
	private final static String TAG = MainFragmentActivity.class.getSimpleName();
	/**
	 * Message codes for ProcessHandler. MESSAGE_PROMPT_EXIT is also handed to PromptDialog along
	 * with mHandler, so a confirmed exit ends up in the handler's exit branch.
	 */
	private static final int MESSAGE_PROMPT_EXIT = 138;
	private static final int MESSAGE_PLAY_NOTIFICATION = 905;
	private static final int MESSAGE_EXITBACK = 1000;
	private static final int MESSAGE_GOBACK = 1001;
	private CrashApplication application;
	private RelativeLayout mMenuLayout,mMenuTextLayout;
	private TextView mTitleBarTextView;
	private TabHost tabhost = null;
	TabHost.TabSpec liveSpec, playbackSpec, localPlaySpec, helpSpec, setSpec,pictureSpec,loginorrepairSpec;
	LinearLayout liveTabIndicator, pictureTabIndicator,playTabIndicator, localPlayTabIndicator, 
	settingTabIndicator , helpTabIndicator,loginorrepairIndicator;
	/**
	 * Stays 0 until the first global layout reports a measured height, so it works as a one-shot
	 * guard for the layout listener in onCreate.
	 */
	private int mTabHostHeight;
	private VerticalTabWigdet mVerticalTabWigdet;
	private MenuTextAdapter menuTextAdapter;
	private ButtonIcon mOperationTabHostBtn;
	/**
	 * Tag of the selected tab, written only by the tab-change listener; the broadcast receiver
	 * compares it against "live", "playback" and "setting" to decide which fragment gets an event.
	 */
	private String mCurrTabId;
	public static boolean isUSBConn = false;
	private PromptDialog exitPromptDialog;
	private ProgressDialog progressDialog;
	private SettingFragment mSettingView;
	private DevicesManager mDevicesManager;
	/**
	 * Screen size in pixels, filled from the display metrics in onCreate; both read 0 until then.
	 */
	public static int width = 0;
	public static int height = 0;
	/**
	 * True only while the live tab is selected; every other branch of the tab listener sets it
	 * back to false.
	 */
	public static boolean isOnLive = false;
	/**
	 * True between onResume and onStop.
	 */
	public static boolean isOnStart = false;
	private LocalBroadcastReceiver mNotifyReceiver;
	private IntentFilter mIntentFilter;
	/**
	 * Guards against registering the same receiver twice, since onResume can run several times
	 * before onStop runs.
	 */
	private boolean isRegisterPushBroadcast = false;
	protected LocalBroadcastManager mLocalBroadcastManager;
	private AlarmMsgTextLayout mAlarmManagerIconLayout;
	/**
	 * Static so that whichever bar is on screen can be dismissed before a new alarm bar replaces
	 * it; showNotificationDialog keeps at most one showing.
	 */
	private static SnackBar mSnackBar;
	
	/** 是否是wifi设置的标示 */
	public boolean IntentWifitab = false;
	/** 是否是二维码扫描添加的标示 */
	public boolean IntentQRtab = false;
	/**
	 * String resource ids for the text menu, in tab order; MenuTextAdapter clears and refills it
	 * in its constructor.
	 */
	private List<Integer> menuTextlist = new ArrayList<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws; together with
		// FLAG_FULLSCREEN this removes both the title and the status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);		
		application =(CrashApplication)getApplication();
		// startInit runs on every creation, while the heavier library init and device loading
		// below run once per process, guarded by the static Intents.isInitLib flag.
		AppUtil.startInit(getApplicationContext());
		//用标志位避免重复初始化库
		if(!Intents.isInitLib){
			AppUtil.init(this);
			AppUtil.loadAllDevicesFromDB(this);
			Intents.isInitLib = true;
		}
		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(this);// 数据库操作类
		}
		
		tabhost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() is required before addTab when the TabHost comes from findViewById rather than a
		// TabActivity.
		tabhost.setup();// 安装完成
		// 自定义标签
		mVerticalTabWigdet = (VerticalTabWigdet) findViewById(android.R.id.tabs);
		mMenuLayout = (RelativeLayout) findViewById(R.id.menu_layout);
		mMenuTextLayout = (RelativeLayout) findViewById(R.id.menu_layout2);
		
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels;  // 屏幕高度（像素）

		mTitleBarTextView = (TextView) findViewById(R.id.navigationbar_module_title);

		mOperationTabHostBtn = (ButtonIcon) findViewById(R.id.operation_tabhost_btn);
		/**
		 * 是否展开左侧导航栏
		 */
		mOperationTabHostBtn.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// Toggles the left navigation layout between VISIBLE and GONE on each press.
				if (mMenuLayout.getVisibility() == View.GONE) {
					mMenuLayout.setVisibility(View.VISIBLE);
				} else {
					mMenuLayout.setVisibility(View.GONE);
				}
			}
 
		});
		
		mAlarmManagerIconLayout = (AlarmMsgTextLayout) findViewById(R.id.alarm_msg_count_icon_layout);
		
		// Needs mAlarmManagerIconLayout from the line above; calling it before that lookup would
		// dereference null.
		refreshAlarmIcon();
		// 构造选项卡
		findTabView();

		// Only one fragment is attached at a time. For example, moving from live to help detaches
		// LiveFragment (its view is torn down but the instance stays in the manager under "live"),
		// adds a new HelpFragment tagged "help" the first time, and on the way back reattaches the
		// same LiveFragment.
		TabHost.OnTabChangeListener tabChangeListenr = new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				mCurrTabId = tabId;
				// Closes any soft keyboard left open by a text field in the fragment being hidden.
				hideIME();
				FragmentManager fm = getSupportFragmentManager();
				// Tags used here must match the tags given to the tab specs and to ft.add below,
				// or a fragment would be added again on each visit instead of reattached.
				LiveFragment liveFragment = (LiveFragment) fm.findFragmentByTag("live");
				PlaybackFragment playbackFragment = (PlaybackFragment) fm.findFragmentByTag("playback");
				LocalPlayFragment localPlayFragment = (LocalPlayFragment) fm.findFragmentByTag("localplay");
				PictureFragment pictureFragment = (PictureFragment) fm.findFragmentByTag("picture");
				SettingFragment settingFragment = (SettingFragment) fm.findFragmentByTag("setting");
				if (settingFragment != null) {
					mSettingView = settingFragment;
				}
				HelpFragment helpFragment = (HelpFragment) fm.findFragmentByTag("help");
				LoginorRepairFragment loginorRepairFragment = (LoginorRepairFragment) fm.findFragmentByTag("loginorrepair");
				FragmentTransaction ft = fm.beginTransaction();
				if (liveFragment != null) {
					ft.detach(liveFragment);
				}
				if (playbackFragment != null) {
					ft.detach(playbackFragment);
				}
				if (localPlayFragment != null) {
					ft.detach(localPlayFragment);
				}
				if (pictureFragment != null) {
					ft.detach(pictureFragment);
				}
				if (settingFragment != null) {
					ft.detach(settingFragment);
				}
				if (helpFragment != null) {
					ft.detach(helpFragment);
				}
				if (loginorRepairFragment != null) {
					ft.detach(loginorRepairFragment);
				}
				// Tab ids are compared case-insensitively; only the exact tags passed to
				// newTabSpec reach these branches.
				if (tabId.equalsIgnoreCase("live")) {
					isOnLive = true;
					if (liveFragment == null) {
						ft.add(R.id.realtabcontent, new LiveFragment(),"live");
					} else {
						ft.attach(liveFragment);
					}
					mTitleBarTextView.setText(R.string.title_menu_live);
				} else if (tabId.equalsIgnoreCase("playback")) {
					isOnLive = false;
					// Playback, local play and picture are added once and reattached afterwards,
					// like the other tabs.
					if (playbackFragment == null) {
						ft.add(R.id.realtabcontent, new PlaybackFragment(),"playback");
					} else {
						ft.attach(playbackFragment);
					}
					mTitleBarTextView.setText(R.string.title_menu_remote_play);
				} else if (tabId.equalsIgnoreCase("localplay")) {
					isOnLive = false;
					if (localPlayFragment == null) {
						ft.add(R.id.realtabcontent, new LocalPlayFragment(),"localplay");
					} else {
						ft.attach(localPlayFragment);
					}
					mTitleBarTextView.setText(R.string.title_menu_local_play);
				} else if (tabId.equalsIgnoreCase("picture")) {
					isOnLive = false;
					if (pictureFragment == null) {
						ft.add(R.id.realtabcontent, new PictureFragment(),"picture");
					} else {
						ft.attach(pictureFragment);
					}
					mTitleBarTextView.setText(R.string.title_menu_image);
				} else if (tabId.equalsIgnoreCase("setting")) {
					isOnLive = false;
					if (settingFragment == null) {
						// mSettingView is assigned here the first time the setting tab is opened,
						// and above whenever a setting fragment already exists. onActivityResult
						// and the REFRESH_DEV_MSG broadcast call through it.
						mSettingView = new SettingFragment();
						ft.add(R.id.realtabcontent, mSettingView,"setting");
					} else {
						ft.attach(settingFragment);
					}
					// Resets the two static SettingFragment flags on every entry to the setting
					// tab, whether the fragment is new or reattached.
					SettingFragment.isClickCreateQR = false;
					SettingFragment.isSelect = false;
					mTitleBarTextView.setText(R.string.title_config_view);
				} else if (tabId.equalsIgnoreCase("help")) {
					isOnLive = false;
					if (helpFragment == null) {
						ft.add(R.id.realtabcontent, new HelpFragment(),"help");
					} else {
						ft.attach(helpFragment);
					}
					mTitleBarTextView.setText(R.string.title_menu_help);
				} else if (tabId.equalsIgnoreCase("loginorrepair")) {
					isOnLive = false;
					if (loginorRepairFragment == null) {
						ft.add(R.id.realtabcontent, new LoginorRepairFragment(),"loginorrepair");
					} else {
						ft.attach(loginorRepairFragment);
					}
					mTitleBarTextView.setText(R.string.ids_warranty);
				}
				
				// commit schedules the transaction instead of running it at once, so a fragment
				// added here may not be found by tag until the main thread processes it;
				// playAlarmData simply does nothing when the lookup returns null.
				ft.commit();
				// Runs after getCurrentTab already reports the new index, so the highlight follows
				// the selection.
				initTabhost();
			}
		};
		// The listener is registered before any addTab, because adding the first tab selects it
		// and fires the listener; that first call is what creates LiveFragment and sets the
		// initial title.
		tabhost.setOnTabChangedListener(tabChangeListenr);
		//实时监控
		liveSpec = tabhost.newTabSpec("live").setIndicator(liveTabIndicator)
				.setContent(new DummyTabContent(getBaseContext()));
		// Each tag string here is the id the listener receives and the tag its fragment is stored
		// under.
		tabhost.addTab(liveSpec);
		//远程回放
		playbackSpec = tabhost.newTabSpec("playback").setIndicator(playTabIndicator)
				.setContent(new DummyTabContent(getBaseContext()));
		tabhost.addTab(playbackSpec);
		//本地回放
		localPlaySpec = tabhost.newTabSpec("localplay").setIndicator(localPlayTabIndicator)
				.setContent(new DummyTabContent(getBaseContext()));
		tabhost.addTab(localPlaySpec);
		//图像管理
		pictureSpec = tabhost.newTabSpec("picture").setIndicator(pictureTabIndicator)
				.setContent(new DummyTabContent(getBaseContext()));
		tabhost.addTab(pictureSpec);
		//系统设置
		setSpec = tabhost.newTabSpec("setting").setIndicator(settingTabIndicator)
				.setContent(new DummyTabContent(getBaseContext()));
		tabhost.addTab(setSpec);
		//产品求助
		helpSpec = tabhost.newTabSpec("help").setIndicator(helpTabIndicator)
				.setContent(new DummyTabContent(getBaseContext()));
		tabhost.addTab(helpSpec);
		//不足7个标签时用不可见的占位标签补齐
		if(tabhost.getTabWidget().getChildCount()<7){
			int count = 7 - tabhost.getTabWidget().getChildCount();
			for (int i = 0; i < count; i++) {
				LinearLayout layout2 = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.tab_indicator, mVerticalTabWigdet, false);
				((ImageView)layout2.getChildAt(0)).setImageResource(R.drawable.maintab_picture);
				layout2.setVisibility(View.INVISIBLE);
				tabhost.addTab(tabhost.newTabSpec("view"+i).setIndicator(layout2)
						.setContent(new DummyTabContent(getBaseContext())));
			}
		}		

		// onGlobalLayout fires on every layout pass; the mTabHostHeight check makes the work below
		// run once, on the first pass with a non-zero measured height. While the height is still 0
		// it keeps retrying.
		ViewTreeObserver vto = tabhost.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (mTabHostHeight == 0) {
					mTabHostHeight = tabhost.getMeasuredHeight();
					initTabhost();
				}
			}
		});
		
		EyeHomeDevice[] mEyeHomeDevices = mDevicesManager.getAllDevices();
		if (mEyeHomeDevices != null && mEyeHomeDevices.length > 0) {
			tabhost.setCurrentTab(0);
		} else {
			tabhost.setCurrentTab(0);
		}
		// Assigned after the tabs exist; playVideoByNotification only posts when this field is
		// non-null.
		mHandler = new ProcessHandler(this);
		if(!Intents.isInitLib){
			AppUtil.init(this);
			AppUtil.loadAllDevicesFromDB(this);
			Intents.isInitLib = true;
		}
		// Built once per activity so the exit prompt reuses the same handler and message code.
		exitPromptDialog = new PromptDialog(this,mHandler,R.string.exit_title,R.string.exit_msg, MESSAGE_PROMPT_EXIT);
		
		// 初始化图片加载工具类imageloader
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(MainFragmentActivity.this)
		.threadPriority(Thread.NORM_PRIORITY-2)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.writeDebugLogs()
		.build();
		ImageLoader.getInstance().init(configuration);
	}

	/**
	 * Static so a message can be sent without holding the activity; the handler reaches the
	 * activity only through its weak reference.
	 */
	public static Handler mHandler;
	/**
	 * Being a static nested class with a WeakReference, the handler does not keep the activity
	 * alive while a delayed message, such as the 1500 ms playback request, waits in the queue.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<MainFragmentActivity> mWeakReference;

		public ProcessHandler(MainFragmentActivity mainActivity) {
			mWeakReference = new WeakReference<MainFragmentActivity>(mainActivity);
		}
		@Override
		public void handleMessage(Message msg) {
			final MainFragmentActivity mMainActivity = mWeakReference.get();
			switch (msg.what) {
			case MESSAGE_GOBACK:
				mMainActivity.goback();
				break;
			case MESSAGE_EXITBACK:
				// Ends the process immediately, with none of the library or database teardown done
				// by the exit branch below.
				System.exit(0);
				break;
			case MESSAGE_PROMPT_EXIT://程序退出
				// Exit order: show progress, stop live or remote playback, cancel alarm
				// notifications, then run library and database teardown on a worker thread,
				// which ends the process when done.
				mMainActivity.showExitProgressDialog();
				mMainActivity.saveData();//保存一些数据
				// Each system notification is cancelled by tag and id: the tag is the device name
				// and the id is the stored alarmIndex. For instance, a device "cam1" with two list
				// entries at alarmIndex 3 and 5 has notifications (cam1,3) and (cam1,5) cancelled.
				EyeHomeDevice[] mEyeHomeDevices = mMainActivity.mDevicesManager.getAllDevices();
				if (mEyeHomeDevices != null) {
					for (EyeHomeDevice eyeHomeDevice : mEyeHomeDevices) {
						for (NotificationInfo mNotificationInfo : PNotificationService.mNotificationInfoList) {
							if (eyeHomeDevice != null && mNotificationInfo.deviceName.equals(eyeHomeDevice.getDeviceName())) {
								((NotificationManager) mMainActivity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(eyeHomeDevice.getDeviceName(), mNotificationInfo.alarmIndex);
							}
						}
					}
				}
							
				// Teardown runs on a worker thread so the main thread can keep drawing the
				// progress dialog. Intents.isDeInitLib keeps the teardown to one run, while
				// System.exit is reached either way.
				new Thread(){
					@Override
					public void run() {
						if(!Intents.isDeInitLib){
							SCDevice.getInstance().deInitP2P();
							DBhelper.getInstance(mMainActivity).destroy();
							SCDevice.destroyAll();	
							mMainActivity.mDevicesManager.deleteAllDevices();	
							Intents.isDeInitLib = true;
						}						
						System.exit(0);//退出
					}
				}.start();
				break;
			// Reads the bundle built in playVideoByNotification. pushType falls back to -1 here
			// when the key is absent.
			case MESSAGE_PLAY_NOTIFICATION://从通知播放视频
				Bundle data = msg.getData();
				String deviceName = data.getString("devicename");
				String channel = data.getString("channel");
				int pushType = data.getInt("pushType",-1);
				boolean isPlayLive = data.getBoolean("isPlayLive");
				boolean isPush = data.getBoolean("push");
				if (isPlayLive) {
					if(!LiveFragment.isLiveToStop && !isPush){
						mMainActivity.playAlarmData(deviceName, channel,isPush,pushType);
					}else{
						mMainActivity.playAlarmData(deviceName, channel,isPush,pushType);
					}
					
				} else {
					// playTime and type go to the playback fragment as sent; the Calendar set from
					// playTime is not passed on.
					long playTime = data.getLong("play_time");
					int type = data.getInt("type");
					Calendar calendar = Calendar.getInstance();
					if(playTime>0){
						calendar.setTimeInMillis(playTime);
					}
					mMainActivity.playAlarmData(deviceName, channel, playTime, type);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 刷新各标签的图标和文字颜色
	 */
	private void initTabhost(){
		// Walks every indicator, placeholders included. The tab_indicator layout is assumed to
		// hold the icon at child 0 and the label at child 1.
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
			LinearLayout v = (LinearLayout) tabhost.getTabWidget().getChildAt(i);
			ImageView mTabIcon = (ImageView) v.getChildAt(0);
			setTabImage(mTabIcon,i);
			TextView mTextView = (TextView) v.getChildAt(1);
			setTabTextColor(mTextView,i);
		}
	}
	/**
	 * 设置Tab文字颜色
	 * @param mTextView
	 * @param i
	 */
	private void setTabTextColor(TextView mTextView,int i){		
		// The selected tab's label uses the menuitem_text colour and every other label is white.
		if (tabhost.getCurrentTab() == i) {
			mTextView.setTextColor(getResources().getColor(R.color.menuitem_text));
		}
		else {
			mTextView.setTextColor(getResources().getColor(android.R.color.white));
		}
	}
	/**
	 * 按固定的标签位置设置Tab图标的选中状态
	 * @param mTabIcon
	 * @param i
	 */
	private void setTabImage2(ImageView mTabIcon,int i){
		// Unlike setTabImage, this variant ties each icon to a fixed position (live at 0 through
		// help at 5) instead of the current selection, so it is only correct while the tabs keep
		// that order.
		switch (mTabIcon.getId()) {
			case R.drawable.maintab_livebutton:
				if (i == 0) {
					mTabIcon.setImageResource(R.drawable.maintab_livebutton_on);
				}else{
					mTabIcon.setImageResource(R.drawable.maintab_livebutton);
				}
				break;
			case R.drawable.maintab_remoteplay:
				if ( 1 == i) {
					mTabIcon.setImageResource(R.drawable.maintab_remoteplay_on);
				}else{
					mTabIcon.setImageResource(R.drawable.maintab_remoteplay);
				}
				break;		
			case R.drawable.maintab_localplay:
				if ( 2 == i) {
					mTabIcon.setImageResource(R.drawable.maintab_localplay_on);
				}else{
					mTabIcon.setImageResource(R.drawable.maintab_localplay);
				}
				break;
			case R.drawable.maintab_picture:
				if ( 3 == i) {
					mTabIcon.setImageResource(R.drawable.maintab_picture_on);
				}else{
					mTabIcon.setImageResource(R.drawable.maintab_picture);
				}
				break;
			case R.drawable.maintab_configbutton:
				if (4 == i) {
					mTabIcon.setImageResource(R.drawable.maintab_configbutton_on);
				}else{
					mTabIcon.setImageResource(R.drawable.maintab_configbutton);
				}
				break;
			case R.drawable.maintab_help:
				if (5 == i) {
					mTabIcon.setImageResource(R.drawable.maintab_help_on);
				}else{
					mTabIcon.setImageResource(R.drawable.maintab_help);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * 根据当前选中的标签设置Tab图标
	 * @param mTabIcon
	 * @param i
	 */
	private void setTabImage(ImageView mTabIcon,int i){
		// Switches on the view id, which findTabView set to the icon's normal drawable id, so the
		// id tells which tab the icon belongs to. For example, with live at index 0 selected, the
		// icon with id maintab_livebutton gets maintab_livebutton_on, and all other icons get
		// their plain drawables. Icons with any other id fall to default and are left unchanged.
		switch (mTabIcon.getId()) {
			case R.drawable.maintab_livebutton:
				if (tabhost.getCurrentTab() == i) {
					mTabIcon.setImageResource(R.drawable.maintab_livebutton_on);
				}else{
					mTabIcon.setImageResource(R.drawable.maintab_livebutton);
				}
				break;
			case R.drawable.maintab_remoteplay:
				if ( tabhost.getCurrentTab() == i) {
					mTabIcon.setImageResource(R.drawable.maintab_remoteplay_on);
				}else{
					mTabIcon.setImageResource(R.drawable.maintab_remoteplay);
				}
				break;		
			case R.drawable.maintab_localplay:
				if ( tabhost.getCurrentTab() == i) {
					mTabIcon.setImageResource(R.drawable.maintab_localplay_on);
				}else{
					mTabIcon.setImageResource(R.drawable.maintab_localplay);
				}
				break;
			case R.drawable.maintab_picture:
				if ( tabhost.getCurrentTab() == i) {
					mTabIcon.setImageResource(R.drawable.maintab_picture_on);
				}else{
					mTabIcon.setImageResource(R.drawable.maintab_picture);
				}
				break;
			case R.drawable.maintab_configbutton:
				if (tabhost.getCurrentTab() == i) {
					mTabIcon.setImageResource(R.drawable.maintab_configbutton_on);
				}else{
					mTabIcon.setImageResource(R.drawable.maintab_configbutton);
				}
				break;
			case R.drawable.maintab_help:
				if (tabhost.getCurrentTab() == i) {
					mTabIcon.setImageResource(R.drawable.maintab_help_on);
				}else{
					mTabIcon.setImageResource(R.drawable.maintab_help);
				}
				break;
			case R.drawable.maintab_repair:
				if (tabhost.getCurrentTab() == i) {
					mTabIcon.setImageResource(R.drawable.maintab_repair_on);
				}else{
					mTabIcon.setImageResource(R.drawable.maintab_repair);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * 每30秒发送一条模拟的推送广播
	 */
	private void testTUTKPUSH(){
		// Starts a thread that loops forever, sleeping 30 s and then sending a local broadcast
		// with fixed extras. An interrupt is only printed and the loop carries on.
		new Thread(){
			@Override
			public void run() {
				
				while(true){
					try {
						sleep(30000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent();
					intent.setAction("com.google.android.c2dm.intent.RECEIVE");

					Bundle data = new Bundle();
					data.putString("uid", "V41YTW5FNDVFFPF8111A");
					data.putString("event_type", "0");
					data.putString("event_time", "1190536113");

					intent.putExtras(data);

					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
				}
			}
		}.start();
	}
	
	/**
	 * 从通知播放直播视频
	 * @param deviceName
	 * @param channel
	 * @param isPush
	 * @param pushType
	 */
	private void playAlarmData(String deviceName, String channel,boolean isPush,int pushType) {
		// Sends the request to the live fragment only if one is registered under "live"; otherwise
		// the request is dropped.
		LiveFragment liveFragment = (LiveFragment) getSupportFragmentManager().findFragmentByTag("live");
		if (liveFragment != null) {
			liveFragment.playVideoByNotification(deviceName, channel,isPush,pushType);
		}
	}
	
	/**
	 * 从通知播放远程回放视频
	 * @param deviceName
	 * @param channel
	 * @param playTime
	 * @param type
	 */
	private void playAlarmData(String deviceName, String channel, long playTime,int type) {
		// Same lookup for the playback fragment; the request is dropped when no fragment is tagged
		// "playback".
		PlaybackFragment playbackFragment = (PlaybackFragment) getSupportFragmentManager().findFragmentByTag("playback");
		if (playbackFragment != null) {
			playbackFragment.playVideoByNotification(deviceName, channel, playTime,type);
		}
	}
	
	/**
	 * Expects progressDialog to have been created by showExitProgressDialog. It calls the
	 * framework's back handling directly, skipping this class's onBackPressed override.
	 */
	private void goback(){
		if(progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		super.onBackPressed();
	}
	
	/**
	 * 显示退出进度框
	 */
	private void showExitProgressDialog() {
		// A new dialog is created on each call, replacing the reference to any earlier one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMsgText(R.string.exiting_msg);
		progressDialog.show();
	}
	
	private void finishView() {
		finish();
		// overridePendingTransition has to follow finish to apply the zoom animation to this exit.
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}
	
	/**
	 * 保存数据 停止播放
	 */
	private void saveData() {
		// Picks the fragment from the title text, which the tab listener sets per tab. For
		// example, on the live tab the title equals title_menu_live, so
		// LiveFragment.progressStop(true) runs. On local play, pictures, settings or help nothing
		// is stopped.
		if (mTitleBarTextView.getText().equals(getString(R.string.title_menu_live))) {
			LiveFragment liveFragment = (LiveFragment) getSupportFragmentManager().findFragmentByTag("live");
			liveFragment.progressStop(true);
		} else if (mTitleBarTextView.getText().equals(getString(R.string.title_menu_remote_play))) {
			PlaybackFragment playbackFragment = (PlaybackFragment) getSupportFragmentManager().findFragmentByTag("playback");
			playbackFragment.progressStop(true);
		}
	}
	
	/**
	 * 查找tabwidget，并且初始化
	 */
	private void findTabView(){
		// Inflates the six indicators from tab_indicator without attaching them. The TabHost
		// attaches them when the specs are added. Each icon's id is set to its drawable id for
		// setTabImage to switch on. Child 2, a spacer, is made INVISIBLE so it still takes up
		// room.
		liveTabIndicator = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, mVerticalTabWigdet, false);//查找
		ImageView ivTab1 = (ImageView) liveTabIndicator.getChildAt(0);
		ivTab1.setId(R.drawable.maintab_livebutton);//设置各个IV的ID
		ivTab1.setImageResource(R.drawable.maintab_livebutton);//设置各个IV的图标
		
		playTabIndicator = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, mVerticalTabWigdet, false);//查找
		ImageView ivTab2 = (ImageView) playTabIndicator.getChildAt(0);
		ivTab2.setId(R.drawable.maintab_remoteplay);
		ivTab2.setImageResource(R.drawable.maintab_remoteplay);
		
		localPlayTabIndicator = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, mVerticalTabWigdet, false);//查找
		ImageView ivTab3 = (ImageView) localPlayTabIndicator.getChildAt(0);
		ivTab3.setId(R.drawable.maintab_localplay);
		ivTab3.setImageResource(R.drawable.maintab_localplay);
		
		pictureTabIndicator = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, mVerticalTabWigdet, false);//查找
		ImageView ivTab4 = (ImageView) pictureTabIndicator.getChildAt(0);
		ivTab4.setId(R.drawable.maintab_picture);
		ivTab4.setImageResource(R.drawable.maintab_picture);
		
		settingTabIndicator = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, mVerticalTabWigdet, false);//查找
		ImageView ivTab5 = (ImageView) settingTabIndicator.getChildAt(0);
		ivTab5.setId(R.drawable.maintab_configbutton);
		ivTab5.setImageResource(R.drawable.maintab_configbutton);
		
		helpTabIndicator = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, mVerticalTabWigdet, false);//查找
		ImageView ivTab6 = (ImageView) helpTabIndicator.getChildAt(0);
		ivTab6.setId(R.drawable.maintab_help);
		ivTab6.setImageResource(R.drawable.maintab_help);
		
		TextView tvTab1 = (TextView) liveTabIndicator.getChildAt(1);
		tvTab1.setVisibility(View.VISIBLE);
		tvTab1.setText(R.string.title_menu_live);
		ImageView tabSpace1 = (ImageView) liveTabIndicator.getChildAt(2);
		tabSpace1.setVisibility(View.INVISIBLE);
		
		TextView tvTab2 = (TextView) playTabIndicator.getChildAt(1);
		tvTab2.setVisibility(View.VISIBLE);
		tvTab2.setText(R.string.title_menu_remote_play);
		ImageView tabSpace2 = (ImageView) playTabIndicator.getChildAt(2);
		tabSpace2.setVisibility(View.INVISIBLE);
		
		TextView tvTab3 = (TextView) localPlayTabIndicator.getChildAt(1);
		tvTab3.setVisibility(View.VISIBLE);
		tvTab3.setText(R.string.title_menu_local_play);
		ImageView tabSpace3 = (ImageView) localPlayTabIndicator.getChildAt(2);
		tabSpace3.setVisibility(View.INVISIBLE);
		
		TextView tvTab4 = (TextView) pictureTabIndicator.getChildAt(1);
		tvTab4.setVisibility(View.VISIBLE);
		tvTab4.setText(R.string.title_image_manager);
		ImageView tabSpace4 = (ImageView) pictureTabIndicator.getChildAt(2);
		tabSpace4.setVisibility(View.INVISIBLE);
		
		TextView tvTab5 = (TextView) settingTabIndicator.getChildAt(1);
		tvTab5.setVisibility(View.VISIBLE);
		tvTab5.setText(R.string.title_config_view);
		ImageView tabSpace5 = (ImageView) settingTabIndicator.getChildAt(2);
		tabSpace5.setVisibility(View.INVISIBLE);
		
		TextView tvTab6 = (TextView) helpTabIndicator.getChildAt(1);
		tvTab6.setVisibility(View.VISIBLE);
		tvTab6.setText(R.string.title_menu_help);
		ImageView tabSpace6 = (ImageView) helpTabIndicator.getChildAt(2);
		tabSpace6.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 隐藏软键盘
	 */
	private void hideIME() {
		// Hides the keyboard through the focused view's window token and does nothing when no view
		// has focus or the token is null.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			View view = this.getCurrentFocus();
			if (view != null) {
				IBinder mTokenBinder = view.getApplicationWindowToken();
				if (mTokenBinder != null) {
					imm.hideSoftInputFromWindow(mTokenBinder,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		//程序退出
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registration happens on each resume and is undone in onStop, so broadcasts reach this
		// activity only while it is started.
		application.addActivity(this);
		initBroadcastReceiver();
		isOnStart = true;
		//处理从通知播放的视频
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null) {
				playVideoByNotification(intent);
				intent.replaceExtras((Bundle) null);
			}
		}
	}
	
	@Override
	protected void onStop() {
		// Unregisters before super.onStop; the flag lets the next onResume register again.
		isOnStart = false;
		unregisterReceiver();//取消注册消息
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the shared start flag and drops this activity from the application's list,
		// balancing addActivity in onResume.
		Intents.isStartInit = false;
		application.removeActivity(this);
		super.onDestroy();
	}
	
	/**
	 * 播放视频通过Notification
	 */
	private void playVideoByNotification(Intent intent) {
		// Selects the live or playback tab first, so the listener adds or reattaches that
		// fragment. It then posts the details to the handler 1500 ms later, where playAlarmData
		// looks the fragment up by tag. pushType read here defaults to 0 when absent.
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			boolean isPlayLive = bundle.getBoolean("isPlayLive");
			if (isPlayLive) {
				tabhost.setCurrentTabByTag("live");
			} else {
				tabhost.setCurrentTabByTag("playback");
			}
			boolean isPush = bundle.getBoolean("push");
			String deviceName = bundle.getString("devicename");
			int pushType = bundle.getInt("pushType");
			String channel = bundle.getString("channel");
			if (mHandler != null) {
				Message message = mHandler.obtainMessage();
				message.what = MESSAGE_PLAY_NOTIFICATION;
				Bundle data = new Bundle();// 创建Bundle对象，并将要传递的数据添加到Bundle对象中
				data.putString("devicename", deviceName);
				data.putString("channel", channel);
				data.putBoolean("push", isPush);
				data.putBoolean("isPlayLive", isPlayLive);
				data.putInt("pushType", pushType);
				if (!isPlayLive) {
					data.putLong("play_time", bundle.getLong("play_time"));
					data.putInt("type", bundle.getInt("type"));
				}
				message.setData(data);
				mHandler.sendMessageDelayed(message, 1500);
			}
			
			// Refreshes the unread-alarm badge whether or not a notification is cancelled below.
			refreshAlarmIcon();
			//是否需要清除系统通知
			if (isPush && bundle.getInt("alarmindex", -1) != -1) {
				for (NotificationInfo mNotificationInfo : PNotificationService.mNotificationInfoList) {
					if (mNotificationInfo.deviceName.equals(deviceName)
							&& (channel == null ? mNotificationInfo.channel == null : channel.equals(mNotificationInfo.channel))) {
						((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(deviceName, mNotificationInfo.alarmIndex);
					}
				}
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are read, and data must then be non-null. The scanned text in
		// decode_content goes one of three ways: with IntentQRtab it fills the QR add list (this
		// wins when both flags are set); with only IntentWifitab it opens Wi-Fi info and becomes
		// the P2P id; with neither it becomes the DDNS id. Every path calls through mSettingView,
		// so the setting tab must have been opened before.
		if (RESULT_OK == resultCode) {
			String textCode = data.getExtras().getString("decode_content");
			//判断配置wifi时候的验证
			IntentWifitab = data.getExtras().getBoolean("IntentWifitab");
			IntentQRtab = data.getExtras().getBoolean("IntentQRtab");
			if(IntentWifitab||IntentQRtab){
				if(IntentQRtab){
					mSettingView.showAddQRcodeDeviceList(textCode);
				}else{
					mSettingView.showDeviceWifiInfo();
					mSettingView.setWifiP2pID(textCode);
				}
			}else{
				//扫描结果作为DDNS ID
				mSettingView.setDDNSID(textCode);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Dispatches by action string. Two actions start playback from the intent's extras. Login
	 * changes go to the fragment of the current tab. Alarm refreshes update the badge, plus the
	 * settings badge when that tab is current. Bind and unbind events go to settings. Alarm
	 * dialogs show a snack bar. Device refreshes go to mSettingView whichever tab is current.
	 */
	class LocalBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.raysharp.intent.action.PLAY_ALARM_VIDEO")) {
				playVideoByNotification(intent);
			} else if (intent.getAction().equals("com.client.rxcamviewhd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO")) {
				playVideoByNotification(intent);
			} else if (intent.getAction().equals("com.raysharp.intent.action.REFRESH_ALARM_MSG")) {
				refreshAlarmIcon();
				if (mCurrTabId.equalsIgnoreCase("setting")) {
					SettingFragment settingFragment = (SettingFragment) getSupportFragmentManager().findFragmentByTag("setting");
					if (settingFragment != null) {
						settingFragment.refreshAlarmIcon();
					}
				}
			} else if (intent.getAction().equals("com.client.rxcamviewhd.LOGIN_DATA_CHANGE")) {//登录数据发生了变化
				// Login changes are forwarded only to live, playback or settings, and only when
				// that tab is the current one; other tabs ignore them.
				if(mCurrTabId !=null){
					if (mCurrTabId.equalsIgnoreCase("live")) {
						LiveFragment liveFragment = (LiveFragment) getSupportFragmentManager().findFragmentByTag("live");
						if (liveFragment != null) {
							liveFragment.progressReceive(intent);
						}
					} else if (mCurrTabId.equalsIgnoreCase("playback")) {
						PlaybackFragment playbackFragment = (PlaybackFragment) getSupportFragmentManager().findFragmentByTag("playback");
						if (playbackFragment != null) {
							playbackFragment.progressReceive(intent);
						}
					} else if (mCurrTabId.equalsIgnoreCase("setting")) {
						SettingFragment settingFragment = (SettingFragment) getSupportFragmentManager().findFragmentByTag("setting");
						if (settingFragment != null) {
							settingFragment.progressReceive(intent);
						}
					}
				}
			} else if (intent.getAction().equals("com.raysharp.intent.action.DEVICE_BIND_START") || intent.getAction().equals("com.raysharp.intent.action.DEVICE_UNBIND_START")
					|| intent.getAction().equals("com.raysharp.intent.action.DEVICE_BIND_END") || intent.getAction().equals("com.raysharp.intent.action.DEVICE_UNBIND_END")) {
				if (mCurrTabId.equalsIgnoreCase("setting")) {
					SettingFragment settingFragment = (SettingFragment) getSupportFragmentManager().findFragmentByTag("setting");
					if (settingFragment != null) {
						settingFragment.progressReceiveInAlarmManagerLayout(intent);
					}
				}
			} else if (intent.getAction().equals("com.raysharp.intent.action.SHOW_ALARM_DIALOG")) {
				showNotificationDialog(intent);
			}else if(intent.getAction().equals("com.raysharp.intent.action.REFRESH_DEV_MSG")){
				if (mSettingView != null) {
					mSettingView.showDeviceInfo(intent);
				}
			}
		}
	}
	
	/**
	 * 注册广播
	 */
	private void initBroadcastReceiver() {
		// The receiver, filter and manager are created lazily on first resume and reused
		// afterwards; registration itself is guarded by isRegisterPushBroadcast.
		if (mNotifyReceiver == null) {
			mNotifyReceiver = new LocalBroadcastReceiver();
		}

		if (mIntentFilter == null) {
			mIntentFilter = new IntentFilter();
		}
		if (mLocalBroadcastManager == null) {
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		}
		mIntentFilter.addAction("com.client.rxcamviewhd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO");
		mIntentFilter.addAction("com.client.rxcamviewhd.LOGIN_DATA_CHANGE");
		mIntentFilter.addAction("com.raysharp.intent.action.PLAY_ALARM_VIDEO");
		mIntentFilter.addAction("com.raysharp.intent.action.REFRESH_ALARM_MSG");
		mIntentFilter.addAction("com.raysharp.intent.action.DEVICE_BIND_START");
		mIntentFilter.addAction("com.raysharp.intent.action.DEVICE_UNBIND_START");
		mIntentFilter.addAction("com.raysharp.intent.action.DEVICE_BIND_END");
		mIntentFilter.addAction("com.raysharp.intent.action.DEVICE_UNBIND_END");
		mIntentFilter.addAction("com.raysharp.intent.action.SHOW_ALARM_DIALOG");
		mIntentFilter.addAction("com.raysharp.intent.action.REFRESH_DEV_MSG");
		if (!isRegisterPushBroadcast) {
			mLocalBroadcastManager.registerReceiver(mNotifyReceiver, mIntentFilter);
			isRegisterPushBroadcast = true;
		}

	}
	
	/**
	 * 取消注册广播
	 */
	private void unregisterReceiver() {
		// Unregisters only a receiver that is currently registered, so calling this twice in a row
		// is harmless.
		if (mNotifyReceiver != null && isRegisterPushBroadcast) {
			mLocalBroadcastManager.unregisterReceiver(mNotifyReceiver);
			isRegisterPushBroadcast = false;
		}
	}
	
	protected void showNotificationDialog(Intent intent) {
		// Expects an AlarmInfo stored under "alarmInfo". Any bar still showing is dismissed before
		// the new one replaces the static reference.
		if (intent != null && intent.getExtras() != null) {
			Bundle data = intent.getExtras();
			if (mSnackBar != null && mSnackBar.isShowing()) {
				mSnackBar.dismiss();
			}
			mSnackBar = new SnackBar(this, (AlarmInfo)data.getSerializable("alarmInfo"));
			mSnackBar.show();
		}
	}
	
	/**
	 * Lists the six menu titles from menuTextlist. getItem and getItemId both return the position.
	 * mSelectedTag starts at 0, so the first row shows in the highlight colour and the rest in
	 * white.
	 */
	class MenuTextAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private int mSelectedTag;

		public MenuTextAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			menuTextlist.clear();
			menuTextlist.add(R.string.title_menu_live);
			menuTextlist.add(R.string.title_menu_remote_play);
			menuTextlist.add(R.string.title_menu_local_play);
			menuTextlist.add(R.string.title_menu_image);
			menuTextlist.add(R.string.title_menu_device);
			menuTextlist.add(R.string.title_menu_help);
		}

		@Override
		public int getCount() {
			return menuTextlist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.mainmenutextlist, null);
				holder = new ViewHolder();
				holder.menuText = (TextView) convertView.findViewById(R.id.maintext);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Sets each row's id to its string resource id, so a row can be identified by which
			// title it shows.
			convertView.setId(menuTextlist.get(position));
			holder.menuText.setText(menuTextlist.get(position));
			if (mSelectedTag == position) {
				holder.menuText.setTextColor(getResources().getColor(R.color.menuitem_text));
			} else {
				holder.menuText.setTextColor(getResources().getColor(R.color.white));
			}
			return convertView;
		}

		class ViewHolder {
			TextView menuText;
		}
	}
	
	/**
	 * 刷新告警信息图标显示
	 */
	private void refreshAlarmIcon() {
		// Shows the badge with the count of alarms not yet selected, and hides it when that count
		// is 0 or the list is null. For example, with 3 unselected alarms it becomes visible with
		// the text "3".
		if (PNotificationService.mAlarmInfoList != null && PNotificationService.getAlarmListNotSel() > 0) {
			mAlarmManagerIconLayout.setVisibility(View.VISIBLE);
			mAlarmManagerIconLayout.getButtonFloatText().getTextView().setText(String.valueOf(PNotificationService.getAlarmListNotSel()));
		} else {
			mAlarmManagerIconLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Adds or clears FLAG_KEEP_SCREEN_ON on the window, and skips the call when there is no
	 * window.
	 */
	private void keepScreenOn(boolean isKeepScreenOn) {
		if (isKeepScreenOn) {
			if (getWindow() != null)
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			if (getWindow() != null)
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
