/*
 * Drives the tablet layout's settings tab under Robolectric: the device list, the add pop-up rows
 * (manual form, QR code list, LAN search, Wi-Fi setup), edit, swipe delete, QR export and file
 * export and import. Each test starts from freshOnWifiAfterADeletedDevice(), seeds devices with
 * saved(...) and opens MainFragmentActivity with tablet(...), then reads whatever page the tab
 * shows through settingsContent and settingsHead. Results are checked in the database, the
 * recorded commands, toasts and SharedPreferences, with await covering anything that happens after
 * a login. The helpers addPopup, lanSearch, addByHand and awaitConnectedAndPlayed bundle the
 * shared steps, and each leaves the tab on the page the next step expects.
 */
package com.client.rxcamview.devices;

import static com.client.rxcamview.devices.DeviceSteps.acceptDialog;
import static com.client.rxcamview.devices.DeviceSteps.await;
import static com.client.rxcamview.devices.DeviceSteps.awaitLoggedIn;
import static com.client.rxcamview.devices.DeviceSteps.commands;
import static com.client.rxcamview.devices.DeviceSteps.device;
import static com.client.rxcamview.devices.DeviceSteps.freshOnWifiAfterADeletedDevice;
import static com.client.rxcamview.devices.DeviceSteps.openSettingsTab;
import static com.client.rxcamview.devices.DeviceSteps.readDeviceListQr;
import static com.client.rxcamview.devices.DeviceSteps.readQr;
import static com.client.rxcamview.devices.DeviceSteps.returnResult;
import static com.client.rxcamview.devices.DeviceSteps.saved;
import static com.client.rxcamview.devices.DeviceSteps.settingsContent;
import static com.client.rxcamview.devices.DeviceSteps.settingsHead;
import static com.client.rxcamview.devices.DeviceSteps.showToCamera;
import static com.client.rxcamview.devices.DeviceSteps.started;
import static com.client.rxcamview.devices.DeviceSteps.swipeAndTapMenu;
import static com.client.rxcamview.devices.DeviceSteps.tablet;
import static com.client.rxcamview.devices.DeviceSteps.tapChild;
import static com.client.rxcamview.devices.DeviceSteps.tapFileEntry;
import static com.client.rxcamview.devices.DeviceSteps.tapPopupRow;
import static com.client.rxcamview.devices.DeviceSteps.tapRow;
import static com.client.rxcamview.devices.DeviceSteps.tapRowWithId;
import static com.client.rxcamview.devices.DeviceSteps.text;
import static com.client.rxcamview.devices.DeviceSteps.toast;
import static com.client.rxcamview.devices.DeviceSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.decode.CaptureActivity;
import com.client.rxcamview.hd.activity.HelpLinearLayout;
import com.client.rxcamview.hd.activity.MainFragmentActivity;
import com.client.rxcamview.start.Launcher;
import com.client.rxcamview.util.AppUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/**
 * The tablet's device manager (settings tab) on the device stand-in ("Office DVR" 127.0.0.1:9000
 * admin/1234, 4 channels; "Yard NVR" 127.0.0.1:9001 admin with no password, P2P id RSV000000002;
 * "Door IPC" RSV000000003 admin/admin; nothing answers on 127.0.0.1:9009): the list with online
 * state, add by IP, edit, delete, a device ID scanned into the form, export as a QR
 * code, a device-list QR code, the LAN search, a found device's details, the Wi-Fi
 * smart-config add, the device list to and from a .txt file, the favourites page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletDevicesTest {
	private final DBhelper db = DBhelper.getInstance(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() {
		freshOnWifiAfterADeletedDevice();
	}

	private static ListView list(MainFragmentActivity main) {
		// On the tablet the device list is the settings content view itself, so this cast only
		// holds while the device list page is showing.
		return (ListView) settingsContent(main);
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static int state(ListView list, int position) {
		// Unlike the phone, the online state is the image's own drawable (list_device or
		// list_device_off), not its background.
		return shadowOf(((ImageView) row(list, position).findViewById(R.id.item_img)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void deviceManagerListsSavedDevicesWithTheirOnlineState() throws Exception {
		saved("Office", "127.0.0.1", 9000, "admin", "1234", 4);
		saved("Gone", "127.0.0.1", 9009, "admin", "1234", 4);
		MainFragmentActivity main = tablet();
		openSettingsTab(main);
		ListView list = list(main);
		// The wait requires row 0 to show list_device, which happens only after its asynchronous
		// login; row 1 is read once afterwards.
		await(() -> list.getAdapter().getCount() == 2 && state(list, 0) == R.drawable.list_device);
		assertEquals(R.drawable.list_device_off, state(list, 1));
	}

	@Test
	public void deviceAddedByIpIsSavedAndLogsIn() throws Exception {
		MainFragmentActivity main = addPopup();
		// Row 0 of the add pop-up opens the manual add form in the settings content.
		tapPopupRow(0);
		View form = settingsContent(main);
		((Spinner) form.findViewById(R.id.dev_login_mode_spinner)).setSelection(1);
		DeviceSteps.idle();
		type(form, R.id.dev_name_text, "Office");
		type(form, R.id.dev_ip_text, "127.0.0.1");
		type(form, R.id.dev_passwd_text, "1234");
		// On the form page the head's action button saves, whereas on the list page the same
		// button opens the add pop-up.
		settingsHead(main).actionBtn.performClick();
		awaitLoggedIn("Office");
		EyeHomeDevice saved = db.getAllDevices()[0];
		assertEquals("127.0.0.1", saved.getDeviceIP());
		// No port was typed, so the saved 9000 must come from the form's own default.
		assertEquals(9000, saved.getDevicePort());
		assertEquals("1234", saved.getUsrPassword());
		// The login command carries the row's dvrId, the IP and port, and the user admin, which
		// was not typed either.
		assertTrue(commands().contains("login " + saved.getDvrId() + " 127.0.0.1:9000 admin"));
	}

	@Test
	public void deviceIdTypedThenLeftForAnIpAddressSavesTheTypedPort() throws Exception {
		MainFragmentActivity main = addPopup();
		tapPopupRow(0);
		View form = settingsContent(main);
		// A device ID is typed before switching to IP mode; the saved port must still be the 9001
		// typed afterwards.
		type(form, R.id.dev_ddns_id_text, "sn0001");
		((Spinner) form.findViewById(R.id.dev_login_mode_spinner)).setSelection(1);
		DeviceSteps.idle();
		type(form, R.id.dev_name_text, "Yard");
		type(form, R.id.dev_ip_text, "127.0.0.1");
		type(form, R.id.dev_port_text, "9001");
		settingsHead(main).actionBtn.performClick();
		// Saving completes asynchronously, so the row is awaited before its port is read.
		await(() -> db.getAllDevices() != null);
		assertEquals(9001, db.getAllDevices()[0].getDevicePort());
		awaitLoggedIn("Yard");
	}

	@Test
	public void editedDeviceKeepsItsFavouritesAndPicturesUnderItsNewName() throws Exception {
		saved("Office", "127.0.0.1", 9000, "admin", "1234", 0);
		db.saveFavorite("Office", 2);
		db.savePicture("Office", 2, "/images/office.jpg", "1");
		MainFragmentActivity main = tablet("Office");
		int dvrId = device("Office").getDvrId();
		openSettingsTab(main);
		tapRow(list(main), 0);
		type(settingsContent(main), R.id.dev_name_text, "Ann's Front");
		settingsHead(main).actionBtn.performClick();
		// The second login under the same id is awaited first, because the device was already
		// logged in before the edit and awaitLoggedIn alone could be satisfied by that earlier
		// login.
		await(() -> commands().stream().filter(c -> c.startsWith("login " + dvrId + " ")).count() == 2);
		awaitLoggedIn("Ann's Front");
		EyeHomeDevice row = db.getAllDevices()[0];
		assertEquals("Ann's Front", row.getDeviceName());
		assertEquals(4, row.getChannelNum());
		assertTrue(db.isFavorite("Ann's Front", 2));
		assertEquals("Ann's Front", DeviceSteps.query("select devicename from images"));
	}

	@Test
	public void swipeDeleteRemovesTheDeviceAndLogsItOutAndRenamesItsPictures() throws Exception {
		saved("Ann's Office", "127.0.0.1", 9000, "admin", "1234", 4);
		db.savePicture("Ann's Office", 2, "/images/office.jpg", "1");
		MainFragmentActivity main = tablet("Ann's Office");
		int dvrId = device("Ann's Office").getDvrId();
		openSettingsTab(main);
		SharedPreferences live = main.getSharedPreferences("live", 0);
		// Two live-window entries: one for the deleted device and one whose name only starts with
		// its name; after the delete only the exact match may be gone.
		live.edit().putString("datalist", "0:Ann's Office:true:0;1:Ann's Office 2:true:1;").commit();
		swipeAndTapMenu(list(main), 0);
		acceptDialog();
		assertEquals(0, list(main).getAdapter().getCount());
		// The list is checked empty at once, but the logout and the database delete are awaited
		// together.
		await(() -> commands().contains("logout " + dvrId) && db.getAllDevices() == null);
		assertNull(device("Ann's Office"));
		// The deleted device's picture is kept, renamed under a name that starts with the
		// dvr_def_name string.
		assertTrue(DeviceSteps.query("select devicename from images").startsWith(main.getString(R.string.dvr_def_name)));
		assertEquals("1:Ann's Office 2:true:1;", live.getString("datalist", ""));
	}

	/** The settings tab in QR code mode, with Office and Yard saved and Yard ticked. */
	private static MainFragmentActivity yardTickedForTheQrCode() throws Exception {
		saved("Office", "127.0.0.1", 9000, "admin", "1234", 4);
		saved("Yard", "127.0.0.1", 9001, "admin", "", 8);
		MainFragmentActivity main = tablet();
		openSettingsTab(main);
		main.findViewById(R.id.creat_btn).performClick();
		// Row 1 is Yard because rows follow save order; the checkbox exists only in QR mode.
		row(list(main), 1).findViewById(R.id.createqr_listview_checkbox).performClick();
		return main;
	}

	/** The devices in the QR code that the settings tab makes of the ticked rows. */
	private static String qrCodeDevices(MainFragmentActivity main) throws Exception {
		main.findViewById(R.id.ok_btn).performClick();
		// After ok the settings content becomes the QR page, so the image is looked up there, and
		// only the data array is returned for comparison.
		return readDeviceListQr((ImageView) settingsContent(main).findViewById(R.id.qrcode_img)).getJSONArray("data").toString();
	}

	@Test
	public void pickedDevicesAreShownAsAQrCodeAndSaved() throws Exception {
		MainFragmentActivity main = yardTickedForTheQrCode();
		assertEquals("[[\"Yard\",\"127.0.0.1\",9001,\"admin\",\"\",0]]", qrCodeDevices(main));
		settingsHead(main).actionBtn.performClick();
		assertEquals(main.getString(R.string.msg_save_success), toast());
	}

	@Test
	public void aDeviceTickedForTheQrCodeStaysTickedWhenARowAboveItIsDeleted() throws Exception {
		MainFragmentActivity main = yardTickedForTheQrCode();
		// Deleting Office moves Yard up to row 0, yet the code must still hold only Yard, so the
		// tick follows the device rather than the position.
		swipeAndTapMenu(list(main), 0);
		acceptDialog();
		assertEquals("[[\"Yard\",\"127.0.0.1\",9001,\"admin\",\"\",0]]", qrCodeDevices(main));
	}

	@Test
	public void favouritesPageTicksStoredFavouritesAndTogglesThem() throws Exception {
		saved("Office", "127.0.0.1", 9000, "admin", "1234", 4);
		db.saveFavorite("Office", 2);
		MainFragmentActivity main = tablet("Office");
		openSettingsTab(main);
		// The favourites row is picked by the drawable id setting_myfavorites rather than by its
		// position.
		tapRowWithId((ListView) main.findViewById(R.id.setting_itemlist), R.drawable.setting_myfavorites);
		// On the tablet the favourites list opens inside the main activity's settings page, not in
		// a separate activity.
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.favorite_channel_listview);
		list.expandGroup(0);
		CheckBox stored = (CheckBox) list.getExpandableListAdapter().getChildView(0, 2, false, null, list)
				.findViewById(R.id.favorite_channel_check);
		assertTrue(stored.isChecked());
		tapChild(list, 0, 2);
		tapChild(list, 0, 1);
		assertFalse(db.isFavorite("Office", 2));
		assertTrue(db.isFavorite("Office", 1));
	}

	/** The settings tab, with the device manager's add pop-up open. */
	private static MainFragmentActivity addPopup() throws Exception {
		MainFragmentActivity main = tablet();
		openSettingsTab(main);
		// With the device list showing, the head's action button opens the add pop-up whose rows
		// tapPopupRow and wifiAdd select.
		settingsHead(main).actionBtn.performClick();
		return main;
	}

	/**
	 * The add pop-up's fourth row (message 184): the scanner reads camera RSV000000003, then the
	 * Wi-Fi page is filled in as "Door" and started. Returns the Wi-Fi page.
	 */
	private static View wifiAdd(MainFragmentActivity main) throws Exception {
		// The pop-up's list is taken from the latest popup window, and its listener is called
		// directly with position and id 3, the fourth row.
		ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_list);
		rows.getOnItemClickListener().onItemClick(rows, null, 3, 3);
		DeviceSteps.idle();
		// That row starts the scanner; its intent is kept because returnResult needs it to route
		// the scanned code back.
		Intent scan = started();
		CaptureActivity capture = DeviceSteps.open(scan);
		showToCamera(capture, "RSV000000003");
		returnResult(main, scan, capture);
		View wifi = settingsContent(main);
		type(wifi, R.id.devicename_text, "Door");
		type(wifi, R.id.username_text, "admin");
		type(wifi, R.id.userpassword_text, "admin");
		type(wifi, R.id.ssidname_text, "home");
		type(wifi, R.id.wifipassword_text, "secret");
		// Starting the connection leads to the smart-config command that the caller finds as
		// StartSmartConnection with the SSID home.
		wifi.findViewById(R.id.startconnect_btn).performClick();
		return wifi;
	}

	private void assertLoggedInUnderItsRowId(String name, String address) throws InterruptedException {
		awaitLoggedIn(name);
		// The database row id must equal the dvrId used for the login, so that commands and rows
		// refer to the same device.
		int rowId = db.getDBid(name);
		assertEquals(rowId, device(name).getDvrId());
		// The address is the host and port, so a device ID followed by :9000 means the ID itself
		// was used as the login host.
		assertTrue(commands().contains("login " + rowId + " " + address + " admin"));
	}

	private static ListView lanSearch(MainFragmentActivity main) throws Exception {
		// Row 2 of the pop-up is the LAN search; the wait ends once the list holds three found
		// devices.
		tapPopupRow(2);
		ListView list = (ListView) settingsContent(main).findViewById(R.id.onlinedevicelistview);
		await(() -> list.getAdapter().getCount() == 3);
		return list;
	}

	/**
	 * Finds a row by the text of device_iporid so that tests do not depend on the order in which
	 * found devices are listed, and fails the test when no row matches.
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

	@Test
	public void scannedDeviceIdFillsTheFormAndTheDeviceLogsIn() throws Exception {
		MainFragmentActivity main = addPopup();
		tapPopupRow(0);
		View form = settingsContent(main);
		// The camera button starts the scanner, and returnResult brings its code back to the form,
		// which fills in the device ID field.
		form.findViewById(R.id.openCameraBut).performClick();
		Intent scan = started();
		CaptureActivity capture = DeviceSteps.open(scan);
		showToCamera(capture, "RSV000000003");
		returnResult(main, scan, capture);
		assertEquals("RSV000000003", text(form, R.id.dev_ddns_id_text));
		type(form, R.id.dev_name_text, "Door");
		type(form, R.id.dev_passwd_text, "admin");
		settingsHead(main).actionBtn.performClick();
		// No port was typed, yet the login uses the device ID as host with port 9000.
		assertLoggedInUnderItsRowId("Door", "RSV000000003:9000");
	}

	@Test
	public void devicesOfAScannedQrCodeAreAddedAndLogIn() throws Exception {
		MainFragmentActivity main = addPopup();
		tapPopupRow(1);
		Intent scan = started();
		CaptureActivity capture = DeviceSteps.open(scan);
		// The payload is built with AppUtil.encodeDevQRcode from the same JSON shape the export
		// produces, so the import reads what an export would show.
		showToCamera(capture, AppUtil.encodeDevQRcode(
				"{\"name\":\"DevList\",\"data\":[[\"Yard\",\"127.0.0.1\",9001,\"admin\",\"\",0]]}"));
		returnResult(main, scan, capture);
		ListView list = (ListView) settingsContent(main).findViewById(R.id.addqrdevicelistview);
		// A device listed from the code is added only after its checkbox is ticked and
		// adddevice_btn is pressed.
		list.getAdapter().getView(0, null, list).findViewById(R.id.createqr_listview_checkbox).performClick();
		main.findViewById(R.id.adddevice_btn).performClick();
		assertLoggedInUnderItsRowId("Yard", "127.0.0.1:9001");
	}

	@Test
	public void lanSearchAddsTheTickedDevice() throws Exception {
		MainFragmentActivity main = addPopup();
		ListView list = lanSearch(main);
		// Yard is ticked by its P2P id rather than by its position.
		list.getAdapter().getView(rowOf(list, "RSV000000002"), null, list).findViewById(R.id.listview_checkbox).performClick();
		settingsContent(main).findViewById(R.id.add_btn).performClick();
		assertEquals(main.getString(R.string.msg_add_succeed), toast());
		// The found device keeps the name the search reported and logs in by its P2P id on port
		// 9001.
		assertLoggedInUnderItsRowId("Yard NVR", "RSV000000002:9001");
	}

	@Test
	public void lanSearchRenamesAFoundDeviceNamedLikeASavedIpDevice() throws Exception {
		// A saved IP device already uses the name that the search reports for RSV000000002, so the
		// add must choose a different name.
		saved("Yard NVR", "127.0.0.1", 9009, "admin", "", 8);
		MainFragmentActivity main = addPopup();
		ListView list = lanSearch(main);
		list.getAdapter().getView(rowOf(list, "RSV000000002"), null, list).findViewById(R.id.listview_checkbox).performClick();
		settingsContent(main).findViewById(R.id.add_btn).performClick();
		EyeHomeDevice[] rows = db.getAllDevices();
		assertEquals(2, rows.length);
		// The name clash is resolved by appending "(2)", and the new row comes second in save
		// order.
		assertEquals("Yard NVR(2)", rows[1].getDeviceName());
		assertLoggedInUnderItsRowId("Yard NVR(2)", "RSV000000002:9001");
	}

	@Test
	public void foundDeviceDetailsAddItWithTheTypedCredentials() throws Exception {
		MainFragmentActivity main = addPopup();
		ListView list = lanSearch(main);
		tapRow(list, rowOf(list, "RSV000000003"));
		View details = settingsContent(main);
		// The details page shows the found device's MAC address before any credentials are typed.
		assertEquals("00:1A:2B:3C:4D:03", text(details, R.id.mac_address_text));
		type(details, R.id.username_text, "admin");
		type(details, R.id.password_text, "admin");
		details.findViewById(R.id.adddevice_btn).performClick();
		assertEquals(main.getString(R.string.msg_add_succeed), toast());
		assertLoggedInUnderItsRowId("Door IPC", "RSV000000003:9000");
	}

	@Test
	public void foundDeviceDetailsKeepAPasswordWithAnApostrophe() throws Exception {
		MainFragmentActivity main = addPopup();
		ListView list = lanSearch(main);
		tapRow(list, rowOf(list, "RSV000000002"));
		View details = settingsContent(main);
		type(details, R.id.username_text, "admin");
		// A password containing an apostrophe must be stored unchanged.
		type(details, R.id.password_text, "it's");
		details.findViewById(R.id.adddevice_btn).performClick();
		assertEquals("it's", db.getAllDevices()[0].getUsrPassword());
	}

	/**
	 * Hidden: the add pop-up's own fourth row (message 184) starts the scanner for Wi-Fi.
	 * Afterwards a manual add starts from an empty form again.
	 */
	@Test
	public void wifiSmartConfigAddsTheCameraThatJoinedAndLaterAddsStartEmpty() throws Exception {
		MainFragmentActivity main = addPopup();
		assertEquals("RSV000000003", text(wifiAdd(main), R.id.dev_p2pid_name));
		assertLoggedInUnderItsRowId("Door", "RSV000000003:9000");
		// Both the start and the stop of smart connection must have been sent during the Wi-Fi
		// add.
		assertTrue(commands().contains("StartSmartConnection home"));
		assertTrue(commands().contains("StopSmartConnection"));

		// Goes back to the list and opens the add pop-up again; the manual form must not keep the
		// Wi-Fi device's ID.
		settingsHead(main).gobackDeviceBtn.performClick();
		settingsHead(main).actionBtn.performClick();
		tapPopupRow(0);
		assertEquals("", text(settingsContent(main), R.id.dev_ddns_id_text));
		// Only one device is saved, so reopening the form did not add another.
		assertEquals(1, db.getAllDevices().length);
	}

	/** The scanner opened from the add form and left without a code: the device typed afterwards still saves and logs in. */
	@Test
	public void scannerLeftWithoutACodeThenTheTypedDeviceSaves() throws Exception {
		MainFragmentActivity main = tablet();
		// The controller of the activity tablet() opened is kept so the activity can be paused,
		// stopped, restarted and resumed while the scanner is open.
		ActivityController<?> controller = Launcher.last;
		openSettingsTab(main);
		settingsHead(main).actionBtn.performClick();
		tapPopupRow(0);
		View form = settingsContent(main);
		form.findViewById(R.id.openCameraBut).performClick();
		// Running this lifecycle without delivering any scan result is how the activity sees the
		// scanner being left without a code.
		controller.pause().stop().restart().resume();
		DeviceSteps.idle();
		type(form, R.id.dev_ddns_id_text, "RSV000000002");
		type(form, R.id.dev_name_text, "Lobby NVR");
		type(form, R.id.dev_port_text, "9001");
		Thread.sleep(3100); // the head's save button takes one tap in 3 s
		settingsHead(main).actionBtn.performClick();
		awaitConnectedAndPlayed(form);
		// The typed device ID is stored in the ddnsid column of the row with the typed name.
		assertEquals("RSV000000002", DeviceSteps.query("select ddnsid from dvr_usr where devicename=?", "Lobby NVR"));
	}

	/** Fills the add form the pop-up's first row opens (by IP when ip is given, else by device ID) and saves it. */
	private static void addByHand(MainFragmentActivity main, String name, String ip, String id, String port, String password) throws Exception {
		openSettingsTab(main);
		settingsHead(main).actionBtn.performClick();
		tapPopupRow(0);
		View form = settingsContent(main);
		// A non-null ip switches the form to IP login; otherwise the device ID is typed and the
		// form's default mode is kept.
		if (ip != null) {
			((Spinner) form.findViewById(R.id.dev_login_mode_spinner)).setSelection(1);
			DeviceSteps.idle();
			type(form, R.id.dev_ip_text, ip);
		} else {
			type(form, R.id.dev_ddns_id_text, id);
		}
		type(form, R.id.dev_name_text, name);
		type(form, R.id.dev_port_text, port);
		type(form, R.id.dev_passwd_text, password);
		Thread.sleep(3100); // the head's save button takes one tap in 3 s
		settingsHead(main).actionBtn.performClick();
		// Waiting for the connection and the play request keeps this add's delayed work from
		// running into the caller's next step.
		awaitConnectedAndPlayed(form);
		// Reopening the tab and pressing go back leaves the settings tab on its device list for
		// the caller.
		openSettingsTab(main);
		settingsHead(main).gobackDeviceBtn.performClick();
	}

	/** Waits for the form to show its device connected, then for the live tab's play request (1.5 s later). */
	private static void awaitConnectedAndPlayed(View form) throws InterruptedException {
		String connected = form.getContext().getString(R.string.msg_device_connect);
		await(() -> connected.equals(text(form, R.id.dev_connect_status_text)));
		// Advancing the main looper by 2 s runs the delayed play request with some time to spare.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** The Wi-Fi add in a run that already added a device by hand saves and logs in the Wi-Fi device. */
	@Test
	public void wifiAddAfterAManualAddSavesTheCameraThatJoined() throws Exception {
		MainFragmentActivity main = tablet();
		// The manual add runs first, so the Wi-Fi add follows an earlier save within the same run.
		addByHand(main, "Office", "127.0.0.1", null, "9000", "1234");
		settingsHead(main).actionBtn.performClick();
		wifiAdd(main);
		assertLoggedInUnderItsRowId("Door", "RSV000000003:9000");
	}

	/**
	 * After adding, editing, exporting and deleting devices: a device-list QR code made before one of its devices was deleted
	 * brings that device back, and it logs in without a crash. Each login's play request (1.5 s
	 * later on the looper) runs before the next step, as the clock would let it.
	 */
	@Test
	public void qrCodeMadeBeforeADeleteBringsTheDeviceBackWithoutACrash() throws Exception {
		MainFragmentActivity main = tablet();
		addByHand(main, "Garage DVR", "127.0.0.1", null, "9000", "1234");
		// Lobby is added by device ID with an empty password, so that both kinds of device end up
		// in the code.
		addByHand(main, "Lobby NVR", null, "RSV000000002", "9001", "");
		// Row 0 is Garage, which is renamed here so that the code carries the edited name.
		tapRow(list(main), 0);
		View form = settingsContent(main);
		type(form, R.id.dev_name_text, "Garage Left");
		Thread.sleep(3100);
		settingsHead(main).actionBtn.performClick();
		awaitConnectedAndPlayed(form);
		openSettingsTab(main);
		settingsHead(main).gobackDeviceBtn.performClick();
		main.findViewById(R.id.creat_btn).performClick();
		// Both rows are ticked, so the code carries both devices.
		row(list(main), 0).findViewById(R.id.createqr_listview_checkbox).performClick();
		row(list(main), 1).findViewById(R.id.createqr_listview_checkbox).performClick();
		main.findViewById(R.id.ok_btn).performClick();
		// The raw QR text is kept so it can be shown to the scanner after the delete.
		String code = readQr((ImageView) settingsContent(main).findViewById(R.id.qrcode_img));
		// The two go-backs leave the QR page and then QR mode, returning to the plain list.
		settingsHead(main).gobackDeviceBtn.performClick();
		settingsHead(main).gobackDeviceBtn.performClick();
		// Row 1, Lobby, is deleted, and its removal from the device manager is awaited.
		swipeAndTapMenu(list(main), 1);
		acceptDialog();
		await(() -> device("Lobby NVR") == null);

		settingsHead(main).actionBtn.performClick();
		tapPopupRow(1);
		Intent scan = started();
		CaptureActivity capture = DeviceSteps.open(scan);
		showToCamera(capture, code);
		returnResult(main, scan, capture);
		ListView found = (ListView) settingsContent(main).findViewById(R.id.addqrdevicelistview);
		found.getAdapter().getView(0, null, found).findViewById(R.id.createqr_listview_checkbox).performClick();
		// Both devices of the code are ticked, including Garage Left, which is still saved.
		found.getAdapter().getView(1, null, found).findViewById(R.id.createqr_listview_checkbox).performClick();
		main.findViewById(R.id.adddevice_btn).performClick();
		awaitLoggedIn("Lobby NVR");
		// Forty steps of 50 ms move both the looper clock and real time on by about 2 s, so posts
		// delayed after the login run before the final check.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		assertTrue(device("Lobby NVR").isLogined());
	}

	/**
	 * Hidden: the help page that SettingFragment builds (HelpLinearLayout), driven through its
	 * rows' own handler for the export and import rows.
	 */
	@Test
	public void deviceListGoesToATextFileAndComesBack() throws Exception {
		saved("Office", "127.0.0.1", 9000, "admin", "1234", 4);
		MainFragmentActivity main = tablet();
		// HelpLinearLayout is built with a null handler only to reach its list's item listener.
		ListView rows = (ListView) new HelpLinearLayout(main, (Handler) null).findViewById(R.id.helpmenulistview);
		View row = new View(main);
		row.setId(R.string.menu_expdata_title);
		// The listener picks its action from the passed view's id, so a plain View set to the
		// export title's id selects export; the same view gets the import id below.
		rows.getOnItemClickListener().onItemClick(rows, row, 0, 0);
		acceptDialog();
		assertEquals(main.getString(R.string.expdata_successful), toast());
		// Any .txt file in external storage is taken as the export, and files[0] is fed to the
		// import picker.
		File[] files = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".txt"));

		// The device is gone (as on another tablet), then comes back from the file.
		db.delDevice("Office");
		// Both the database row and DevicesManager's list are cleared, so the awaited login can
		// only come from the file.
		DevicesManager.getInstance(main).deleteAllDevices();
		row.setId(R.string.menu_impdata_title);
		rows.getOnItemClickListener().onItemClick(rows, row, 0, 0);
		// Here the picker already lists the exported file, so it is tapped directly without moving
		// between folders.
		tapFileEntry(files[0].getName());
		assertEquals(main.getString(R.string.impdata_successful), toast());
		awaitLoggedIn("Office");
		// The password comes back from the file as the plain "1234" in the device object.
		assertEquals("1234", db.getAllDevices()[0].getUsrPassword());
	}
}
