package com.client.rxcamview.devices;

import static com.client.rxcamview.devices.DeviceSteps.await;
import static com.client.rxcamview.devices.DeviceSteps.awaitLoggedIn;
import static com.client.rxcamview.devices.DeviceSteps.device;
import static com.client.rxcamview.devices.DeviceSteps.fresh;
import static com.client.rxcamview.devices.DeviceSteps.head;
import static com.client.rxcamview.devices.DeviceSteps.next;
import static com.client.rxcamview.devices.DeviceSteps.openDevicesMenu;
import static com.client.rxcamview.devices.DeviceSteps.phone;
import static com.client.rxcamview.devices.DeviceSteps.saved;
import static com.client.rxcamview.devices.DeviceSteps.showToCamera;
import static com.client.rxcamview.devices.DeviceSteps.tapPopupRow;
import static com.client.rxcamview.devices.DeviceSteps.tapRow;
import static com.client.rxcamview.devices.DeviceSteps.text;
import static com.client.rxcamview.devices.DeviceSteps.toast;
import static com.client.rxcamview.devices.DeviceSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.activity.AddDeviceListActivity;
import com.client.rxcamview.activity.MainActivity;
import com.client.rxcamview.activity.OnlineDeviceActivity;
import com.client.rxcamview.activity.OnlineDeviceDetailsActivity;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.decode.CaptureActivity;
import com.client.rxcamview.stubs.ShadowMobileAPI;
import com.client.rxcamview.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Devices brought in from outside on the phone, on the device stand-in ("Yard NVR" 127.0.0.1:9001
 * admin with no password, P2P id RSV000000002; "Door IPC" RSV000000003 admin/admin): D7 a
 * device-list QR code scanned, D8 the LAN search, D9 one found device's details. A device deleted
 * before leaves a gap in the row ids, so a new device's id is not the device count plus one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal-port")
public class PhoneDeviceImportTest {
	private final DBhelper db = DBhelper.getInstance(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() {
		fresh();
		saved("Old", "127.0.0.1", 9009, "admin", "", 4);
		db.delDevice("Old");
		// The phone is on Wi-Fi, which the LAN search asks for.
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The new device logged in under its row's id. */
	private void assertLoggedInUnderItsRowId(String name, String address) throws InterruptedException {
		awaitLoggedIn(name);
		int rowId = db.getDBid(name);
		assertEquals(rowId, device(name).getDvrId());
		assertTrue(ShadowMobileAPI.commands.contains("login " + rowId + " " + address + " admin"));
	}

	/** The LAN search screen, from the devices menu's add pop-up, with the stand-in's devices. */
	private static OnlineDeviceActivity lanSearch() throws Exception {
		MainActivity main = phone();
		openDevicesMenu(main);
		head(main, R.id.swipedevicemanager_head).mNextBtn.performClick();
		tapPopupRow(2);
		OnlineDeviceActivity search = next();
		ListView list = (ListView) search.findViewById(R.id.onlinedevicelistview);
		await(() -> list.getAdapter().getCount() == 3);
		return search;
	}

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
	public void devicesOfAScannedQrCodeAreAddedAndLogIn() throws Exception {
		MainActivity main = phone();
		openDevicesMenu(main);
		head(main, R.id.swipedevicemanager_head).mNextBtn.performClick();
		tapPopupRow(1);
		CaptureActivity capture = next();
		showToCamera(capture, AppUtil.encodeDevQRcode(
				"{\"name\":\"DevList\",\"data\":[[\"Yard\",\"127.0.0.1\",9001,\"admin\",\"\",0]]}"));
		AddDeviceListActivity list = next();
		ListView rows = (ListView) list.findViewById(R.id.swipedevicelistview);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.createqr_listview_checkbox).performClick();
		list.findViewById(R.id.add_btn).performClick();
		assertTrue(list.isFinishing());
		assertLoggedInUnderItsRowId("Yard", "127.0.0.1:9001");
		assertEquals("127.0.0.1", DeviceSteps.query("select deviceip from dvr_usr where devicename=?", "Yard"));
	}

	@Test
	public void lanSearchAddsTheTickedDevice() throws Exception {
		OnlineDeviceActivity search = lanSearch();
		ListView list = (ListView) search.findViewById(R.id.onlinedevicelistview);
		list.getAdapter().getView(rowOf(list, "RSV000000002"), null, list).findViewById(R.id.listview_checkbox).performClick();
		search.findViewById(R.id.add_btn).performClick();
		assertEquals(search.getString(R.string.msg_add_succeed), toast());
		assertTrue(ShadowMobileAPI.commands.contains("searchOnlineDev"));
		assertLoggedInUnderItsRowId("Yard NVR", "RSV000000002:9001");
	}

	@Test
	public void foundDeviceDetailsAddItWithTheTypedCredentials() throws Exception {
		OnlineDeviceActivity search = lanSearch();
		ListView list = (ListView) search.findViewById(R.id.onlinedevicelistview);
		tapRow(list, rowOf(list, "RSV000000003"));
		OnlineDeviceDetailsActivity details = next();
		View form = details.getWindow().getDecorView();
		assertEquals("00:1A:2B:3C:4D:03", text(form, R.id.mac_address_text));
		assertEquals("255.255.255.0", text(form, R.id.subnet_mask_text));
		type(form, R.id.username_text, "admin");
		type(form, R.id.password_text, "admin");
		details.findViewById(R.id.adddevice_btn).performClick();
		assertEquals(details.getString(R.string.msg_add_succeed), toast());
		assertTrue(details.isFinishing());
		assertLoggedInUnderItsRowId("Door IPC", "RSV000000003:9000");
	}
}
