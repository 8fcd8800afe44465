/*
 * Drives the phone's add-device screens end to end under Robolectric, starting from the main
 * screen and the devices menu's add pop-up. It checks what dvr_usr holds, which commands the
 * device library received (commands()) and whether the device logs in. Before every test one row
 * is saved and deleted, so the next row id differs from the device count plus one;
 * assertLoggedInUnderItsRowId relies on this to show logins use the row id. The private helpers
 * build on one another: addForm and addPopupRow open the pop-up, and lanSearch, scannedDeviceList
 * and foundDeviceDetails reach the later screens.
 */
package com.client.rxcamview.devices;

import static com.client.rxcamview.devices.DeviceSteps.await;
import static com.client.rxcamview.devices.DeviceSteps.awaitLoggedIn;
import static com.client.rxcamview.devices.DeviceSteps.commands;
import static com.client.rxcamview.devices.DeviceSteps.device;
import static com.client.rxcamview.devices.DeviceSteps.freshOnWifiAfterADeletedDevice;
import static com.client.rxcamview.devices.DeviceSteps.head;
import static com.client.rxcamview.devices.DeviceSteps.next;
import static com.client.rxcamview.devices.DeviceSteps.openDevicesMenu;
import static com.client.rxcamview.devices.DeviceSteps.phone;
import static com.client.rxcamview.devices.DeviceSteps.returnResult;
import static com.client.rxcamview.devices.DeviceSteps.saved;
import static com.client.rxcamview.devices.DeviceSteps.showToCamera;
import static com.client.rxcamview.devices.DeviceSteps.started;
import static com.client.rxcamview.devices.DeviceSteps.tapPopupRow;
import static com.client.rxcamview.devices.DeviceSteps.tapRow;
import static com.client.rxcamview.devices.DeviceSteps.text;
import static com.client.rxcamview.devices.DeviceSteps.toast;
import static com.client.rxcamview.devices.DeviceSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.activity.AddDeviceListActivity;
import com.client.rxcamview.activity.DeviceAddActivity;
import com.client.rxcamview.activity.DeviceWiFiAddActivity;
import com.client.rxcamview.activity.MainActivity;
import com.client.rxcamview.activity.OnlineDeviceActivity;
import com.client.rxcamview.activity.OnlineDeviceDetailsActivity;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.decode.CaptureActivity;
import com.client.rxcamview.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Adding devices on the phone, from the devices menu's add pop-up, on the device stand-in
 * ("Office DVR" 127.0.0.1:9000 admin/1234; "Yard NVR" 127.0.0.1:9001 admin with no password, P2P
 * id RSV000000002; "Door IPC" RSV000000003 admin/admin): the add-device form by IP address,
 * saved and logged in, an empty name and a wrong password refused; a device ID scanned into the
 * form; a device-list QR code scanned; the LAN search; one found device's details;
 * the Wi-Fi smart-config add.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal-port")
