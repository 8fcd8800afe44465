/*
 * Drives the phone layout's device screens under Robolectric and checks the results in the
 * database, in the login and logout commands listed by commands(), in list adapters and in toasts.
 * Each test starts from fresh(), seeds rows with saved(...), opens MainActivity with phone(...)
 * and then clicks views directly or through the DeviceSteps helpers. Activities started along the
 * way are picked up with next() or started() plus open(), and their results are handed back with
 * returnResult. Online state, logins and logouts are read through await, because they can arrive
 * after the tap that causes them.
 */
package com.client.rxcamview.devices;

import static com.client.rxcamview.devices.DeviceSteps.acceptDialog;
import static com.client.rxcamview.devices.DeviceSteps.await;
import static com.client.rxcamview.devices.DeviceSteps.awaitLoggedIn;
import static com.client.rxcamview.devices.DeviceSteps.commands;
import static com.client.rxcamview.devices.DeviceSteps.device;
import static com.client.rxcamview.devices.DeviceSteps.fresh;
import static com.client.rxcamview.devices.DeviceSteps.head;
import static com.client.rxcamview.devices.DeviceSteps.next;
import static com.client.rxcamview.devices.DeviceSteps.openDevicesMenu;
import static com.client.rxcamview.devices.DeviceSteps.phone;
import static com.client.rxcamview.devices.DeviceSteps.readDeviceListQr;
import static com.client.rxcamview.devices.DeviceSteps.returnResult;
import static com.client.rxcamview.devices.DeviceSteps.saved;
import static com.client.rxcamview.devices.DeviceSteps.started;
import static com.client.rxcamview.devices.DeviceSteps.swipeAndTapMenu;
import static com.client.rxcamview.devices.DeviceSteps.tapChild;
import static com.client.rxcamview.devices.DeviceSteps.tapFileEntry;
import static com.client.rxcamview.devices.DeviceSteps.tapRow;
import static com.client.rxcamview.devices.DeviceSteps.toast;
import static com.client.rxcamview.devices.DeviceSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.activity.ChannelSetActivity;
import com.client.rxcamview.activity.DeviceAddActivity;
import com.client.rxcamview.activity.DeviceManagerActivity;
import com.client.rxcamview.activity.FavoriteDeviceSelActivity;
import com.client.rxcamview.activity.FavoriteManagerActivity;
import com.client.rxcamview.activity.HelpActivity;
import com.client.rxcamview.activity.MainActivity;
import com.client.rxcamview.activity.ShowQRCodeActivity;
import com.client.rxcamview.activity.UpdatePasswdActivity;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The phone's saved devices and their channels, on the device stand-in ("Office DVR"
 * 127.0.0.1:9000 admin/1234, 4 channels; "Yard NVR" 127.0.0.1:9001 admin with no password; nothing
 * answers on 127.0.0.1:9009): the list with online state, edit, delete, export as a QR
 * code, the device list to and from a .txt file, picking a channel for a live window and
 * the password asked for a device whose login was refused, favourite channels
 * (FavoriteDeviceSelActivity, hidden: shown in the main screen as the menu shows its pages).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal-port")
