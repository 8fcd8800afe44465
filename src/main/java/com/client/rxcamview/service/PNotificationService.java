/*
 * Receives alarm push messages from three channels (GCM intents, and intents carrying the bd and
 * xg receive actions). For each message it finds the sending device and turns the alarm into one
 * of two things: a system notification when the app is in the background, or an AlarmInfo plus
 * local broadcasts when it is in the foreground. onStartCommand dispatches by action to one
 * progress method per channel, and each checks the device and calls its matching send method.
 * Tapping a notification restarts this service with PROGRESS_PLAY_ALARM_VIDEO, which opens or
 * signals the main screen. Alarm records and posted notification ids live in public static lists
 * shared with the rest of the app.
 */
package com.client.rxcamview.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.client.rxcamview.R;
import com.client.rxcamview.activity.MainActivity;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.hd.activity.MainFragmentActivity;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.receiver.NotificationBroadcastReceiver;
import com.client.rxcamview.receiver.PushRegisterBroadcastReceiver;
import com.client.rxcamview.timebar.TimeBarUtil;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.Utils;
import com.client.rxcamview.viewdata.AlarmInfo;
import com.client.rxcamview.viewdata.AlarmType;
import com.client.rxcamview.viewdata.NotificationInfo;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Started-only service; onCreate must run first because it creates mLocalBroadcastManager and the
 * alarm type table that every send method uses.
 */
public class PNotificationService extends Service{
	private final	String	TAG		=	PNotificationService.class.getSimpleName();
	/**
	 * Alarm type names indexed by the numeric alarm type from a push message; the order of the
	 * adds in onCreate is the mapping.
	 */
	private 	ArrayList<AlarmType>	mAlarmTypelList;
	private 	NotificationManager	mNotificationManager;
	private 	IntentFilter	mIntentFilter;
	private 	LocalBroadcastManager	mLocalBroadcastManager;
	/**
	 * Set to UTC in onCreate and overwritten by each send method with the alarm time, so its value
	 * is always the last alarm handled (or creation time if none yet).
	 */
	private		Calendar		mCalendar	= Calendar.getInstance();
	private 	PushRegisterBroadcastReceiver 	mNotifyReceiver;
	/**
	 * Tag and id of every system notification this service posts, shared statically so other
	 * classes can find them.
	 */
	public 		static 	LinkedList<NotificationInfo> mNotificationInfoList = new	LinkedList<NotificationInfo>();
	/**
	 * Alarms shown while the app was in the foreground, or tapped from a notification; read
	 * statically elsewhere, for example by getAlarmListNotSel.
	 */
	public static 	List<AlarmInfo>	mAlarmInfoList	=new ArrayList<AlarmInfo>();
	private	DevicesManager					mDevicesManager;
	
	/**
	 * Last known network state, compared against the current one in progressNetConnectivityChange
	 * so login or logout only runs on a change.
	 */
	private		boolean	isConnected			=	false;

