package com.client.rxcamview.alarms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.receiver.TencentPushMessageReceiver;
import com.client.rxcamview.service.PNotificationService;
import com.client.rxcamview.stubs.ShadowMobileAPI;
import com.client.rxcamview.util.AppUtil;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the alarm tests do besides tapping: save devices as the app does, run the services the app
 * starts as Android would, and deliver pushes as each push SDK's receiver does.
 */
final class AlarmSteps {
	static final String OFFICE_MAC = "00:1A:2B:3C:4D:01";
	static final String OFFICE_PUSH_ID = "RSV000000001";

	private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<Class<?>, ServiceController<? extends Service>>();
	private static int startId;

	private AlarmSteps() {
	}

	/**
	 * Clears what an earlier test of the class left in the app's static state (the class's tests
	 * share one JVM): saved and loaded devices, alarm lists, the screens' receivers and handlers.
	 */
	static void fresh() throws Exception {
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		DevicesManager.getInstance(app()).setAddDevHandler(null);
		DevicesManager.getInstance(app()).setPlayHandler(null);
		DevicesManager.getInstance(app()).logoutAllDevices();
		DevicesManager.getInstance(app()).deleteAllDevices();
		Intents.isInitLib = false;
		PNotificationService.mAlarmInfoList.clear();
		PNotificationService.mNotificationInfoList.clear();
		ShadowMobileAPI.commands.clear();
		AppUtil.startInit(app());
		DBhelper.getInstance(app()).getSqlDB().delete("dvr_usr", null, null);
		background(false);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Saves a device as the app's import does, with its push switch stored on or off (before the start). */
	static void save(String name, int port, String password, String pushId, boolean push) {
		DBhelper db = DBhelper.getInstance(app());
		db.insertEyeHomeDevice(name, "127.0.0.1", port, "", "admin", password, 0, 0, pushId, 0);
		for (EyeHomeDevice saved : db.getAllDevices()) {
			if (saved.getDeviceName().equals(name)) {
				AppUtil.saveDevicePushServiceStatus(app(), push ? 1 : 0, saved.getDvrId());
			}
		}
	}

	/** Waits for the saved devices that the start logs in. */
	static void login(String... names) throws InterruptedException {
		List<EyeHomeDevice> devices = new ArrayList<EyeHomeDevice>();
		for (String name : names) {
			devices.add(DevicesManager.getInstance(app()).getEyeHomeDeviceByDevName(name));
		}
		for (EyeHomeDevice dev : devices) {
			await(() -> dev.isLogined() && dev.getLoginRsp() != null);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until done holds (at most 10 s). */
	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		idle();
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Runs the services started so far as Android does: created once, then each start handed to
	 * onStartCommand (an IntentService works on its own thread). Returns the intents run.
	 */
	@SuppressWarnings("unchecked")
	static List<Intent> runServices() throws ClassNotFoundException {
		List<Intent> run = new ArrayList<Intent>();
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			ServiceController<? extends Service> controller = services.get(type);
			if (controller == null || controller.get().getApplication() != app()) {
				controller = Robolectric.buildService(type, intent).create();
				services.put(type, controller);
			}
			controller.withIntent(intent).startCommand(0, ++startId);
			run.add(intent);
			idle();
		}
		return run;
	}

	/** Runs started services until one of the given action has run. */
	static void runServiceFor(String action) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (Intent intent : runServices()) {
				if (action.equals(intent.getAction())) {
					return;
				}
			}
			Thread.sleep(20);
			idle();
		}
		throw new AssertionError("nothing started " + action);
	}

	/** The app seen by Android as in the background (true) or in front (false). */
	static void background(boolean background) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(),
				android.os.Process.myPid(), null);
		process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
	}

	/** A GCM data message for the TUTK push server's alarm, broadcast as Google Play services does. */
	static void gcm(String uid, int channel, int type, long seconds) throws Exception {
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
				.putExtra("uid", uid).putExtra("event_type", String.valueOf((channel << 8) | type))
				.putExtra("event_time", String.valueOf(seconds)));
		idle();
		runServiceFor("com.google.android.c2dm.intent.RECEIVE");
	}

	/** A Baidu pass-through message, broadcast to the app's Baidu receiver as the Baidu push service does. */
	static void baidu(String mac, String channels, int type, String time) throws Exception {
		String message = new JSONObject().put("pushID", mac).put("channelID", channels).put("alarmType", type)
				.put("alarmTime", time).toString();
		app().sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(app().getPackageName())
				.putExtra("message", message));
		idle();
		runServiceFor("com.raysharp.intent.action.bd.RECEIVE");
	}

	/** A Tencent XG pass-through message, delivered to the app's XG receiver as the XG SDK does. */
	static void xg(String mac, int channel, int type, String time) throws Exception {
		String content = new JSONObject().put("pushID", mac).put("channelID", channel).put("alarmType", type)
				.put("alarmTime", time).toString();
		Constructor<XGPushTextMessage> message = XGPushTextMessage.class.getDeclaredConstructor(String.class, String.class);
		message.setAccessible(true);
		new TencentPushMessageReceiver().onTextMessage(app(), message.newInstance(content, ""));
		runServiceFor("com.raysharp.intent.action.xg.RECEIVE");
	}

	static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	static String title(Notification notification) {
		return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	static String text(Notification notification) {
		return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** The texts a dialog shows, in order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The view showing this text, in a view tree. */
	static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The push switch of a device's row in the push settings (phone screen or tablet panel). */
	static CompoundButton switchOf(Activity settings, String name) {
		View row = (View) withText(settings.findViewById(R.id.alarmlistview), name).getParent().getParent();
		return (CompoundButton) row.findViewById(R.id.alarm_push_switch);
	}

	/** The push switch as saved for a device. */
	static boolean savedPush(String name) {
		for (EyeHomeDevice dev : DBhelper.getInstance(app()).getAllDevices()) {
			if (dev.getDeviceName().equals(name)) {
				return dev.isUsedPush();
			}
		}
		throw new AssertionError(name);
	}

	/** Taps the button of this label on the dialog shown last. */
	static void tapOnDialog(String label) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		withText(dialog.getWindow().getDecorView(), label).performClick();
		idle();
	}
}