public class PhoneDeviceManagerTest {
	/**
	 * Database handle for the test application: favourites and pictures are seeded through it, and
	 * what the screens wrote is read back through it.
	 */
	private final DBhelper db = DBhelper.getInstance(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() {
		fresh();
	}

	/**
	 * The device list only exists once openDevicesMenu has shown the devices page, and even then
	 * its adapter can still be null, which is why the first test checks for null before counting.
	 */
	private static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.swipedevicelistview);
	}

	/**
	 * Passing null as the view to reuse makes the adapter build a new row, so each call shows the
	 * adapter's current data rather than a recycled view.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Reports a row's online state as the drawable resource its status image's background was
	 * created from, for comparison with R.drawable.device_state_on or device_state_off.
	 */
	private static int state(ListView list, int position) {
		ImageView image = (ImageView) row(list, position).findViewById(R.id.device_status_img);
		return shadowOf(image.getBackground()).getCreatedFromResId();
	}

	@Test
	public void devicesMenuListsSavedDevicesWithTheirOnlineState() throws Exception {
		saved("Office", "127.0.0.1", 9000, "admin", "1234", 4);
		saved("Gone", "127.0.0.1", 9009, "admin", "1234", 4);
		MainActivity main = phone();
		openDevicesMenu(main);
		ListView list = list(main);
		// The wait covers both the row count and row 0 turning on, because the on icon only
		// appears after the asynchronous login; row 1 is read once after that.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && state(list, 0) == R.drawable.device_state_on);
		assertEquals("Office", ((TextView) row(list, 0).findViewById(R.id.multiselect_listview_name_text)).getText().toString());
		assertEquals("127.0.0.1", ((TextView) row(list, 0).findViewById(R.id.multiselect_listview_deviceip)).getText().toString());
		assertEquals(R.drawable.device_state_off, state(list, 1));
	}

	@Test
	public void editedDeviceKeepsItsChannelsFavouritesAndPicturesUnderItsNewName() throws Exception {
		// Saved with 0 channels, so the 4 asserted after the edit must come from the device rather
		// than from the seeded row.
		saved("Office", "127.0.0.1", 9000, "admin", "1234", 0);
		db.saveFavorite("Office", 2);
		db.savePicture("Office", 2, "/images/office.jpg", "1");
		MainActivity main = phone("Office");
		// The id is taken before the edit, because the later count expects the logins before and
		// after the rename to use this same id.
		int dvrId = device("Office").getDvrId();
		openDevicesMenu(main);
		tapRow(list(main), 0);
		DeviceAddActivity edit = next();
		type(edit.getWindow().getDecorView(), R.id.dev_name_text, "Ann's Front");
		// The head's next text button submits the form; the activity finishing is the sign that
		// the save went through.
		head(edit, R.id.deviceadd_head).mNextTextBtn.performClick();
		await(() -> edit.isFinishing());
		awaitLoggedIn("Ann's Front");
		// The new name contains an apostrophe, and the checks below read the device, its favourite
		// and its picture back under that exact name.
		EyeHomeDevice row = db.getAllDevices()[0];
		assertEquals("Ann's Front", row.getDeviceName());
		assertEquals(4, row.getChannelNum());
		assertTrue(db.isFavorite("Ann's Front", 2));
		// Only one picture exists, so this single-value query returning the new name means the
		// images row was renamed along with the device.
		assertEquals("Ann's Front", DeviceSteps.query("select devicename from images"));
		// Exactly two login commands carry this id, one before the edit and one after it; three
		// would mean an extra reconnect, and one would mean no reconnect.
		assertEquals(2, commands().stream().filter(c -> c.startsWith("login " + dvrId + " ")).count());
	}

	@Test
	public void swipeDeleteRemovesTheDeviceAndLogsItOut() throws Exception {
		saved("Office", "127.0.0.1", 9000, "admin", "1234", 4);
		MainActivity main = phone("Office");
		int dvrId = device("Office").getDvrId();
		openDevicesMenu(main);
		// Swipes row 0 open and taps its delete action, and acceptDialog then confirms the
		// deletion.
		swipeAndTapMenu(list(main), 0);
		acceptDialog();
		// An empty device table comes back from getAllDevices as null, not as an empty array.
		assertNull(db.getAllDevices());
		assertNull(device("Office"));
		assertEquals(0, list(main).getAdapter().getCount());
		// The list count is checked at once, but the logout is awaited because it can arrive after
		// the dialog has closed.
		await(() -> commands().contains("logout " + dvrId));
	}

	/** The devices menu in QR code mode, with Office and Yard saved and Yard ticked. */
	private static MainActivity yardTickedForTheQrCode() throws Exception {
		saved("Office", "127.0.0.1", 9000, "admin", "1234", 4);
		// Yard has an empty password and 8 channels; in the QR data below its password appears as
		// an empty string.
		saved("Yard", "127.0.0.1", 9001, "admin", "", 8);
		MainActivity main = phone();
		openDevicesMenu(main);
		// Switches the list into QR selection mode so that the rows carry checkboxes; row 1 is
		// Yard because rows follow save order.
		main.findViewById(R.id.creat_btn).performClick();
		row(list(main), 1).findViewById(R.id.createqr_listview_checkbox).performClick();
		return main;
	}

	@Test
	public void pickedDevicesAreShownAsAQrCodeAndSaved() throws Exception {
		MainActivity main = yardTickedForTheQrCode();
		main.findViewById(R.id.ok_btn).performClick();
		ShowQRCodeActivity show = next();
		// Decodes the QR image back into a JSON object with a name and a data array holding one
		// array per device.
		JSONObject code = readDeviceListQr((ImageView) show.findViewById(R.id.qrcode_img));
		assertEquals("DevList", code.getString("name"));
		JSONArray data = code.getJSONArray("data");
		assertEquals(1, data.length());
		// Only the ticked device is exported, as name, IP, port, user and password followed by 0;
		// Office is left out because it was not ticked.
		assertEquals("[\"Yard\",\"127.0.0.1\",9001,\"admin\",\"\",0]", data.getJSONArray(0).toString());
		// On the QR page the head's next button saves the code, and the save-success toast reports
		// that it worked.
		head(show, R.id.conf_page_head).mNextTextBtn.performClick();
		assertEquals(show.getString(R.string.msg_save_success), toast());
	}

	@Test
	public void aDeviceTickedForTheQrCodeStaysTickedWhenARowAboveItIsDeleted() throws Exception {
		MainActivity main = yardTickedForTheQrCode();
		// Deleting row 0 (Office) moves Yard from position 1 to position 0, yet the export must
		// still contain Yard, so the tick has to follow the device rather than the row index.
		swipeAndTapMenu(list(main), 0);
		acceptDialog();
		main.findViewById(R.id.ok_btn).performClick();
		ShowQRCodeActivity show = next();
		JSONObject code = readDeviceListQr((ImageView) show.findViewById(R.id.qrcode_img));
		assertEquals("[[\"Yard\",\"127.0.0.1\",9001,\"admin\",\"\",0]]", code.getJSONArray("data").toString());
	}

	/** Hidden: HelpActivity in the main screen, its import and export rows' own handler. */
	@Test
	public void deviceListGoesToATextFileAndComesBack() throws Exception {
		saved("Office", "127.0.0.1", 9000, "admin", "1234", 4);
		saved("Yard", "127.0.0.1", 9001, "admin", "", 8);
		MainActivity main = phone();
		// HelpActivity is placed into the main fragment directly, and its click listener is read
		// from a field, so export and import run without going through the menu.
		HelpActivity help = new HelpActivity();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, help).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		View.OnClickListener rows = (View.OnClickListener) DeviceSteps.field(help, "onItemClickListener");
		// The listener picks its action from the clicked view's id, which here is a string
		// resource id, so a bare View with that id is enough to select the export row.
		View exportRow = new View(main);
		exportRow.setId(R.string.menu_expdata_title);
		rows.onClick(exportRow);
		acceptDialog();
		assertEquals(main.getString(R.string.expdata_successful), toast());
		// Exactly one .txt file must appear in external storage, and files[0] below is that
		// export.
		File[] files = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".txt"));
		assertEquals(1, files.length);

		// The devices are gone (as on another phone), then come back from the file.
		db.delDevice("Office");
		db.delDevice("Yard");
		// Both the database rows and DevicesManager's list are cleared, so the logins awaited
		// below can only come from the imported file.
		DevicesManager.getInstance(main).deleteAllDevices();
		View importRow = new View(main);
		importRow.setId(R.string.menu_impdata_title);
		rows.onClick(importRow);
		// The picker lists the folder as it was when the page opened: up and back in shows the file.
		tapFileEntry("..");
		// Goes back into the export's folder by its name, then picks the exported file itself.
		tapFileEntry(files[0].getParentFile().getName());
		tapFileEntry(files[0].getName());
		assertEquals(main.getString(R.string.impdata_successful), toast());
		awaitLoggedIn("Office");
		awaitLoggedIn("Yard");
		// The password survives the round trip as the plain "1234" in the device object, and the
		// count of 2 shows the import made no duplicates.
		assertEquals("1234", db.getAllDevices()[0].getUsrPassword());
		assertEquals(2, db.getAllDevices().length);
	}

	/** The channel picker of the first live window (its "+" button). */
	private static ChannelSetActivity pickerOfFirstWindow(MainActivity main, Intent[] request) throws Exception {
		// The request array has one slot so that this helper can hand the starting intent back to
		// the caller, which needs it later for returnResult.
		main.findViewById(R.id.live_plus_btn).performClick();
		request[0] = started();
		return DeviceSteps.open(request[0]);
	}

	@Test
	public void pickedChannelPlaysInTheLiveWindow() throws Exception {
		saved("Office", "127.0.0.1", 9000, "admin", "1234", 4);
		MainActivity main = phone("Office");
		Intent[] request = new Intent[1];
		ChannelSetActivity picker = pickerOfFirstWindow(main, request);
		// Taps channel 2 of group 0, the only saved device; the picker finishes at once, and its
		// result reaches MainActivity only through returnResult.
		tapChild((ExpandableListView) picker.findViewById(R.id.playbacklistview), 0, 2);
		assertTrue(picker.isFinishing());
		returnResult(main, request[0], picker);
		int dvrId = device("Office").getDvrId();
		// The live start for that channel is matched by prefix, so any further arguments after the
		// channel number are accepted.
		await(() -> commands().stream().anyMatch(c -> c.startsWith("liveStart " + dvrId + " 2 ")));
	}

	@Test
	public void refusedDeviceAsksForItsPasswordAndLogsInWithIt() throws Exception {
		// Saved with a password that differs from the one the later steps type and store, so that
		// the login is refused.
		saved("Office", "127.0.0.1", 9000, "admin", "4321", 4);
		MainActivity main = phone();
		int refused = PlayInfo.NetMsgLoginPasswordError.getValue();
		// Either signal counts: the status may already show the password error, or the device may
		// already have been logged out after the refusal.
		await(() -> device("Office").getConnectStatus() == refused
				|| commands().contains("logout " + device("Office").getDvrId()));
		Intent[] request = new Intent[1];
		ChannelSetActivity picker = pickerOfFirstWindow(main, request);
		// Picking a channel of the refused device starts UpdatePasswdActivity instead of a live
		// window.
		tapChild((ExpandableListView) picker.findViewById(R.id.playbacklistview), 0, 1);
		Intent ask = started();
		UpdatePasswdActivity password = DeviceSteps.open(ask);
		type(password.getWindow().getDecorView(), R.id.updatepasswd_new_et, "1234");
		type(password.getWindow().getDecorView(), R.id.updatepasswd_confirm_et, "1234");
		head(password, R.id.updatepasswd_head).mNextTextBtn.performClick();
		// The password result goes back to the picker, because the picker is the activity that
		// started the password page.
		returnResult(picker, ask, password);
		awaitLoggedIn("Office");
		// The dvr_usr row holds the value AppUtil.encodeDevPwd gives for the typed password, not
		// the typed text itself.
		assertEquals(AppUtil.encodeDevPwd("1234"), DeviceSteps.query("select usrpwd from dvr_usr where devicename=?", "Office"));
		assertTrue(picker.isFinishing());
	}

	/** FavoriteDeviceSelActivity in the main screen, where the menu puts its pages. */
	private static void showFavouritesMenuPage(MainActivity main) {
		// Executing the pending transactions right after commit makes the page replacement happen
		// now, so the page's list is there before the test taps it.
		main.getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_fragment, new FavoriteDeviceSelActivity()).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		DeviceSteps.idle();
	}

	@Test
	public void favouritesPageTicksStoredFavouritesAndTogglesThem() throws Exception {
		saved("Office", "127.0.0.1", 9000, "admin", "1234", 4);
		db.saveFavorite("Office", 2);
		MainActivity main = phone("Office");
		showFavouritesMenuPage(main);
		// Row 1 of this page opens FavoriteManagerActivity, while row 0 opens the device list, as
		// the last test shows.
		tapRow((ListView) main.findViewById(R.id.helpmenulistview), 1);
		FavoriteManagerActivity favourites = next();
		ExpandableListView list = (ExpandableListView) favourites.findViewById(R.id.playbacklistview);
		// The group is expanded so that its child views exist; child 2's checkbox must show the
		// favourite stored above.
		list.expandGroup(0);
		CheckBox stored = (CheckBox) list.getExpandableListAdapter().getChildView(0, 2, false, null, list)
				.findViewById(R.id.favorite_channel_check);
		assertTrue(stored.isChecked());
		// Tapping the stored channel clears it and tapping channel 1 adds it, as the two database
		// checks confirm.
		tapChild(list, 0, 2);
		tapChild(list, 0, 1);
		assertFalse(db.isFavorite("Office", 2));
		assertTrue(db.isFavorite("Office", 1));
	}

	@Test
	public void favouritesMenuPageOpensTheDeviceList() throws Exception {
		saved("Office", "127.0.0.1", 9000, "admin", "1234", 4);
		MainActivity main = phone();
		showFavouritesMenuPage(main);
		tapRow((ListView) main.findViewById(R.id.helpmenulistview), 0);
		// Tapping the row commits a fragment change, so pending transactions are run before
		// checking which fragment is shown.
		main.getSupportFragmentManager().executePendingTransactions();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof DeviceManagerActivity);
		ListView list = (ListView) main.findViewById(R.id.swipedevicelistview);
		assertEquals(1, list.getAdapter().getCount());
	}
}
