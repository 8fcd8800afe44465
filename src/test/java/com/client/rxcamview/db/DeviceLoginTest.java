/*
 * Checks, under Robolectric, that a device row written to the database and loaded by AppUtil logs
 * in through DevicesManager. It then checks the status, channel count, device type and rights the
 * login reports. Each test starts from an emptied device list and dvr_usr table, and SCDevice is
 * wired to the shared DataUpdater so login results reach observers. Results arrive from other
 * threads, so the tests poll with await, which runs queued main-looper work between checks.
 */
package com.client.rxcamview.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.client.rxcamview.customwidget.DataUpdater;
import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.DataObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A saved device logs in through DevicesManager, as the app joins it at the start, on the device
 * stand-in (stubs/devices.txt: "Office DVR" 127.0.0.1:9000 admin/1234, 4 channels; "Yard NVR"
 * 127.0.0.1:9001 admin with no password, 8 channels).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLoginTest {
	private Context context;
	private DBhelper db;
	private DevicesManager manager;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		AppUtil.startInit(context);
		db = DBhelper.getInstance(context);
		manager = DevicesManager.getInstance(context);
		// The singletons outlive a test, so both the in-memory list and the dvr_usr rows are
		// cleared; otherwise saved() could find a leftover device of the same name.
		manager.deleteAllDevices();
		db.getSqlDB().delete("dvr_usr", null, null);
		// Links SCDevice to DataUpdater so the status reports of a login reach the observers
		// registered there, such as the one in wrongPasswordEndsInPasswordError.
		SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
	}

	@After
	public void tearDown() {
		// Logging out comes before deleting, so devices still logged in are logged out while the
		// manager still lists them.
		manager.logoutAllDevices();
		manager.deleteAllDevices();
	}

	private EyeHomeDevice saved(String name, int port, String password) {
		db.insertEyeHomeDevice(name, "127.0.0.1", port, "", "admin", password, 0, 0, "", 0);
		AppUtil.loadAllDevicesFromDB(context);
		return manager.getEyeHomeDeviceByDevName(name);
	}

	/**
	 * Polls for up to 5000 ms, idling the main looper every 50 ms so messages posted by login
	 * threads run; that is about 100 polls before the final assertTrue fails the test.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void savedDeviceLogsInAndReportsItsChannels() throws InterruptedException {
		EyeHomeDevice dev = saved("Office", 9000, "1234");
		// A return of 0 means the login was started; the outcome arrives later, hence the await.
		assertEquals(0, manager.deviceLogin(dev));
		await(dev::isLogined);
		assertEquals(PlayInfo.NetMsgLoginSuccess.getValue(), dev.getConnectStatus());
		assertEquals(4, dev.getChannelNum());
		assertEquals(0, dev.getDeviceType());
		assertEquals(1, dev.getUsrRight().UserPreview);
	}

	@Test
	public void wrongPasswordEndsInPasswordError() throws InterruptedException {
		EyeHomeDevice dev = saved("Office", 9000, "4321");
		// The status is seen as the app sees it; the app then logs the refused device out.
		final List<Integer> statuses = new CopyOnWriteArrayList<Integer>();
		// Keeps only type 0 reports whose dvrId and flag match this device, so reports from other
		// devices or from an earlier login of the same one are ignored.
		DataUpdater.getInstance().registerObserver(new DataObserver() {
			public void viewUpdate(int dvrId, int channel, long flag) {
			}

			public void viewInfoUpdate(int type, int data, int reserve, int dvrId, int channel, long flag) {
				if (type == 0 && dvrId == dev.getDvrId() && flag == dev.getFlag()) {
					statuses.add(data);
				}
			}

			public void viewInfoUpdate(int type, int port, byte[] mac, byte[] id, byte[] devType, byte[] devVersion,
					byte[] ip, byte[] netMask, byte[] gateway, byte[] name) {
			}
		});
		manager.deviceLogin(dev);
		// statuses is copy-on-write because observers add to it from other threads while this
		// lambda reads it.
		await(() -> statuses.contains(PlayInfo.NetMsgLoginPasswordError.getValue()));
		assertFalse(statuses.contains(PlayInfo.NetMsgLoginSuccess.getValue()));
		assertFalse(dev.isLogined());
	}

	@Test
	public void nvrChannelStatusIsFetchedAfterLogin() throws InterruptedException {
		// The empty password matches the device's account, so this login succeeds.
		EyeHomeDevice dev = saved("Yard", 9001, "");
		manager.deviceLogin(dev);
		// The channel status list is filled after the login completes, so the wait is for all 8
		// entries rather than for isLogined.
		await(() -> dev.getChnStatusList() != null && dev.getChnStatusList().size() == 8);
		assertEquals(1, dev.getDeviceType());
		// Channel 7 is the highest index of the 8 channels the device reports.
		assertTrue(manager.checkChannleIsOnline(dev.getDvrId(), 7));
	}
}