	/**
	 * Guards initBroadcastReceiver and onDestroy so the local receiver is registered and
	 * unregistered at most once each.
	 */
	private		boolean	isRegister			=	false;
	/**
	 * Added to a fixed base to form each notification id and PendingIntent request code; it only
	 * grows, giving each posted notification its own id.
	 */
	private	int			noticeIndex			=	0;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is driven only through startService intents.
		return null;
	}

	@Override
	public  void onCreate() {
		// Registered first because this also creates mLocalBroadcastManager, which the send
		// methods need.
		initBroadcastReceiver();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		// Fourteen types are added; getAlarmType(int) returns null for any type outside 0 to 13.
		mAlarmTypelList = new ArrayList<AlarmType>();
		mAlarmTypelList.clear();
		mAlarmTypelList.add(new AlarmType(getResources().getString(R.string.alarm_name_io)));
		mAlarmTypelList.add(new AlarmType(getResources().getString(R.string.alarm_name_motion)));
		mAlarmTypelList.add(new AlarmType(getResources().getString(R.string.alarm_name_ai)));
		mAlarmTypelList.add(new AlarmType(getResources().getString(R.string.alarm_name_avd)));
		mAlarmTypelList.add(new AlarmType(getResources().getString(R.string.alarm_name_ai_rule)));
		mAlarmTypelList.add(new AlarmType(getResources().getString(R.string.alarm_name_video_loss)));
		mAlarmTypelList.add(new AlarmType(getResources().getString(R.string.alarm_name_hdd)));
		mAlarmTypelList.add(new AlarmType(getResources().getString(R.string.alarm_name_dev_status)));
		mAlarmTypelList.add(new AlarmType(getResources().getString(R.string.alarm_name_telmodule)));
		mAlarmTypelList.add(new AlarmType(getResources().getString(R.string.alarm_name_mdvr)));
		mAlarmTypelList.add(new AlarmType(getResources().getString(R.string.alarm_name_iccard)));
		mAlarmTypelList.add(new AlarmType(getResources().getString(R.string.alarm_name_record_status)));
		mAlarmTypelList.add(new AlarmType(getResources().getString(R.string.alarm_name_hdd_status)));
		mAlarmTypelList.add(new AlarmType(getResources().getString(R.string.alarm_name_ftp_upgrade)));
		
		mDevicesManager = DevicesManager.getInstance(this);
		isConnected = AppUtil.checkAllNetWorkConnected(PNotificationService.this);
		
		// Called unconditionally, before the one-time library initialisation below.
		AppUtil.initTableValue(this);
		
		// Intents.isInitLib is shared with the rest of the app, so the library and device list are
		// loaded only once per process; destoryAll resets it.
		if(!Intents.isInitLib){
			AppUtil.init(this);
			AppUtil.loadAllDevicesFromDB(PNotificationService.this);
			Intents.isInitLib				=	true;
		}
			
		initBaiduPush();
		super.onCreate();
	}
	
	private void initTencentPush(){
		Log.e(TAG, "initTencentPush************");
		// Turns on XG debug mode, then registers this app with XGPushManager.
		XGPushConfig.enableDebug(this, true);
		XGPushManager.registerPush(this);

	}
	
	private void initBaiduPush(){
		Log.i(TAG, "initBaiduPush************");
		// Debug mode is off; the API key comes from the manifest meta-data entry BD_API_KEY.
		PushSettings.enableDebugMode(this, false);
		PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this, "BD_API_KEY"));
		Log.i(TAG, "startWork************");
	}
	
	private void testSendMsg(){
		// Starts a thread that never stops, calling sendBDNotification with fixed arguments every
		// 5 seconds; interrupts are only printed, so the loop continues.
		new Thread(){
			@Override
			public void run() {
				while(true){
					sendBDNotification("00-23-63-32-61-AE", "1-0-0-0-0-0-0-0", 0, "2015-05-14 10:14:50");
					try {
						Thread.sleep(5000);
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	@Override
	public  int onStartCommand(Intent intent, int flags, int startId) {	
		// START_NOT_STICKY means the system will not restart the service with a null intent, but
		// the null check still covers any other null delivery.
		if(intent != null){
			String action = intent.getAction();
			if("com.google.android.c2dm.intent.RECEIVE".equals(action)){
				progressTKMsg(intent);
				// Releases the wake lock taken when the wakeful receiver started this service; it
				// follows the handling so the device stays awake until the alarm is processed.
				NotificationBroadcastReceiver.completeWakefulIntent(intent);
			}else if("com.raysharp.intent.action.PROGRESS_PLAY_ALARM_VIDEO".equals(action)){
				Bundle data = intent.getExtras();
				if (data != null) {
					// Missing extras fall back to Bundle defaults: null strings, 0 for the numbers
					// and false for select.
					progressPlayAlarmVideo(data.getString("devicename"), data.getString("channel"), data.getLong("play_time"), data.getString("title_str"), data.getString("msg_str"), data.getBoolean("select"), data.getInt("alarmindex"), data.getInt("pushType"));
				}
			}else if("com.raysharp.intent.action.bd.RECEIVE".equals(action)){
				progressBDMsg(intent);
			}else if("com.raysharp.intent.action.xg.RECEIVE".equals(action)){
				progressXGMsg(intent);
			}
		}
		return START_NOT_STICKY;
	}
	
	/**
	 * Logs in all devices when the network comes back and logs them out, without deleting them,
	 * when it drops; nothing happens if the state is unchanged.
	 */
	private	void	progressNetConnectivityChange(){
		boolean	isCurrConnected	=	AppUtil.checkAllNetWorkConnected(PNotificationService.this);
		if(isConnected != isCurrConnected){
			isConnected	=	isCurrConnected;
			if(isConnected)
				mDevicesManager.loginAllDev(this);
			else
				mDevicesManager.logoutAllDevicesNoDel();
		}
	}
	
	/**
	 * Runs when the user taps an alarm notification. If the target activity has not started, it is
	 * launched with the alarm extras. Otherwise the same extras go out as a PLAY_ALARM_VIDEO local
	 * broadcast to the running screen.
	 */
	private	void progressPlayAlarmVideo(String deviceName, String channel, long playTime, String title, String msg, boolean isSelect, int alarmIndex, int pushType){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("push", true);
		bundle.putString("devicename", deviceName);
		bundle.putString("channel", channel);
		bundle.putInt("alarmindex", alarmIndex);
		bundle.putInt("pushType", pushType);
		bundle.putString("msg_str", msg);
		bundle.putString("title_str", title);
		bundle.putBoolean("isPlayLive", true);
		intent.putExtras(bundle);
		// AppUtil.isTable false targets MainActivity, true targets MainFragmentActivity; each
		// branch checks that activity's own isOnStart flag.
		if(!AppUtil.isTable){
			if(!MainActivity.isOnStart){
				intent.setClass(this, MainActivity.class);
				// NEW_TASK is required when starting an activity from a service context; CLEAR_TOP
				// drops activities above an existing instance.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else{
				intent.setAction("com.raysharp.intent.action.PLAY_ALARM_VIDEO");
				mLocalBroadcastManager.sendBroadcast(intent);
			}
		}else{
			if(!MainFragmentActivity.isOnStart){
				intent.setClass(this, MainFragmentActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else{
				intent.setAction("com.raysharp.intent.action.PLAY_ALARM_VIDEO");
				mLocalBroadcastManager.sendBroadcast(intent);
			}
		}
		// Notifications always put select=false, so a tap records the alarm. The time stored is
		// whatever mCalendar last held, not the tap time.
		if(!isSelect){
			mAlarmInfoList.add(new AlarmInfo(deviceName, title, channel, msg, true, mCalendar.getTimeInMillis(), 4, true, pushType));
		}
	}
	
	private	void	progressTKMsg(Intent intent){
		Bundle extras = intent.getExtras();
		// Handles GCM messages: the device is found by the uid push id and must have push enabled.
		// The event_type extra packs channel and alarm type, and is split before
		// sendTKNotification.
		if (!extras.isEmpty()) {
			String	uid					=	extras.getString("uid");
			if(uid != null && !uid.equals("")){
				EyeHomeDevice		deviceBean		=	mDevicesManager.getEyeHomeDeviceByPushID(uid);
				if(deviceBean != null && deviceBean.isUsedPush()){
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
					String messageType = gcm.getMessageType(intent);
					if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
						String	eventTypeStr	=	extras.getString("event_type");
						String	event_time		=	extras.getString("event_time");
						int 	event			=	0;
						try{
							// On a parse failure event stays 0, so the alarm is reported as
							// channel 0 with type 0.
							event = Integer.parseInt(eventTypeStr);
						}catch(NumberFormatException ex){
							ex.printStackTrace();
						}
						int event_channel		=	getChannelIndexFromEventType(event);
						int	event_type			=	getEventFromEventType(event);
						sendTKNotification(uid, String.valueOf(event_channel), event_type, event_time);	
					}
				}
			}
		}
	}

	private	void	progressBDMsg(Intent intent){
		Bundle 	extras = intent.getExtras();
		// The channel arrives as a string of dash-separated values and the alarm type as an int.
		// Messages from unknown devices, or devices with push disabled, are dropped here.
		if (!extras.isEmpty()){
			String	macAddr		=	extras.getString("pushID");
			String	event_channel	=	extras.getString("channelID");
			int		event_type		=	extras.getInt("alarmType");
			String	event_time		=	extras.getString("alarmTime");
			if(macAddr != null && !macAddr.equals("")){
				EyeHomeDevice		deviceBean		=	mDevicesManager.getEyeHomeDeviceByMacAddr(macAddr);
				if(deviceBean != null && deviceBean.isUsedPush()){
					sendBDNotification(macAddr, event_channel, event_type, event_time);
				}
			}
		}
	}
	
	private	void	progressXGMsg(Intent intent){
		Bundle 	extras = intent.getExtras();
		if (!extras.isEmpty()){
			String	macAddr		=	extras.getString("pushID");
			// XG sends the channel as an int, converted to a string so sendXGNotification can
			// parse it the same way as the other paths.
			String	event_channel	=	String.valueOf(extras.getInt("channelID"));
			int		event_type		=	extras.getInt("alarmType");
			String	event_time		=	extras.getString("alarmTime");
			if(macAddr != null && !macAddr.equals("")){
				EyeHomeDevice		deviceBean		=	mDevicesManager.getEyeHomeDeviceByMacAddr(macAddr);
				if(deviceBean != null && deviceBean.isUsedPush()){
					sendXGNotification(macAddr, event_channel, event_type, event_time);
				}
			}
		}
	}

	@Override
	public  void onDestroy() {
		// Unregisters the local receiver only if initBroadcastReceiver registered it.
		if(isRegister){
			if (mNotifyReceiver != null) {
				mLocalBroadcastManager.unregisterReceiver(mNotifyReceiver);
			}
			isRegister		=	false;
		}
		// Native and database teardown happens only when AppUtil reports the app is no longer
		// running; otherwise the rest of the app still needs them.
		if(!AppUtil.isAppRunning(this))
			destoryAll();
		PushManager.stopWork(this);
		super.onDestroy();
	}
	
	@SuppressWarnings("deprecation")
	private	void sendTKNotification(String uid, String event_channel, int event_type, String event_time){
		EyeHomeDevice	dev			=	mDevicesManager.getEyeHomeDeviceByPushID(uid);
		if(dev == null){
			Intent intent = new Intent(this, PushRegisterIntentService.class);
			Bundle data = new Bundle();
			data.putString("pushid", uid);
			intent.putExtras(data);
			intent.setAction("com.raysharp.intent.action.DISABLE_DEVICE_PUSH");
			startService(intent);		
		}else{
			String deviceName			=	dev.getDeviceName();

			String titleStr = getString(R.string.alarm_content_head);
			AlarmType alarmType	=	getAlarmType(event_type);
			if(alarmType	!=	null)
				titleStr			=	alarmType.getName();
			// A new formatter per call; the date is formatted in the device's default time zone
			// and locale, for example 13:05 21/03.
			DateFormat 	mAlarmDateFormat	= new SimpleDateFormat("HH:mm dd/MM", Locale.getDefault());
			try {
				// the event time is given in seconds
				long time			=	Long.parseLong(event_time);
				mCalendar.setTimeInMillis(time	* 1000);
				String dateStr 	=   mAlarmDateFormat.format(mCalendar.getTime());
				
				StringBuffer stringBuffer	=	new StringBuffer();
				String tempDevName			=	deviceName;
				// Names over 15 characters are cut to the first 10 plus "..", so a 16-character
				// name becomes 12 characters.
				if(tempDevName.length() > 15)
					tempDevName	=	tempDevName.substring(0, 10) + "..";
				stringBuffer.append(getString(R.string.alarm_device_name));
				stringBuffer.append(":");
				stringBuffer.append(tempDevName);
				stringBuffer.append(" " + getString(R.string.channel));
				// Channel numbers arrive 0-based and are shown 1-based: channel 0 displays as 1.
				stringBuffer.append(":" + (Integer.parseInt(event_channel) + 1));
				stringBuffer.append(" " + dateStr);
				
				// Background: post a system notification whose tap restarts this service.
				// Foreground: record an AlarmInfo and tell the UI by local broadcast.
				if(AppUtil.isApplicationBroughtToBackground(getApplicationContext())){
					@SuppressWarnings("deprecation")
					Notification notification 	= new Notification(R.drawable.app_icon, titleStr, 0);
					notification.defaults |= Notification.DEFAULT_SOUND;
					notification.defaults |= Notification.DEFAULT_LIGHTS;
					notification.ledARGB = Color.BLUE;
					notification.ledOnMS = 5000; 
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					Intent it = new Intent();
					Bundle bundle = new Bundle();
				    bundle.putBoolean("push", true);
					bundle.putString("devicename", deviceName);
					bundle.putString("title_str",titleStr);
					bundle.putString("channel",event_channel);
					// The index is both the PendingIntent request code and the notification id. A
					// distinct request code per notification keeps FLAG_UPDATE_CURRENT from
					// overwriting the extras of an earlier pending alarm.
					int index =2130837507+noticeIndex;
					bundle.putInt("alarmindex", index);
					bundle.putInt("pushType", Intents.PUSH_TYPE_TK);
					bundle.putInt("type",4);
					bundle.putString("msg_str", stringBuffer.toString());
					bundle.putBoolean("select", false);
					it.putExtras(bundle);
					it.setClass(this, PNotificationService.class);
					it.setAction("com.raysharp.intent.action.PROGRESS_PLAY_ALARM_VIDEO");
					PendingIntent pIntent = PendingIntent.getService(this,index, it,PendingIntent.FLAG_UPDATE_CURRENT);
					notification.setLatestEventInfo(this, titleStr, stringBuffer.toString(), pIntent);
					
					mNotificationInfoList.add(new NotificationInfo(deviceName, index, event_channel));
					
					// Notifications are keyed by device name as tag plus index, matching the entry
					// just stored in mNotificationInfoList.
					mNotificationManager.notify(deviceName,index, notification);
					noticeIndex++;
				}else{
					// The last constructor argument marks the push source: 0 here, 1 for the BD
					// path and 2 for the XG path.
					AlarmInfo alarmInfo	=	new AlarmInfo(deviceName, titleStr, event_channel, stringBuffer.toString(), true, mCalendar.getTimeInMillis(), 4, 0);
					mAlarmInfoList.add(alarmInfo);
					Intent	bindingPrompt	=	new Intent();
					bindingPrompt.setAction("com.raysharp.intent.action.REFRESH_ALARM_MSG");
					// REFRESH_ALARM_MSG lets listeners reload mAlarmInfoList; SHOW_ALARM_DIALOG
					// carries the new AlarmInfo itself.
					mLocalBroadcastManager.sendBroadcast(bindingPrompt);
					
					Intent	alarmPrompt	=	new Intent();
					Bundle	bundle		=	new Bundle();
					bundle.putSerializable("alarmInfo", alarmInfo);
					alarmPrompt.putExtras(bundle);
					alarmPrompt.setAction("com.raysharp.intent.action.SHOW_ALARM_DIALOG");
					mLocalBroadcastManager.sendBroadcast(alarmPrompt);
				}
			} catch (NumberFormatException e) {}
		}
	}
	
	@SuppressWarnings("deprecation")
	private	void sendBDNotification(String macAddr, String event_channel, int event_type, String event_time){
		EyeHomeDevice	dev			=	mDevicesManager.getEyeHomeDeviceByMacAddr(macAddr);
		if(dev == null){
			Intent intent = new Intent(this, PushRegisterIntentService.class);
			Bundle data = new Bundle();
			data.putString("macAddr", macAddr);
			intent.putExtras(data);
			intent.setAction("com.raysharp.intent.action.DISABLE_DEVICE_PUSH");
			startService(intent);		
		}else{
			Date dataTime		=	TimeBarUtil.getStr2DateTime(event_time);
			if(dataTime != null){
				String deviceName			=	dev.getDeviceName();
				
				StringBuffer titleStr	=	new StringBuffer();
				titleStr.append(dev.getDeviceName());
				titleStr.append("-");
				AlarmType alarmType	=	getAlarmType(event_type);
				if(alarmType	!=	null)
					titleStr.append(alarmType.getName());
				else
					titleStr.append(getAlarmType(1));
				titleStr.append("-");
				titleStr.append(event_time);
				try {
					long time			=	dataTime.getTime();
					mCalendar.setTimeInMillis(time);
					
					StringBuffer channelsContent		=	new StringBuffer();
					// Each dash-separated value becomes bytes through AppUtil.int2Bytes and is
					// merged into one array. The loop below reads that array as a per-channel flag
					// list.
					String[] channelStr	=	AppUtil.String2StringsArr(event_channel, "-");
					int bytesNum			=	channelStr.length;
					byte[] channels = new byte[0];
					for (String s : channelStr) {
						byte[] channelBytesTemp = AppUtil.int2Bytes(Integer.parseInt(s));
						channels = AppUtil.byteMerger(channelBytesTemp, channels);
					}
					int len			=	channels.length;
					boolean	isExist		=	false;
					boolean	isIPCExist	=	false;
					// Stays 0 when the device has no login response, which makes every flagged
					// channel count as a plain channel.
					int		AnalogChNum	=	0;
					if(dev.getLoginRsp() != null)
						AnalogChNum		=	dev.getLoginRsp().getAnalogChNum();
					// a '1' in the channel mask marks an alarmed channel; analog channels come before IP channels
					for(int i	=	0; i < len; i++){
						// Positions are read from the end of the array, so i=0 reads the last
						// byte. Positions that fall outside the array are skipped.
						int pos	=	bytesNum * 32 - i - 1;
						if(pos < 0 || pos >= len)
							continue;
						if(channels[pos] == 49){
							// With AnalogChNum=4 and flags at i=1 and i=5 the text becomes the
							// channel label, then ":2", four spaces, the IP channel label and
							// ":2". IP channels are numbered from 1 after the analog ones.
							if(AnalogChNum > 0){
								if(i < AnalogChNum){
									if(isExist){
										channelsContent.append(",");
									}else{
										channelsContent.append(getString(R.string.conf_dev_channel_name_text));
										channelsContent.append(":");
									}
									channelsContent.append(String.valueOf(i + 1));
									isExist	=	true;
								}else{
									if(isExist)
										channelsContent.append("    ");
									if(!isIPCExist){
										channelsContent.append(getString(R.string.conf_dev_ipchannel_name_text));
										channelsContent.append(":");
									}else{
										channelsContent.append(",");
									}
									channelsContent.append(String.valueOf(i + 1 - AnalogChNum));
									isIPCExist	=	true;
								}
							}else{
								if(isExist){
									channelsContent.append(",");
								}else{
									channelsContent.append(getString(R.string.conf_dev_channel_name_text));
									channelsContent.append(":");
								}
								channelsContent.append(String.valueOf(i + 1));
								isExist	=	true;
							}
						}
					}

					if(AppUtil.isApplicationBroughtToBackground(getApplicationContext())){
						// Shares the same id scheme and counter as the other send methods, so ids
						// stay unique across all three push sources.
						int index =2130837507+noticeIndex;
						
						Intent it = new Intent();
						Bundle bundle = new Bundle();
					    bundle.putBoolean("push", true);
						bundle.putString("devicename", deviceName);
						bundle.putString("channel", event_channel);
						bundle.putString("title_str", titleStr.toString());
						bundle.putInt("alarmindex", index);
						bundle.putInt("pushType", Intents.PUSH_TYPE_BD);
						bundle.putInt("type",4);
						bundle.putString("msg_str", channelsContent.toString());
						bundle.putBoolean("select", false);
						it.putExtras(bundle);
						it.setClass(this, PNotificationService.class);
						it.setAction("com.raysharp.intent.action.PROGRESS_PLAY_ALARM_VIDEO");
						PendingIntent pIntent = PendingIntent.getService(this,index, it,PendingIntent.FLAG_UPDATE_CURRENT);
						Notification.Builder builder	=	new Notification.Builder(this); 
						builder.setContentIntent(pIntent).setSmallIcon(R.drawable.app_icon).setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.app_icon))
						.setTicker(titleStr).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(getString(R.string.app_name)).setContentText(event_time);
						Notification notification = builder.getNotification();
						
						notification.defaults |= Notification.DEFAULT_SOUND;
						notification.defaults |= Notification.DEFAULT_LIGHTS;
						notification.ledARGB = Color.BLUE;
						notification.ledOnMS = 5000; 
						// Assigning flags replaces, rather than adds to, the flags the builder
						// set; auto-cancel is kept explicitly.
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						mNotificationInfoList.add(new NotificationInfo(deviceName, index, event_channel));
						
						mNotificationManager.notify(deviceName,index, notification);
						noticeIndex++;
					}else{
						// The foreground record stores the channel summary as its message; push
						// source 1.
						AlarmInfo alarmInfo	=	new AlarmInfo(deviceName, titleStr.toString(), event_channel, channelsContent.toString(), true, mCalendar.getTimeInMillis(), 4, 1);
						mAlarmInfoList.add(alarmInfo);
						Intent	bindingPrompt	=	new Intent();
						bindingPrompt.setAction("com.raysharp.intent.action.REFRESH_ALARM_MSG");
						mLocalBroadcastManager.sendBroadcast(bindingPrompt);
						
						Intent	alarmPrompt	=	new Intent();
						Bundle	bundle		=	new Bundle();
						bundle.putSerializable("alarmInfo", alarmInfo);
						alarmPrompt.putExtras(bundle);
						alarmPrompt.setAction("com.raysharp.intent.action.SHOW_ALARM_DIALOG");
						mLocalBroadcastManager.sendBroadcast(alarmPrompt);
					}
				} catch (NumberFormatException e) {}
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private	void sendXGNotification(String macAddr, String event_channel, int event_type, String event_time){
		EyeHomeDevice	dev			=	mDevicesManager.getEyeHomeDeviceByMacAddr(macAddr);
		if(dev == null){
			Intent intent = new Intent(this, PushRegisterIntentService.class);
			Bundle data = new Bundle();
			data.putString("macAddr", macAddr);
			intent.putExtras(data);
			intent.setAction("com.raysharp.intent.action.DISABLE_DEVICE_PUSH");
			startService(intent);		
		}else{
			Date dataTime		=	TimeBarUtil.getStr2DateTime(event_time);
			if(dataTime != null){
				// Parsed outside the try below, so a non-numeric channel throws from this method
				// rather than being silently dropped.
				int event_channel_num	=	Integer.parseInt(event_channel);
				String deviceName			=	dev.getDeviceName();
				String titleStr = getString(R.string.alarm_content_head);
				AlarmType alarmType	=	getAlarmType(event_type);
				if(alarmType	!=	null) titleStr			=	alarmType.getName();
				DateFormat 	mAlarmDateFormat	= new SimpleDateFormat("HH:mm dd/MM", Locale.getDefault());
				try {
					long time			=	dataTime.getTime();
					mCalendar.setTimeInMillis(time);
					String dateStr 	=  mAlarmDateFormat.format(mCalendar.getTime());
					
					StringBuffer stringBuffer	=	new StringBuffer();
					String tempDevName			=	deviceName;
					if(tempDevName.length() > 15)
						tempDevName	=	tempDevName.substring(0, 10) + "..";
					stringBuffer.append(getString(R.string.alarm_device_name));
					stringBuffer.append(":");
					stringBuffer.append(tempDevName);
					stringBuffer.append(" " + getString(R.string.channel));
					stringBuffer.append(":" + (event_channel_num + 1));
					stringBuffer.append(" " + dateStr);
					
					if(AppUtil.isApplicationBroughtToBackground(getApplicationContext())){
						int index =2130837507+noticeIndex;
						
						Intent it = new Intent();
						Bundle bundle = new Bundle();
					    bundle.putBoolean("push", true);
						bundle.putString("devicename", deviceName);
						bundle.putString("channel", event_channel);
						bundle.putString("title_str", titleStr);
						bundle.putInt("alarmindex", index);
						bundle.putInt("pushType", Intents.PUSH_TYPE_XG);
						bundle.putInt("type",4);
						bundle.putString("msg_str", stringBuffer.toString());
						bundle.putBoolean("select", false);
						it.putExtras(bundle);
						it.setClass(this, PNotificationService.class);
						it.setAction("com.raysharp.intent.action.PROGRESS_PLAY_ALARM_VIDEO");
						PendingIntent pIntent = PendingIntent.getService(this,index, it,PendingIntent.FLAG_UPDATE_CURRENT);
						Notification.Builder builder	=	new Notification.Builder(this); 
						builder.setContentIntent(pIntent).setSmallIcon(R.drawable.app_icon).setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.app_icon))
						.setTicker(titleStr).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(titleStr).setContentText(stringBuffer.toString());
						Notification notification = builder.getNotification();
						
						notification.defaults |= Notification.DEFAULT_SOUND;
						notification.defaults |= Notification.DEFAULT_LIGHTS;
						notification.ledARGB = Color.BLUE;
						notification.ledOnMS = 5000; 
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						mNotificationInfoList.add(new NotificationInfo(deviceName, index, event_channel));
						// Incremented before notify, but index was already captured, so the id
						// used is unchanged.
						noticeIndex++;
						
						mNotificationManager.notify(deviceName,index, notification);
					}else{
						// Push source 2 marks XG alarms in the stored record.
						AlarmInfo alarmInfo	=	new AlarmInfo(deviceName, titleStr, event_channel, stringBuffer.toString(), true, mCalendar.getTimeInMillis(), 4, 2);
						mAlarmInfoList.add(alarmInfo);
						Intent	bindingPrompt	=	new Intent();
						bindingPrompt.setAction("com.raysharp.intent.action.REFRESH_ALARM_MSG");
						mLocalBroadcastManager.sendBroadcast(bindingPrompt);
						
						Intent	alarmPrompt	=	new Intent();
						Bundle	bundle		=	new Bundle();
						bundle.putSerializable("alarmInfo", alarmInfo);
						alarmPrompt.putExtras(bundle);
						alarmPrompt.setAction("com.raysharp.intent.action.SHOW_ALARM_DIALOG");
						mLocalBroadcastManager.sendBroadcast(alarmPrompt);
					}
				} catch (NumberFormatException e) {}
			}
		}
	
	}

	// the channel index is packed in the second byte of the event value
	int getChannelIndexFromEventType(int eventType) {
        if (eventType < 0) {
            return -1;
        }

        return (eventType >> 8) & 0xFF;
	}
	
	int getEventFromEventType(int eventType) {
		// Keeps the low byte as the alarm type; for 0x0305 (773) this gives type 5, and
		// getChannelIndexFromEventType gives channel 3. Negative input yields -1.
		return eventType < 0 ? -1 : eventType & 0xFF;
	}
	
	/**
	 * Returns null for negative types or types at or beyond the 14 entries, letting callers fall
	 * back to a default title.
	 */
	private	AlarmType getAlarmType(int event_type){
		AlarmType		alarmType		=	null;
        int size = mAlarmTypelList.size();
        if (event_type < size && event_type >= 0) {
           alarmType	=	mAlarmTypelList.get(event_type);
        }
        return	alarmType;
	}
	
	/**
	 * Linear search by exact name match; returns null if no entry matches.
	 */
	private	AlarmType getAlarmType(String name){
		AlarmType		alarmType;
        int size = mAlarmTypelList.size();
        for (int i = 0; i < size; i++) {
        	alarmType	=	mAlarmTypelList.get(i);
        	if(name.equals(alarmType.getName()))
        		return	alarmType;
        }
        return	null;
	}
	
	/**
	 * Runs once until onCreate initialises again: it sets isDeInitLib and clears isInitLib so the
	 * next onCreate reloads the library and devices. P2P is de-initialised before the database and
	 * devices are destroyed.
	 */
	private void destoryAll(){
		if(!Intents.isDeInitLib){
			SCDevice.getInstance().deInitP2P();
			DBhelper.getInstance(PNotificationService.this).destroy();
			SCDevice.getInstance().destroyAll();
			mDevicesManager.deleteAllDevices();
			Intents.isDeInitLib		=	true;
			Intents.isInitLib		=	false;
		}
	}
	

	/**
	 * Counts records in the shared alarm list whose select flag is false; an empty list gives 0.
	 */
	public static int getAlarmListNotSel(){
		int count = 0;
		int size = mAlarmInfoList.size();
		AlarmInfo alarmInfo;
		for(int i = 0; i < size; i++){
			alarmInfo = mAlarmInfoList.get(i);
			if(!alarmInfo.isSelect()){
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Creates the receiver, filter and LocalBroadcastManager only when missing, then registers for
	 * the four bind and unbind result actions.
	 */
	private void initBroadcastReceiver() {
		if(!isRegister){
			if (mNotifyReceiver == null) {
				mNotifyReceiver = new PushRegisterBroadcastReceiver();
			}
			if (mIntentFilter == null) {
				mIntentFilter = new IntentFilter();
			}
			if (mLocalBroadcastManager == null) {
				mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
			}
			mIntentFilter.addAction("com.raysharp.intent.action.DEVICE_BIND_SUCCESSFUL");
			mIntentFilter.addAction("com.raysharp.intent.action.DEVICE_BIND_FAIL");
			mIntentFilter.addAction("com.raysharp.intent.action.DEVICE_UNBIND_SUCCESSFUL");
			mIntentFilter.addAction("com.raysharp.intent.action.DEVICE_UNBIND_FAIL");

			mLocalBroadcastManager.registerReceiver(mNotifyReceiver, mIntentFilter);
			isRegister = true;
		}
	}
	
	/**
	 * Starts a thread that never stops. Every 20 seconds it adds a fixed AlarmInfo and sends the
	 * same two local broadcasts as the foreground alarm path.
	 */
	public void showN(){
		new Thread(){
			@Override
			public void run() {
				while(true){
					try {
						Thread.sleep(20000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					

					AlarmInfo alarmInfo	=	new AlarmInfo("DVR1", "DVE1-Alarm-2015-08-19 13:39:50", "1", "1", true, mCalendar.getTimeInMillis(), 4, 1);
					mAlarmInfoList.add(alarmInfo);
					Intent	bindingPrompt	=	new Intent();
					bindingPrompt.setAction("com.raysharp.intent.action.REFRESH_ALARM_MSG");
					mLocalBroadcastManager.sendBroadcast(bindingPrompt);
					
					Intent	alarmPrompt	=	new Intent();
					Bundle	bundle		=	new Bundle();
					bundle.putSerializable("alarmInfo", alarmInfo);
					alarmPrompt.putExtras(bundle);
					alarmPrompt.setAction("com.raysharp.intent.action.SHOW_ALARM_DIALOG");
					mLocalBroadcastManager.sendBroadcast(alarmPrompt);
				
				}
			}
		}.start();
		
	}
}