public class PhoneDeviceAddTest {
	private final DBhelper db = DBhelper.getInstance(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() {
		// Wi-Fi is left connected because the LAN search needs it;
		// lanSearchWithoutWifiSaysThereIsNoLan removes it again itself.
		freshOnWifiAfterADeletedDevice();
	}

	/** The add-device form, reached from the start through the devices menu's add pop-up. */
	private static DeviceAddActivity addForm() throws Exception {
		MainActivity main = phone();
		openDevicesMenu(main);
		head(main, R.id.swipedevicemanager_head).mNextBtn.performClick();
		// Row 0 of the pop-up starts the add form; next() opens it and records it so fresh()
		// closes it before the next test.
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
		// The form finishes itself only after the login it started; all three conditions are
		// polled together.
		await(() -> device("Office") != null && device("Office").isLogined() && add.isFinishing());
		// The views still hold their text because a finishing activity is not yet destroyed.
		assertEquals(add.getString(R.string.msg_device_connect), text(add.getWindow().getDecorView(), R.id.dev_connect_status_text));
		// fresh() emptied dvr_usr, so index 0 is the one new row, and the in-memory device carries
		// its row id.
		EyeHomeDevice saved = DBhelper.getInstance(RuntimeEnvironment.getApplication()).getAllDevices()[0];
		assertEquals("Office", saved.getDeviceName());
		assertEquals("127.0.0.1", saved.getDeviceIP());
		assertEquals(9000, saved.getDevicePort());
		assertEquals("1234", saved.getUsrPassword());
		assertEquals(saved.getDvrId(), device("Office").getDvrId());
		// Commands read "login <dvrId> <address>:<port> <user>". No port was typed, so 9000 came
		// from the form itself.
		assertTrue(commands().contains("login " + saved.getDvrId() + " 127.0.0.1:9000 admin"));
		assertEquals(4, device("Office").getChannelNum());
	}

	@Test
	public void emptyDeviceNameIsRefused() throws Exception {
		DeviceAddActivity add = addFormByIp();
		type(add.getWindow().getDecorView(), R.id.dev_name_text, "");
		type(add.getWindow().getDecorView(), R.id.dev_passwd_text, "1234");
		save(add);
		assertEquals(add.getString(R.string.label_device_name_placeholder), toast());
		// getAllDevices gives null for an empty table, so nothing was saved; the form stays open
		// and no command was sent.
		assertNull(DBhelper.getInstance(RuntimeEnvironment.getApplication()).getAllDevices());
		assertFalse(add.isFinishing());
		assertTrue(commands().isEmpty());
	}

	@Test
	public void wrongPasswordIsRefusedByTheDevice() throws Exception {
		DeviceAddActivity add = addFormByIp();
		type(add.getWindow().getDecorView(), R.id.dev_name_text, "Office");
		type(add.getWindow().getDecorView(), R.id.dev_passwd_text, "4321");
		save(add);
		String refused = add.getString(R.string.msg_connect_passworderror);
		// The refusal appears in the form's status text only once the device answers, so the test
		// waits for that text.
		await(() -> refused.equals(text(add.getWindow().getDecorView(), R.id.dev_connect_status_text)));
		assertFalse(device("Office").isLogined());
		assertFalse(add.isFinishing());
	}

	@Test
	public void scannedDeviceIdFillsTheIdFieldAndTheDeviceLogsIn() throws Exception {
		DeviceAddActivity add = addForm();
		add.findViewById(R.id.ddns_id_opencamerabut).performClick();
		Intent scan = started();
		CaptureActivity capture = DeviceSteps.open(scan);
		showToCamera(capture, "RSV000000003");
		// showToCamera returns once the scanner has finished; returnResult then hands its result
		// to the form as Android would.
		returnResult(add, scan, capture);
		assertEquals("RSV000000003", text(add.getWindow().getDecorView(), R.id.dev_ddns_id_text));
		type(add.getWindow().getDecorView(), R.id.dev_name_text, "Door");
		type(add.getWindow().getDecorView(), R.id.dev_passwd_text, "admin");
		save(add);
		awaitLoggedIn("Door");
		assertEquals("RSV000000003", DeviceSteps.query("select ddnsid from dvr_usr where devicename=?", "Door"));
		// A scanned ID is logged into in place of an IP, with port 9000.
		assertTrue(commands().contains("login " + device("Door").getDvrId() + " RSV000000003:9000 admin"));
	}

	/** Hidden: the scanner started for Wi-Fi, as the add pop-up's own fourth row starts it. */
	@Test
	public void wifiSmartConfigAddsTheCameraThatJoined() throws Exception {
		MainActivity main = phone();
		// With the wifi extra, the scanner passes the scanned ID on to the Wi-Fi add screen
		// instead of returning a result.
		CaptureActivity capture = DeviceSteps.open(new Intent(main, CaptureActivity.class).putExtra("wifi", true));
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
		// The add form is started only after the smart-config step runs in the background, so the
		// test waits for a queued activity start.
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		DeviceAddActivity add = next();
		awaitLoggedIn("Door");
		await(() -> add.isFinishing());
		// The typed SSID goes out with the start command, and the stop command follows once the
		// camera has joined.
		assertTrue(commands().contains("StartSmartConnection home"));
		assertTrue(commands().contains("StopSmartConnection"));
		assertEquals("RSV000000003", DeviceSteps.query("select ddnsid from dvr_usr where devicename=?", "Door"));
	}

	/** The new device logged in under its row's id. */
	private void assertLoggedInUnderItsRowId(String name, String address) throws InterruptedException {
		awaitLoggedIn(name);
		// getDBid gives the saved row's id, which setUp's deleted row keeps apart from the device
		// count; the device object and its login command must both carry it.
		int rowId = db.getDBid(name);
		assertEquals(rowId, device(name).getDvrId());
		assertTrue(commands().contains("login " + rowId + " " + address + " admin"));
	}

	/** The phone's start with the given row of the devices menu's add pop-up tapped. */
	private static MainActivity addPopupRow(int row) throws Exception {
		MainActivity main = phone();
		openDevicesMenu(main);
		head(main, R.id.swipedevicemanager_head).mNextBtn.performClick();
		tapPopupRow(row);
		return main;
	}

	/** The LAN search screen, from the devices menu's add pop-up, with the stand-in's devices. */
	private static OnlineDeviceActivity lanSearch() throws Exception {
		// Row 2 of the pop-up is the LAN search.
		addPopupRow(2);
		OnlineDeviceActivity search = next();
		ListView list = (ListView) search.findViewById(R.id.onlinedevicelistview);
		// The search answers asynchronously; the wait is for all three devices on the list.
		await(() -> list.getAdapter().getCount() == 3);
		return search;
	}

	/** A phone with no Wi-Fi at all, on mobile data: the LAN search says there is no LAN. */
	@Test
	public void lanSearchWithoutWifiSaysThereIsNoLan() throws Exception {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no Wi-Fi network info, tapping row 2 shows a toast instead of opening the search.
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		MainActivity main = addPopupRow(2);
		assertEquals(main.getString(R.string.msg_online_nowlan), toast());
	}

	/**
	 * Looks a row up by its shown IP or ID, so tests don't depend on the order of found devices.
	 */
	private static int rowOf(ListView list, String id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (id.equals(((TextView) row.findViewById(R.id.device_iporid)).getText().toString())) {
				return i;
			}
		}
		throw new AssertionError("no row " + id);
	}

