package com.client.rxcamview.config;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.ProgressDialog;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.hd.activity.MainFragmentActivity;
import com.client.rxcamview.start.Launcher;
import com.client.rxcamview.stubs.ShadowMobileAPI;
import com.client.rxcamview.stubs.StubDevices;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Opens the device configuration from the app's start, as a person does, on the device stand-in
 * (stubs/devices.txt): the device is saved as the app's import does it (DBhelper
 * insertEyeHomeDevices, which logs it in). Neither menu lists configuration, so its entry is
 * called as the menu would call it: the phone MainActivity's menu handler with the menu_settting
 * row id (ConfSelDeviceActivity, then ConfigurationActivity); the tablet settings tab's item
 * handler with the same id (ConfSelDeviceLayout, whose pick sends 908 for ConfigurationLayout).
 */
public class ConfigScreens {
	public static final String DVR = "Office DVR";
	public static final String NVR = "Yard NVR";
	public static final String IPC = "Door IPC";

	/** The screen the configuration pages show on: ConfigurationActivity, or the tablet's main screen. */
	public Activity screen;
	/** The phone's page on screen (a Conf*Activity). */
	private Activity pageActivity;
	private final boolean tablet;

	public ConfigScreens(boolean tablet) {
		this.tablet = tablet;
	}

	/** Starts the app, saves and logs in the device, and opens its configuration menu. */
	public ConfigScreens open(String device) throws Exception {
		// Each test of a class starts the app again in the same process.
		Intents.isInitLib = false;
		Activity main = Launcher.start(tablet ? "tablet" : "phone", false);
		importDevice(main, device);
		View item = new View(main);
		item.setId(R.drawable.menu_settting);
		if (tablet) {
			// The settings tab, as its indicator's click does.
			((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("setting");
			idle();
			Object settings = ((MainFragmentActivity) main).getSupportFragmentManager().findFragmentByTag("setting");
			((AdapterView.OnItemClickListener) field(settings, "mItemListListener")).onItemClick(null, item, 0, 0);
			idle();
			clickRowWithText(main.findViewById(R.id.conf_sel_device_listview), device);
			screen = main;
		} else {
			((View.OnClickListener) field(main, "onClickListener")).onClick(item);
			idle();
			clickRowWithText(main.findViewById(R.id.conf_sel_device_listview), device);
			screen = Launcher.open(nextStarted());
		}
		return this;
	}

	/** Opens the page of a configuration menu row (its label string id) and waits for its data. */
	public View page(int labelId) throws Exception {
		clickRow(screen.findViewById(R.id.mainmenulistview), labelId);
		if (tablet) {
			settle();
			return ((ViewGroup) screen.findViewById(R.id.setting_items_content)).getChildAt(0);
		}
		Activity page = Launcher.open(nextStarted());
		settle();
		pageActivity = page;
		return page.getWindow().getDecorView();
	}

	/** Back from a page, or from a page's sub page, as the header's back button does. */
	public void back() {
		if (tablet) {
			screen.findViewById(R.id.goback_device_btn).performClick();
		} else {
			pageActivity.findViewById(R.id.undo).performClick();
		}
		settle();
	}

	/** The view of the page on screen now (after a copy or edit sub page). */
	public View current() {
		if (tablet) {
			return ((ViewGroup) screen.findViewById(R.id.setting_items_content)).getChildAt(0);
		}
		return pageActivity.getWindow().getDecorView();
	}

	/** On the copy page a page's copy button opens: ticks the rows and confirms. */
	public void copyTo(int... rows) {
		idle();
		ListView list = current().findViewById(R.id.copy_channel_listview);
		assertNotNull("copy page", list);
		for (int row : rows) {
			list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		}
		if (tablet) {
			screen.findViewById(R.id.action_btn).performClick();
		} else {
			pageActivity.findViewById(R.id.next_text).performClick();
		}
		idle();
	}

	// ---- the device and the stand-in ----

	/** Saves the stand-in's device as the app's import does and waits for its login and, for an NVR, its channels. */
	public static EyeHomeDevice importDevice(Context context, String name) throws InterruptedException {
		StubDevices.Device data = null;
		for (StubDevices.Device d : StubDevices.all()) {
			if (d.name.equals(name)) {
				data = d;
			}
		}
		EyeHomeDevice dev = new EyeHomeDevice();
		dev.setDeviceName(name);
		dev.setDeviceIP(data.address);
		dev.setDevicePort(data.port);
		dev.setUsrName(data.user);
		dev.setUsrPassword(data.password);
		List<EyeHomeDevice> list = new ArrayList<EyeHomeDevice>();
		list.add(dev);
		// The tests of a class share the process: an earlier test's device goes first.
		DevicesManager devices = DevicesManager.getInstance(context);
		devices.logoutAllDevices();
		devices.deleteAllDevices();
		DBhelper db = DBhelper.getInstance(context);
		db.getSqlDB().delete("dvr_usr", null, null);
		db.insertEyeHomeDevices(list);
		await(() -> dev.isLogined() && (dev.getDeviceType() != 1 || dev.getDevAbility() != null));
		return dev;
	}

	/** The lines that reached the devices since the last call. */
	public static List<String> commands() {
		synchronized (ShadowMobileAPI.class) {
			List<String> lines = new ArrayList<String>(ShadowMobileAPI.commands);
			ShadowMobileAPI.commands.clear();
			return lines;
		}
	}

	// ---- driving views ----

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Polls until done, idling the main looper; fails after 10 s. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Waits until no wait dialog shows: the page's call to the device has answered. */
	public static void settle() {
		try {
			await(() -> {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d instanceof ProgressDialog && d.isShowing()) {
						return false;
					}
				}
				return true;
			});
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		idle();
	}

	/** Picks a spinner entry as a person does. */
	public static void select(View root, int spinnerId, int position) {
		Spinner spinner = root.findViewById(spinnerId);
		spinner.setSelection(position);
		idle();
	}

	public static String toast() {
		idle();
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Taps the list row whose view has this id (the configuration menus' rows carry their label id). */
	public static void clickRow(ListView list, int viewId) {
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.getId() == viewId) {
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				idle();
				return;
			}
		}
		fail("no row " + viewId);
	}

	/** Taps the list row that shows this text. */
	public static void clickRowWithText(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (hasText(row, text)) {
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				idle();
				return;
			}
		}
		fail("no row " + text);
	}

	/** The views of a type under a view, in layout order. */
	public static List<View> views(View root, Class<? extends View> type) {
		List<View> found = new ArrayList<View>();
		if (type.isInstance(root)) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The view under root that shows this text. */
	public static View withText(View root, String text) {
		for (View view : views(root, TextView.class)) {
			if (text.equals(((TextView) view).getText().toString())) {
				return view;
			}
		}
		fail("no " + text);
		return null;
	}

	private static boolean hasText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static Intent nextStarted() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen started", next);
		return next;
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
