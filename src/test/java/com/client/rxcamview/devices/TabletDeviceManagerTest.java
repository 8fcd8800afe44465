package com.client.rxcamview.devices;

import static com.client.rxcamview.devices.DeviceSteps.acceptDialog;
import static com.client.rxcamview.devices.DeviceSteps.await;
import static com.client.rxcamview.devices.DeviceSteps.awaitLoggedIn;
import static com.client.rxcamview.devices.DeviceSteps.device;
import static com.client.rxcamview.devices.DeviceSteps.fresh;
import static com.client.rxcamview.devices.DeviceSteps.openSettingsTab;
import static com.client.rxcamview.devices.DeviceSteps.readQr;
import static com.client.rxcamview.devices.DeviceSteps.saved;
import static com.client.rxcamview.devices.DeviceSteps.settingsContent;
import static com.client.rxcamview.devices.DeviceSteps.settingsHead;
import static com.client.rxcamview.devices.DeviceSteps.swipeAndTapMenu;
import static com.client.rxcamview.devices.DeviceSteps.tablet;
import static com.client.rxcamview.devices.DeviceSteps.tapChild;
import static com.client.rxcamview.devices.DeviceSteps.tapPopupRow;
import static com.client.rxcamview.devices.DeviceSteps.tapRow;
import static com.client.rxcamview.devices.DeviceSteps.tapRowWithId;
import static com.client.rxcamview.devices.DeviceSteps.toast;
import static com.client.rxcamview.devices.DeviceSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.client.rxcamview.R;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.hd.activity.MainFragmentActivity;
import com.client.rxcamview.stubs.ShadowMobileAPI;
import com.client.rxcamview.util.AppUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The tablet's device manager (settings tab) on the device stand-in ("Office DVR" 127.0.0.1:9000
 * admin/1234, 4 channels; "Yard NVR" 127.0.0.1:9001 admin with no password; nothing answers on
 * 127.0.0.1:9009): D1 list with online state, D2 add by IP, D3 edit, D4 delete, D6 export as a QR
 * code, F1 the favourites page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletDeviceManagerTest {
	private final DBhelper db = DBhelper.getInstance(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() {
		fresh();
	}

	private static ListView list(MainFragmentActivity main) {
		return (ListView) settingsContent(main);
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static int state(ListView list, int position) {
		return shadowOf(((ImageView) row(list, position).findViewById(R.id.item_img)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void deviceManagerListsSavedDevicesWithTheirOnlineState() throws Exception {
		saved("Office", "127.0.0.1", 9000, "admin", "1234", 4);
		saved("Gone", "127.0.0.1", 9009, "admin", "1234", 4);
		MainFragmentActivity main = tablet();
		openSettingsTab(main);
		ListView list = list(main);
		await(() -> list.getAdapter().getCount() == 2 && state(list, 0) == R.drawable.list_device);
		assertEquals(R.drawable.list_device_off, state(list, 1));
	}

	@Test
	public void deviceAddedByIpIsSavedAndLogsIn() throws Exception {
		MainFragmentActivity main = tablet();
		openSettingsTab(main);
		settingsHead(main).actionBtn.performClick();
		tapPopupRow(0);
		View form = settingsContent(main);
		((Spinner) form.findViewById(R.id.dev_login_mode_spinner)).setSelection(1);
		DeviceSteps.idle();
		type(form, R.id.dev_name_text, "Office");
		type(form, R.id.dev_ip_text, "127.0.0.1");
		type(form, R.id.dev_passwd_text, "1234");
		settingsHead(main).actionBtn.performClick();
		awaitLoggedIn("Office");
		EyeHomeDevice saved = db.getAllDevices()[0];
		assertEquals("127.0.0.1", saved.getDeviceIP());
		assertEquals(9000, saved.getDevicePort());
		assertEquals("1234", saved.getUsrPassword());
		assertTrue(ShadowMobileAPI.commands.contains("login " + saved.getDvrId() + " 127.0.0.1:9000 admin"));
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
		type(settingsContent(main), R.id.dev_name_text, "Front");
		settingsHead(main).actionBtn.performClick();
		await(() -> ShadowMobileAPI.commands.stream().filter(c -> c.startsWith("login " + dvrId + " ")).count() == 2);
		awaitLoggedIn("Front");
		EyeHomeDevice row = db.getAllDevices()[0];
		assertEquals("Front", row.getDeviceName());
		assertEquals(4, row.getChannelNum());
		assertTrue(db.isFavorite("Front", 2));
		assertEquals("Front", DeviceSteps.query("select devicename from images"));
	}

	@Test
	public void swipeDeleteRemovesTheDeviceAndLogsItOut() throws Exception {
		saved("Office", "127.0.0.1", 9000, "admin", "1234", 4);
		MainFragmentActivity main = tablet("Office");
		int dvrId = device("Office").getDvrId();
		openSettingsTab(main);
		swipeAndTapMenu(list(main), 0);
		acceptDialog();
		assertEquals(0, list(main).getAdapter().getCount());
		await(() -> ShadowMobileAPI.commands.contains("logout " + dvrId) && db.getAllDevices() == null);
		assertNull(device("Office"));
	}

	@Test
	public void pickedDevicesAreShownAsAQrCodeAndSaved() throws Exception {
		saved("Office", "127.0.0.1", 9000, "admin", "1234", 4);
		saved("Yard", "127.0.0.1", 9001, "admin", "", 8);
		MainFragmentActivity main = tablet();
		openSettingsTab(main);
		main.findViewById(R.id.creat_btn).performClick();
		row(list(main), 1).findViewById(R.id.createqr_listview_checkbox).performClick();
		main.findViewById(R.id.ok_btn).performClick();
		JSONObject code = new JSONObject(AppUtil.decodeDevQRcode(readQr((ImageView) settingsContent(main).findViewById(R.id.qrcode_img))));
		assertEquals("[[\"Yard\",\"127.0.0.1\",9001,\"admin\",\"\",0]]", code.getJSONArray("data").toString());
		settingsHead(main).actionBtn.performClick();
		assertEquals(main.getString(R.string.msg_save_success), toast());
	}

	@Test
	public void favouritesPageTicksStoredFavouritesAndTogglesThem() throws Exception {
		saved("Office", "127.0.0.1", 9000, "admin", "1234", 4);
		db.saveFavorite("Office", 2);
		MainFragmentActivity main = tablet("Office");
		openSettingsTab(main);
		tapRowWithId((ListView) main.findViewById(R.id.setting_itemlist), R.drawable.setting_myfavorites);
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
}
