package com.client.rxcamview.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.stubs.DDNSServerStandIn;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.DDNSHttpQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * DevicesManager's login path up to the device library: the DDNS lookup, through the DDNS
 * server stand-in, and the login-success status. MobileAPI is instrumented, so its calls do
 * nothing and return 0 or null.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.client.rxcamview.MobileAPI")
public class DevicesManagerTest {
	private DDNSServerStandIn ddns;
	private DevicesManager manager;

	@Before
	public void setUp() throws Exception {
		ddns = new DDNSServerStandIn().start(0).register("8812345", "192.0.2.44", 9100);
		System.setProperty(DDNSHttpQuery.SERVER_PROPERTY, ddns.url());
		Context context = RuntimeEnvironment.getApplication();
		AppUtil.startInit(context);
		manager = DevicesManager.getInstance(context);
		manager.deleteAllDevices();
	}

	@After
	public void tearDown() {
		manager.deleteAllDevices();
		System.clearProperty(DDNSHttpQuery.SERVER_PROPERTY);
		ddns.stop();
	}

	private EyeHomeDevice device(int dvrId) {
		EyeHomeDevice dev = new EyeHomeDevice();
		dev.setDvrId(dvrId);
		dev.setDeviceName("Device " + dvrId);
		dev.setUsrName("admin");
		dev.setUsrPassword("pw");
		manager.insertDevice(dev);
		return dev;
	}

	@Test
	public void ddnsIdResolvesThroughTheServer() {
		DDNSHttpQuery query = new DDNSHttpQuery();
		assertEquals(Arrays.asList("192.0.2.44", "9100"), query.getQueryResult("8812345"));
		assertNull(query.getQueryResult("0000000"));
		assertEquals(Arrays.asList("8812345", "0000000"), ddns.queried());

		System.setProperty(DDNSHttpQuery.SERVER_PROPERTY, "http://127.0.0.1:1");
		assertNull(query.getQueryResult("8812345"));
	}

	@Test
	public void loginOfDdnsDeviceAsksTheServerFirst() {
		EyeHomeDevice dev = device(5);
		dev.setUseDDNSid(true);
		dev.setDdnsid("8812345");

		assertEquals(0, manager.deviceLogin(dev));
		assertEquals(Arrays.asList("8812345"), ddns.queried());
		assertEquals(0, dev.getP2pType());
		assertEquals(0, dev.getLoginType());
		assertFalse(dev.isLoginThreadRunning());
		assertTrue(dev.getFlag() > 0);
	}

	@Test
	public void loginSuccessMarksTheDeviceLoggedInWithItsStatus() throws InterruptedException {
		EyeHomeDevice dev = device(6);
		dev.setFlag(77L);
		int success = PlayInfo.NetMsgLoginSuccess.getValue();

		manager.viewInfoUpdate(0, success, 0, 6, 0, 76L);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, dev.getConnectStatus());

		manager.viewInfoUpdate(0, success, 0, 6, 0, 77L);
		long end = System.currentTimeMillis() + 5000;
		while (!dev.isLogined() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(dev.isLogined());
		assertEquals(success, dev.getConnectStatus());
	}
}
