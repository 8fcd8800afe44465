package com.client.rxcamview.devices;

import static com.client.rxcamview.devices.DeviceSteps.await;
import static com.client.rxcamview.devices.DeviceSteps.awaitLoggedIn;
import static com.client.rxcamview.devices.DeviceSteps.device;
import static com.client.rxcamview.devices.DeviceSteps.fresh;
import static com.client.rxcamview.devices.DeviceSteps.head;
import static com.client.rxcamview.devices.DeviceSteps.next;
import static com.client.rxcamview.devices.DeviceSteps.phone;
import static com.client.rxcamview.devices.DeviceSteps.returnResult;
import static com.client.rxcamview.devices.DeviceSteps.saved;
import static com.client.rxcamview.devices.DeviceSteps.started;
import static com.client.rxcamview.devices.DeviceSteps.tapChild;
import static com.client.rxcamview.devices.DeviceSteps.tapRow;
import static com.client.rxcamview.devices.DeviceSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.client.rxcamview.R;
import com.client.rxcamview.activity.ChannelSetActivity;
import com.client.rxcamview.activity.DeviceManagerActivity;
import com.client.rxcamview.activity.FavoriteDeviceSelActivity;
import com.client.rxcamview.activity.FavoriteManagerActivity;
import com.client.rxcamview.activity.MainActivity;
import com.client.rxcamview.activity.UpdatePasswdActivity;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.start.Launcher;
import com.client.rxcamview.stubs.ShadowMobileAPI;
import com.client.rxcamview.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Channels on the phone, on the device stand-in ("Office DVR" 127.0.0.1:9000 admin/1234, 4
 * channels): D11 picking a channel for a live window, and the password asked for a device whose
 * login was refused; F1 favourite channels (FavoriteDeviceSelActivity, hidden: shown in the main
 * screen as the menu shows its pages).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal-port")
public class PhoneChannelTest {
	private final DBhelper db = DBhelper.getInstance(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() {
		fresh();
	}

	/** The channel picker of the first live window (its "+" button). */
	private static ChannelSetActivity pickerOfFirstWindow(MainActivity main, Intent[] request) throws Exception {
		main.findViewById(R.id.live_plus_btn).performClick();
		request[0] = started();
		return Launcher.open(request[0]);
	}

	@Test
	public void pickedChannelPlaysInTheLiveWindow() throws Exception {
		saved("Office", "127.0.0.1", 9000, "admin", "1234", 4);
		MainActivity main = phone("Office");
		Intent[] request = new Intent[1];
		ChannelSetActivity picker = pickerOfFirstWindow(main, request);
		tapChild((ExpandableListView) picker.findViewById(R.id.playbacklistview), 0, 2);
		assertTrue(picker.isFinishing());
		returnResult(main, request[0], picker);
		int dvrId = device("Office").getDvrId();
		await(() -> ShadowMobileAPI.commands.stream().anyMatch(c -> c.startsWith("liveStart " + dvrId + " 2 ")));
	}

	@Test
	public void refusedDeviceAsksForItsPasswordAndLogsInWithIt() throws Exception {
		saved("Office", "127.0.0.1", 9000, "admin", "4321", 4);
		MainActivity main = phone();
		await(() -> ShadowMobileAPI.commands.stream().anyMatch(c -> c.startsWith("login ")));
		Intent[] request = new Intent[1];
		ChannelSetActivity picker = pickerOfFirstWindow(main, request);
		tapChild((ExpandableListView) picker.findViewById(R.id.playbacklistview), 0, 1);
		Intent ask = started();
		UpdatePasswdActivity password = Launcher.open(ask);
		type(password.getWindow().getDecorView(), R.id.updatepasswd_new_et, "1234");
		type(password.getWindow().getDecorView(), R.id.updatepasswd_confirm_et, "1234");
		head(password, R.id.updatepasswd_head).mNextTextBtn.performClick();
		returnResult(picker, ask, password);
		awaitLoggedIn("Office");
		assertEquals(AppUtil.encodeDevPwd("1234"), DeviceSteps.query("select usrpwd from dvr_usr where devicename=?", "Office"));
		assertTrue(picker.isFinishing());
	}

	/** FavoriteDeviceSelActivity in the main screen, where the menu puts its pages. */
	private static void showFavouritesMenuPage(MainActivity main) {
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
		tapRow((ListView) main.findViewById(R.id.helpmenulistview), 1);
		FavoriteManagerActivity favourites = next();
		ExpandableListView list = (ExpandableListView) favourites.findViewById(R.id.playbacklistview);
		list.expandGroup(0);
		CheckBox stored = (CheckBox) list.getExpandableListAdapter().getChildView(0, 2, false, null, list)
				.findViewById(R.id.favorite_channel_check);
		assertTrue(stored.isChecked());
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
		main.getSupportFragmentManager().executePendingTransactions();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof DeviceManagerActivity);
		ListView list = (ListView) main.findViewById(R.id.swipedevicelistview);
		assertEquals(1, list.getAdapter().getCount());
	}
}
