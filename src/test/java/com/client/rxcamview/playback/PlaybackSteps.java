package com.client.rxcamview.playback;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.client.rxcamview.calview.CalendarLayout;
import com.client.rxcamview.calview.CalendarView;
import com.client.rxcamview.calview.Cell;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.stubs.ShadowMobileAPI;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Steps a person takes on the playback screens, and what the tests read back. */
class PlaybackSteps {

	/** Lets the app's threads and the main looper run for ms, with the looper's clock in step. */
	static void idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		} while (System.currentTimeMillis() < end);
	}

	static void await(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			idle(50);
		}
		assertTrue(what, done.getAsBoolean());
	}

	/**
	 * Saves a device the way the app's import does (DBhelper.insertEyeHomeDevices), which logs it
	 * in; returns its dvrId (its row id).
	 */
	static int importDevice(String name, int port, String password) {
		EyeHomeDevice device = new EyeHomeDevice();
		device.setDeviceName(name);
		device.setDeviceIP("127.0.0.1");
		device.setDevicePort(port);
		device.setUsrName("admin");
		device.setUsrPassword(password);
		DBhelper.getInstance(RuntimeEnvironment.getApplication()).insertEyeHomeDevices(Collections.singletonList(device));
		return device.getDvrId();
	}

	static EyeHomeDevice device(String name) {
		return DevicesManager.getInstance(RuntimeEnvironment.getApplication()).getEyeHomeDeviceByDevName(name);
	}

	/** What reached the stand-in devices so far. */
	static List<String> commands() {
		synchronized (ShadowMobileAPI.class) {
			return new ArrayList<String>(ShadowMobileAPI.commands);
		}
	}

	static boolean sent(String command) {
		return commands().contains(command);
	}

	static void clearCommands() {
		synchronized (ShadowMobileAPI.class) {
			ShadowMobileAPI.commands.clear();
		}
	}

	static int rows(String table) {
		Cursor cursor = DBhelper.getInstance(RuntimeEnvironment.getApplication()).getSqlDB()
				.rawQuery("select * from " + table, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger put down and lifted at (x, y) of a view, as the screen delivers it. */
	static void tap(Activity activity, View view, float x, float y) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
	}

	static void tapCentre(Activity activity, View view) {
		tap(activity, view, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	/** A finger dragged across a view from right to left by dx. */
	static void dragLeft(View view, float y, int dx) {
		float x = view.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - dx * i / 10f, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - dx, y, 0));
	}

	private static Instrumentation instrumentation() {
		return ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
	}

	/** The activity goes to the background, as when another screen covers it or the screen goes off. */
	static void leave(Activity activity) {
		instrumentation().callActivityOnPause(activity);
		instrumentation().callActivityOnStop(activity);
	}

	/** A screen started for a result finished: the result reaches the activity, which comes back. */
	static void returnTo(Activity activity, Intent request, Activity finished) {
		shadowOf(activity).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		instrumentation().callActivityOnRestart(activity);
		instrumentation().callActivityOnStart(activity);
		instrumentation().callActivityOnResume(activity);
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Steps the calendar with its arrows to a month (1-12). */
	static void showMonth(CalendarLayout layout, int year, int month) {
		CalendarView calendar = layout.getMainView();
		ViewGroup arrows = (ViewGroup) layout.getChildAt(0);
		int steps = (year * 12 + month) - (calendar.getYear() * 12 + calendar.getMonth());
		for (int i = 0; i < Math.abs(steps); i++) {
			arrows.getChildAt(steps > 0 ? 2 : 0).performClick();
		}
	}

	/** The days of the shown month that the calendar marks as having recordings. */
	static List<Integer> markedDays(CalendarView calendar) {
		List<Integer> days = new ArrayList<Integer>();
		for (Cell cell : cells(calendar)) {
			if (cell.getFlag()) {
				days.add(cell.getDayOfMonth());
			}
		}
		return days;
	}

	static void tapDay(Activity activity, CalendarView calendar, int day) {
		RectF cell = (RectF) field(Cell.class, "bounds", cells(calendar)[day - 1]);
		tap(activity, calendar, cell.centerX(), cell.centerY());
	}

	private static Cell[] cells(CalendarView calendar) {
		return (Cell[]) field(CalendarView.class, "mCells", calendar);
	}

	/** The calendar's days and their places are its own: read them as they stand. */
	private static Object field(Class<?> type, String name, Object target) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Closes the main screen (its fragments let go of the shared video windows) and clears what one
	 * test left in the app's singletons and the stand-in, for the next test.
	 */
	static void reset(Activity main) {
		if (main != null) {
			main.finish();
			instrumentation().callActivityOnDestroy(main);
		}
		Context context = RuntimeEnvironment.getApplication();
		DevicesManager.getInstance(context).logoutAllDevices();
		DBhelper db = DBhelper.getInstance(context);
		db.getSqlDB().delete("dvr_usr", null, null);
		db.getSqlDB().delete("images", null, null);
		db.getSqlDB().delete("videos", null, null);
		clearCommands();
	}
}
