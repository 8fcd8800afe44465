package com.client.rxcamview.devices;

import static com.client.rxcamview.devices.DeviceSteps.await;
import static com.client.rxcamview.devices.DeviceSteps.awaitLoggedIn;
import static com.client.rxcamview.devices.DeviceSteps.device;
import static com.client.rxcamview.devices.DeviceSteps.head;
import static com.client.rxcamview.devices.DeviceSteps.openDevicesMenu;
import static com.client.rxcamview.devices.DeviceSteps.phone;
import static com.client.rxcamview.devices.DeviceSteps.returnResult;
import static com.client.rxcamview.devices.DeviceSteps.showToCamera;
import static com.client.rxcamview.devices.DeviceSteps.started;
import static com.client.rxcamview.devices.DeviceSteps.fresh;
import static com.client.rxcamview.devices.DeviceSteps.next;
import static com.client.rxcamview.devices.DeviceSteps.tapPopupRow;
import static com.client.rxcamview.devices.DeviceSteps.text;
import static com.client.rxcamview.devices.DeviceSteps.toast;
import static com.client.rxcamview.devices.DeviceSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.client.rxcamview.R;
import com.client.rxcamview.activity.DeviceAddActivity;
import com.client.rxcamview.activity.DeviceWiFiAddActivity;
import com.client.rxcamview.activity.MainActivity;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.decode.CaptureActivity;
import com.client.rxcamview.start.Launcher;
import com.client.rxcamview.stubs.ShadowMobileAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Adding a device on the phone, on the device stand-in ("Office DVR" 127.0.0.1:9000 admin/1234;
 * "Door IPC" P2P id RSV000000003, admin/admin): D2 the add-device form by IP address (devices
 * menu, the head's add button, "manual"), saved and logged in, an empty name and a wrong password
 * refused; D5 a device ID scanned into the form; D10 the Wi-Fi smart-config add.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal-port")
public class PhoneDeviceAddTest {

	@Before
	public void setUp() {
		fresh();
	}

	/** The add-device form, reached from the start through the devices menu's add pop-up. */
	private static DeviceAddActivity addForm() throws Exception {
		MainActivity main = phone();
		openDevicesMenu(main);
		head(main, R.id.swipedevicemanager_head).mNextBtn.performClick();
		tapPopupRow(0);
		return next();
	}

	/** The add-device form in IP address mode, with the stand-in's address. */
	private static DeviceAddActivity addFormByIp() throws Exception {
		DeviceAddActivity add = addForm();
		((Spinner) add.findViewById(R.id.dev_login_mode_spinner)).setSelection(1);
		DeviceSteps.idle();
		type(add.getWindow().getDecorView(), R.id.dev_ip_text, "127.0.0.1");
		return add;
	}

	private static void save(DeviceAddActivity add) {
		head(add, R.id.deviceadd_head).mNextTextBtn.performClick();
		DeviceSteps.idle();
	}

	@Test
	public void deviceAddedByIpIsSavedAndLogsIn() throws Exception {
		DeviceAddActivity add = addFormByIp();
		type(add.getWindow().getDecorView(), R.id.dev_name_text, "Office");
		type(add.getWindow().getDecorView(), R.id.dev_passwd_text, "1234");
		save(add);
		await(() -> device("Office") != null && device("Office").isLogined() && add.isFinishing());
		EyeHomeDevice saved = DBhelper.getInstance(RuntimeEnvironment.getApplication()).getAllDevices()[0];
		assertEquals("Office", saved.getDeviceName());
		assertEquals("127.0.0.1", saved.getDeviceIP());
		assertEquals(9000, saved.getDevicePort());
		assertEquals("1234", saved.getUsrPassword());
		assertEquals(saved.getDvrId(), device("Office").getDvrId());
		assertTrue(ShadowMobileAPI.commands.contains("login " + saved.getDvrId() + " 127.0.0.1:9000 admin"));
		assertEquals(4, device("Office").getChannelNum());
	}

	@Test
	public void emptyDeviceNameIsRefused() throws Exception {
		DeviceAddActivity add = addFormByIp();
		type(add.getWindow().getDecorView(), R.id.dev_name_text, "");
		type(add.getWindow().getDecorView(), R.id.dev_passwd_text, "1234");
		save(add);
		assertEquals(add.getString(R.string.label_device_name_placeholder), toast());
		assertNull(DBhelper.getInstance(RuntimeEnvironment.getApplication()).getAllDevices());
		assertFalse(add.isFinishing());
		assertTrue(ShadowMobileAPI.commands.isEmpty());
	}

	@Test
	public void wrongPasswordIsRefusedByTheDevice() throws Exception {
		DeviceAddActivity add = addFormByIp();
		type(add.getWindow().getDecorView(), R.id.dev_name_text, "Office");
		type(add.getWindow().getDecorView(), R.id.dev_passwd_text, "4321");
		save(add);
		String refused = add.getString(R.string.msg_connect_passworderror);
		await(() -> refused.equals(text(add.getWindow().getDecorView(), R.id.dev_connect_status_text)));
		assertFalse(device("Office").isLogined());
		assertFalse(add.isFinishing());
	}

	@Test
	public void scannedDeviceIdFillsTheIdFieldAndTheDeviceLogsIn() throws Exception {
		DeviceAddActivity add = addForm();
		add.findViewById(R.id.ddns_id_opencamerabut).performClick();
		Intent scan = started();
		CaptureActivity capture = Launcher.open(scan);
		showToCamera(capture, "RSV000000003");
		returnResult(add, scan, capture);
		assertEquals("RSV000000003", text(add.getWindow().getDecorView(), R.id.dev_ddns_id_text));
		type(add.getWindow().getDecorView(), R.id.dev_name_text, "Door");
		type(add.getWindow().getDecorView(), R.id.dev_passwd_text, "admin");
		save(add);
		awaitLoggedIn("Door");
		assertEquals("RSV000000003", DeviceSteps.query("select ddnsid from dvr_usr where devicename=?", "Door"));
		assertTrue(ShadowMobileAPI.commands.contains("login " + device("Door").getDvrId() + " RSV000000003:9000 admin"));
	}

	/** D10, hidden: the scanner started for Wi-Fi, as the add pop-up's own fourth row starts it. */
	@Test
	public void wifiSmartConfigAddsTheCameraThatJoined() throws Exception {
		MainActivity main = phone();
		CaptureActivity capture = Launcher.open(new Intent(main, CaptureActivity.class).putExtra("wifi", true));
		showToCamera(capture, "RSV000000003");
		DeviceWiFiAddActivity wifi = next();
		View form = wifi.getWindow().getDecorView();
		assertEquals("RSV000000003", text(form, R.id.dev_p2pid_name));
		type(form, R.id.devicename_text, "Door");
		type(form, R.id.username_text, "admin");
		type(form, R.id.userpassword_text, "admin");
		type(form, R.id.ssidname_text, "home");
		type(form, R.id.wifipassword_text, "secret");
		wifi.findViewById(R.id.startconnect_btn).performClick();
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		DeviceAddActivity add = next();
		awaitLoggedIn("Door");
		await(() -> add.isFinishing());
		assertTrue(ShadowMobileAPI.commands.contains("StartSmartConnection home"));
		assertEquals("RSV000000003", DeviceSteps.query("select ddnsid from dvr_usr where devicename=?", "Door"));
	}
}