	/** The list screen of a device-list QR code with these rows, scanned from the add pop-up. */
	private static AddDeviceListActivity scannedDeviceList(String rows) throws Exception {
		addPopupRow(1);
		CaptureActivity capture = next();
		// The JSON list is encoded as the app's device-list code; once the scanner decodes it, the
		// list screen is started.
		showToCamera(capture, AppUtil.encodeDevQRcode("{\"name\":\"DevList\",\"data\":[" + rows + "]}"));
		return next();
	}

	@Test
	public void devicesOfAScannedQrCodeAreAddedAndLogIn() throws Exception {
		AddDeviceListActivity list = scannedDeviceList("[\"Yard\",\"127.0.0.1\",9001,\"admin\",\"\",0]");
		ListView rows = (ListView) list.findViewById(R.id.swipedevicelistview);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.createqr_listview_checkbox).performClick();
		list.findViewById(R.id.add_btn).performClick();
		// The list screen closes as soon as it adds; the login follows in the background.
		assertTrue(list.isFinishing());
		assertLoggedInUnderItsRowId("Yard", "127.0.0.1:9001");
		assertEquals("127.0.0.1", DeviceSteps.query("select deviceip from dvr_usr where devicename=?", "Yard"));
	}

	@Test
	public void aDeviceListQrCodeWithoutAPortNumberListsNoDevice() throws Exception {
		AddDeviceListActivity list = scannedDeviceList("[\"Yard\",\"127.0.0.1\",\"\",\"admin\",\"\",0]");
		// An empty port field drops the row entirely, so the list shows nothing to add.
		assertEquals(0, ((ListView) list.findViewById(R.id.swipedevicelistview)).getAdapter().getCount());
	}

	/** Ticks the found device with this id in the LAN search and adds it. */
	private static void addTickedFromLanSearch(String id) throws Exception {
		OnlineDeviceActivity search = lanSearch();
		ListView list = (ListView) search.findViewById(R.id.onlinedevicelistview);
		list.getAdapter().getView(rowOf(list, id), null, list).findViewById(R.id.listview_checkbox).performClick();
		search.findViewById(R.id.add_btn).performClick();
		// The success toast appears before any login completes.
		assertEquals(search.getString(R.string.msg_add_succeed), toast());
	}

	@Test
	public void lanSearchAddsTheTickedDevice() throws Exception {
		addTickedFromLanSearch("RSV000000002");
		assertTrue(commands().contains("searchOnlineDev"));
		// The found device keeps its found name and is logged into by its P2P id and port.
		assertLoggedInUnderItsRowId("Yard NVR", "RSV000000002:9001");
	}

	@Test
	public void aFoundDeviceNamedLikeASavedDeviceOfTheOtherKindIsAddedUnderANumberedName() throws Exception {
		saved("Yard NVR", "127.0.0.1", 9001, "admin", "", 8);
		addTickedFromLanSearch("RSV000000002");
		// The saved row by IP and the found P2P device both keep rows; the found one is stored as
		// "Yard NVR(2)".
		assertEquals(2, db.getAllDevices().length);
		assertLoggedInUnderItsRowId("Yard NVR(2)", "RSV000000002:9001");
	}

	/** The details screen of the found device with this id, tapped in the LAN search. */
	private static OnlineDeviceDetailsActivity foundDeviceDetails(String id) throws Exception {
		OnlineDeviceActivity search = lanSearch();
		ListView list = (ListView) search.findViewById(R.id.onlinedevicelistview);
		// Tapping the row itself, not its checkbox, opens that device's details.
		tapRow(list, rowOf(list, id));
		return next();
	}

	@Test
	public void foundDeviceDetailsAddItWithTheTypedCredentials() throws Exception {
		OnlineDeviceDetailsActivity details = foundDeviceDetails("RSV000000003");
		View form = details.getWindow().getDecorView();
		// The MAC and mask come from the search result, not from a login.
		assertEquals("00:1A:2B:3C:4D:03", text(form, R.id.mac_address_text));
		assertEquals("255.255.255.0", text(form, R.id.subnet_mask_text));
		type(form, R.id.username_text, "admin");
		type(form, R.id.password_text, "admin");
		details.findViewById(R.id.adddevice_btn).performClick();
		assertEquals(details.getString(R.string.msg_add_succeed), toast());
		// The details screen closes after adding, and the device then logs in under its own row
		// id.
		assertTrue(details.isFinishing());
		assertLoggedInUnderItsRowId("Door IPC", "RSV000000003:9000");
	}

	@Test
	public void foundDeviceDetailsNumberANameThatASavedDeviceOfTheOtherKindHas() throws Exception {
		saved("Door IPC", "127.0.0.1", 9000, "admin", "1234", 4);
		OnlineDeviceDetailsActivity details = foundDeviceDetails("RSV000000003");
		type(details.getWindow().getDecorView(), R.id.username_text, "admin");
		type(details.getWindow().getDecorView(), R.id.password_text, "admin");
		details.findViewById(R.id.adddevice_btn).performClick();
		assertEquals(details.getString(R.string.msg_add_succeed), toast());
		assertEquals(2, db.getAllDevices().length);
		// The saved "Door IPC" is kept, so the found device gets the numbered name.
		assertLoggedInUnderItsRowId("Door IPC(2)", "RSV000000003:9000");
	}
}
