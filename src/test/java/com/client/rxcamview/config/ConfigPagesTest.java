/*
 * Tests the device configuration pages for the UI that a subclass supplies through screens(). Each
 * test opens a device by name (DVR, NVR or IPC), moves to a page by its label string, edits
 * widgets through the static helpers and saves with save(), which returns the toast text. reopen()
 * goes back and opens the page again, so it shows the values the device returns. commands() shows
 * what was sent to the device. Copy dialogs are driven by ConfigScreens.copyTo, after which
 * ui.current() is the page to act on. Refused entries show their message and send no command.
 */
package com.client.rxcamview.config;

import static com.client.rxcamview.config.ConfigScreens.DVR;
import static com.client.rxcamview.config.ConfigScreens.IPC;
import static com.client.rxcamview.config.ConfigScreens.NVR;
import static com.client.rxcamview.config.ConfigScreens.clickRowWithText;
import static com.client.rxcamview.config.ConfigScreens.commands;
import static com.client.rxcamview.config.ConfigScreens.select;
import static com.client.rxcamview.config.ConfigScreens.string;
import static com.client.rxcamview.config.ConfigScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.cellview.ScheduleCellView;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.viewdata.ConfUserData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Each configuration page, opened from the app's start on one UI: a value changed and
 * saved reaches the device stand-in and is read back from it when the page opens again; copies
 * to channels and days; entries the page refuses.
 */
public abstract class ConfigPagesTest {

	/**
	 * Supplies the UI under test; each test calls it once and opens a device from it.
	 */
	protected abstract ConfigScreens screens();

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * String.valueOf turns a missing selection into "null" instead of throwing.
	 */
	static String shown(View page, int spinnerId) {
		return String.valueOf(((Spinner) page.findViewById(spinnerId)).getSelectedItem());
	}

	/**
	 * Returns the adapter position, which is -1 when nothing is selected.
	 */
	static int selected(View page, int spinnerId) {
		return ((Spinner) page.findViewById(spinnerId)).getSelectedItemPosition();
	}

	static void type(View page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	static View reopen(ConfigScreens ui, int labelId) throws Exception {
		// Going back and opening the page again makes it load its values afresh, instead of
		// showing the widgets as they were edited.
		ui.back();
		return ui.page(labelId);
	}

	static String save(View page, int buttonId) {
		// Called first with its result dropped, so the commands() read after the save holds only
		// what this save sent; the isEmpty checks after refused saves rely on this.
		commands();
		page.findViewById(buttonId).performClick();
		// settle lets the save finish before the newest toast is read and returned.
		ConfigScreens.settle();
		return toast();
	}

	static ScheduleCellView cells(View page) {
		// The grid is the first child of channel_layout, so the page must be a record schedule
		// page.
		return (ScheduleCellView) ((ViewGroup) page.findViewById(R.id.channel_layout)).getChildAt(0);
	}

	/** Taps a schedule cell: column 1 is normal recording, row slot + 1 the slot's row. */
	static void tapNormal(View page, int slot) {
		ScheduleCellView cells = cells(page);
		// The grid is treated as four equal columns, so width / 4 × 1.5 is the middle of column 1;
		// for example, a 400 px wide grid gives x 150.
		float x = cells.getWidth() / 4f * 1.5f;
		// Rows are 36 dp tall with row 0 above the slots, so slot + 1.5 rows is the middle of the
		// slot's row. At density 2, slot 0 gives y 108, which lies inside 72–144.
		float y = 36 * cells.getResources().getDisplayMetrics().density * (slot + 1.5f);
		long now = SystemClock.uptimeMillis();
		// A down and an up at one point, 50 ms apart, make a tap, and the tests' on-to-off checks
		// show that a tap toggles the cell.
		cells.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		cells.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		ConfigScreens.idle();
	}

	/** Normal recording of an hour, or of a half hour, as the grid shows it. */
	static boolean normalOn(View page, int slot, boolean hours) {
		byte[] bytes = cells(page).getNormalHourBytes();
		// Hour bytes are read from the end, so with 24 bytes hour slot 0 is index 23, while
		// half-hour slots are read from the start. A slot is on when its byte is the character
		// '1'.
		return bytes[hours ? bytes.length - 1 - slot : slot] == '1';
	}

	@Test
	public void systemInfoShowsTheDevice() throws Exception {
		View page = screens().open(DVR).page(R.string.lable_system_info);
		assertEquals(DVR, text(page, R.id.info_device_name_edittext));
		// The page shows the port the device was saved with and its p2p id.
		assertEquals("9000", text(page, R.id.info_client_port_edittext));
		assertEquals("RSV000000001", text(page, R.id.info_p2p_id_edittext));
	}

	@Test
	public void dvrLiveOsdIsSavedAndReadBack() throws Exception {
		ConfigScreens ui = screens().open(DVR);
		View page = ui.page(R.string.lable_preview_set);
		select(page, R.id.live_channel_spinner, 1);
		select(page, R.id.live_position_spinner, 2);
		// Only channel 1 is changed; the save shows the success toast, and the first command it
		// sends is setLiveParameter.
		assertEquals(string(R.string.msg_save_success), save(page, R.id.live_save_channels_info));
		assertTrue(commands().get(0).startsWith("setLiveParameter"));

		page = reopen(ui, R.string.lable_preview_set);
		// The reopened page starts on channel 0, which kept position 0, while channel 1 shows the
		// saved position 2.
		assertEquals(0, selected(page, R.id.live_position_spinner));
		select(page, R.id.live_channel_spinner, 1);
		assertEquals(2, selected(page, R.id.live_position_spinner));
	}

	@Test
	public void nvrLiveChannelNameIsCopiedSavedAndReadBack() throws Exception {
		ConfigScreens ui = screens().open(NVR);
		View page = ui.page(R.string.lable_preview_set);
		select(page, R.id.live_channel_spinner, 2);
		// Channel index 2 has the default name CH3 before it is renamed.
		assertEquals("CH3", text(page, R.id.live_name_edittext));
		type(page, R.id.live_name_edittext, "Gate");
		page.findViewById(R.id.live_copy_channels_info).performClick();
		// The name is copied to channel 3 before saving, so after reopening, channel 3 shows it as
		// well.
		ui.copyTo(3);
		page = ui.current();
		assertEquals(string(R.string.msg_save_success), save(page, R.id.live_save_channels_info));

		page = reopen(ui, R.string.lable_preview_set);
		select(page, R.id.live_channel_spinner, 3);
		assertEquals("Gate", text(page, R.id.live_name_edittext));
	}

	@Test
	public void dvrMainStreamIsCopiedSavedAndReadBack() throws Exception {
		ConfigScreens ui = screens().open(DVR);
		View page = ui.page(R.string.lable_main_stream);
		// This is the initial resolution; index 1 reads back as 1280 x 720 after saving.
		assertEquals("1920 x 1080", shown(page, R.id.mainstream_resolution_spinner));
		select(page, R.id.mainstream_resolution_spinner, 1);
		// In these pages, fps item i reads as i + 1, so index 11 reads back as "12".
		select(page, R.id.mainstream_fps_spinner, 11);
		page.findViewById(R.id.mainstream_copy_channels_info).performClick();
		// Copies the edited settings to channel 1, which is the channel checked after reopening.
		ui.copyTo(1);
		page = ui.current();
		assertEquals(string(R.string.msg_save_success), save(page, R.id.mainstream_save_channels_info));

		page = reopen(ui, R.string.lable_main_stream);
		select(page, R.id.mainstream_channel_spinner, 1);
		assertEquals("1280 x 720", shown(page, R.id.mainstream_resolution_spinner));
		assertEquals("12", shown(page, R.id.mainstream_fps_spinner));
	}

	@Test
	public void dvrSubStreamIsSavedAndReadBack() throws Exception {
		ConfigScreens ui = screens().open(DVR);
		View page = ui.page(R.string.lable_sub_stream);
		select(page, R.id.substream_channel_spinner, 1);
		// Channel 1 starts at 5 fps, and index 2 sets it to 3.
		assertEquals("5", shown(page, R.id.substream_fps_spinner));
		select(page, R.id.substream_fps_spinner, 2);
		assertEquals(string(R.string.msg_save_success), save(page, R.id.substream_save_channels_info));

		page = reopen(ui, R.string.lable_sub_stream);
		select(page, R.id.substream_channel_spinner, 1);
		assertEquals("3", shown(page, R.id.substream_fps_spinner));
	}

	/** An unsaved edit stays with its channel while another channel is looked at. */
	@Test
	public void subStreamEditIsKeptWhenAnotherChannelIsShown() throws Exception {
		View page = screens().open(DVR).page(R.string.lable_sub_stream);
		select(page, R.id.substream_fps_spinner, 2);
		select(page, R.id.substream_channel_spinner, 1);
		select(page, R.id.substream_channel_spinner, 0);
		// Channel 0's unsaved fps index 2 is shown again as "3" after channel 1 has been viewed.
		assertEquals("3", shown(page, R.id.substream_fps_spinner));
	}

	@Test
	public void dvrMainStreamWithAnEmptyUserDefinedBitrateIsRefused() throws Exception {
		View page = screens().open(DVR).page(R.string.lable_main_stream);
		// With bitrate mode index 1, an empty bitrate field is refused by the page before anything
		// is sent, and the toast starts with the bitrate size error.
		select(page, R.id.mainstream_bitrate_mode_spinner, 1);
		type(page, R.id.mainstream_bitrate_edit, "");
		assertTrue(save(page, R.id.mainstream_save_channels_info).startsWith(string(R.string.save_mainstream_bitrate_size_err)));
		assertTrue(commands().isEmpty());
	}

	@Test
	public void nvrMainSubAndMobileStreamsAreSavedAndReadBack() throws Exception {
		ConfigScreens ui = screens().open(NVR);
		View page = ui.page(R.string.lable_main_stream);
		select(page, R.id.mainstream_fps_spinner, 19);
		page.findViewById(R.id.mainstream_copy_channels_info).performClick();
		ui.copyTo(1);
		assertEquals(string(R.string.msg_save_success), save(ui.current(), R.id.mainstream_save_channels_info));

		// The sub stream page reuses the mainstream_* view ids, so the same spinner and button ids
		// work here.
		page = reopen(ui, R.string.lable_sub_stream);
		// The NVR sub stream starts at "15"; the main stream's fps index 19 was saved and reads
		// back as "20".
		assertEquals("15", shown(page, R.id.mainstream_fps_spinner));
		select(page, R.id.mainstream_fps_spinner, 7);
		page.findViewById(R.id.mainstream_copy_channels_info).performClick();
		ui.copyTo(3);
		assertEquals(string(R.string.msg_save_success), save(ui.current(), R.id.mainstream_save_channels_info));

		page = reopen(ui, R.string.conf_menu_mobilestream);
		CompoundButton video = page.findViewById(R.id.mainstream_video_switch_checkbox);
		// On the NVR mobile stream page the video switch is shown; turning it off is saved and
		// read back at the end.
		assertEquals(View.VISIBLE, video.getVisibility());
		video.performClick();
		assertEquals(string(R.string.msg_save_success), save(page, R.id.mainstream_save_channels_info));

		page = reopen(ui, R.string.lable_main_stream);
		select(page, R.id.mainstream_channel_spinner, 1);
		assertEquals("20", shown(page, R.id.mainstream_fps_spinner));
		page = reopen(ui, R.string.lable_sub_stream);
		select(page, R.id.mainstream_channel_spinner, 3);
		assertEquals("8", shown(page, R.id.mainstream_fps_spinner));
		page = reopen(ui, R.string.conf_menu_mobilestream);
		assertFalse(((CompoundButton) page.findViewById(R.id.mainstream_video_switch_checkbox)).isChecked());
	}

	@Test
	public void ipcStreamsAreSavedAndReadBack() throws Exception {
		ConfigScreens ui = screens().open(IPC);
		View page = ui.page(R.string.lable_main_stream);
		// The IPC main stream page hides the video switch, which only its mobile stream page
		// shows.
		assertEquals(View.GONE, page.findViewById(R.id.mainstream_video_switch_checkbox).getVisibility());
		type(page, R.id.mainstream_iframeinterval_edit, "30");
		assertEquals(string(R.string.msg_save_success), save(page, R.id.mainstream_save_channels_info));

		page = reopen(ui, R.string.conf_menu_mobilestream);
		CompoundButton video = page.findViewById(R.id.mainstream_video_switch_checkbox);
		assertEquals(View.VISIBLE, video.getVisibility());
		video.performClick();
		assertEquals(string(R.string.msg_save_success), save(page, R.id.mainstream_save_channels_info));

		page = reopen(ui, R.string.lable_main_stream);
		assertEquals("30", text(page, R.id.mainstream_iframeinterval_edit));
		page = reopen(ui, R.string.conf_menu_mobilestream);
		assertFalse(((CompoundButton) page.findViewById(R.id.mainstream_video_switch_checkbox)).isChecked());
	}

	@Test
	public void ipcStreamWithAnEmptyIFrameIntervalIsRefused() throws Exception {
		View page = screens().open(IPC).page(R.string.lable_main_stream);
		type(page, R.id.mainstream_iframeinterval_edit, "");
		// An empty I-frame interval gives the generic failure toast rather than a message about
		// that field.
		assertEquals(string(R.string.msg_save_failed), save(page, R.id.mainstream_save_channels_info));
		assertTrue(commands().isEmpty());
	}

	@Test
	public void hourlyScheduleIsCopiedToDaysAndChannelsSavedAndReadBack() throws Exception {
		ConfigScreens ui = screens().open(DVR);
		View page = ui.page(R.string.lable_record_schedule);
		// Hour 0 of channel 0 starts on, and tapping it turns it off.
		assertTrue(normalOn(page, 0, true));
		tapNormal(page, 0);
		page.findViewById(R.id.schedule_copy_week_btn).performClick();
		// Copies the day to week index 1, then the page returned by current() copies the channel
		// to channel 1.
		ui.copyTo(1);
		ui.current().findViewById(R.id.schedule_copy_channel_btn).performClick();
		ui.copyTo(1);
		assertEquals(string(R.string.msg_save_success), save(ui.current(), R.id.schedule_save_channels_info));

		page = reopen(ui, R.string.lable_record_schedule);
		// On channel 0, hour 0 is now off. On channel 1, day 1 has hour 0 off and hour 1 still on,
		// while day 2 keeps hour 0 on.
		assertFalse(normalOn(page, 0, true));
		select(page, R.id.schedule_channel_spinner, 1);
		select(page, R.id.schedule_week_spinner, 1);
		assertFalse(normalOn(page, 0, true));
		assertTrue(normalOn(page, 1, true));
		select(page, R.id.schedule_week_spinner, 2);
		assertTrue(normalOn(page, 0, true));
	}

	@Test
	public void halfHourScheduleIsCopiedToChannelsSavedAndReadBack() throws Exception {
		ConfigScreens ui = screens().open(NVR);
		View page = ui.page(R.string.lable_record_schedule);
		// Half-hour slot 0 is turned off before the copy to channel 1, and slot 10 is turned off
		// after it.
		tapNormal(page, 0);
		page.findViewById(R.id.schedule_copy_channel_btn).performClick();
		ui.copyTo(1);
		page = ui.current();
		// An edit after the copy is the source channel's alone.
		tapNormal(page, 10);
		assertEquals(string(R.string.msg_save_success), save(page, R.id.schedule_save_channels_info));

		page = reopen(ui, R.string.lable_record_schedule);
		// Channel 0 has both slots off, while channel 1 received slot 0 from the copy but keeps
		// slot 10 on.
		assertFalse(normalOn(page, 0, false));
		assertFalse(normalOn(page, 10, false));
		select(page, R.id.schedule_channel_spinner, 1);
		assertFalse(normalOn(page, 0, false));
		assertTrue(normalOn(page, 10, false));
	}

	@Test
	public void networkIsSavedAndReadBackAndAnEmptyFieldRefused() throws Exception {
		ConfigScreens ui = screens().open(DVR);
		View page = ui.page(R.string.lable_network);
		assertEquals("80", text(page, R.id.network_http_port_edittext));
		type(page, R.id.network_http_port_edittext, "8080");
		select(page, R.id.network_upnp_spinner, 1);
		// The network page has its own success message.
		assertEquals(string(R.string.save_network_data_successful), save(page, R.id.conf_network_save_channels_info));

		page = reopen(ui, R.string.lable_network);
		assertEquals("8080", text(page, R.id.network_http_port_edittext));
		assertEquals(1, selected(page, R.id.network_upnp_spinner));
		// Network type index 2 with an empty gateway field is refused, and no command is sent.
		select(page, R.id.network_type_spinner, 2);
		type(page, R.id.network_gateway_edittext, "");
		assertEquals(string(R.string.save_network_gateway_null), save(page, R.id.conf_network_save_channels_info));
		assertTrue(commands().isEmpty());
	}

	@Test
	public void networkWithAPortTooLongForANumberOrAMistypedAddressIsRefused() throws Exception {
		View page = screens().open(DVR).page(R.string.lable_network);
		// 80808080808 is larger than Integer.MAX_VALUE (2147483647), and the page refuses it with
		// the generic failure toast.
		type(page, R.id.network_http_port_edittext, "80808080808");
		assertEquals(string(R.string.msg_save_failed), save(page, R.id.conf_network_save_channels_info));
		type(page, R.id.network_http_port_edittext, "80");
		// A gateway ending in a dot is refused with the same message as an empty one.
		type(page, R.id.network_gateway_edittext, "192.168.1.");
		assertEquals(string(R.string.save_network_gateway_null), save(page, R.id.conf_network_save_channels_info));
		// Neither refused save sent a command.
		assertTrue(commands().isEmpty());
	}

	@Test
	public void usersAreOnlyBrowsedByANonAdministrator() throws Exception {
		View page = screens().open(IPC).page(R.string.lable_users);
		ListView users = page.findViewById(R.id.conf_user_list);
		// Seven user rows are listed; the first row is built straight from the adapter to read its
		// position, name and state.
		assertEquals(7, users.getCount());
		View first = users.getAdapter().getView(0, null, users);
		assertEquals("1", text(first, R.id.user_listview_position_text));
		assertEquals("admin", text(first, R.id.user_listview_username_text));
		assertEquals("Enable", text(first, R.id.user_listview_active_text));
	}

	@Test
	public void usersAreBrowsedRightsEditedAndPasswordChanged() throws Exception {
		ConfigScreens ui = screens().open(DVR);
		View page = ui.page(R.string.lable_users);
		ListView users = page.findViewById(R.id.conf_user_list);
		assertEquals(7, users.getCount());
		clickRowWithText(users, "admin");
		View edit = ui.current();
		assertEquals("admin", text(edit, R.id.user_user_name_edittext));
		CompoundButton ptz = edit.findViewById(R.id.user_ptz_control_switch);
		assertTrue(ptz.isChecked());
		ptz.performClick();
		// PTZ control is turned off and saved, and the change is read back at the end.
		assertEquals(string(R.string.msg_save_success), save(edit, R.id.user_edit_save_user_info));
		type(edit, R.id.user_user_name_edittext, "");
		// An empty name is refused before any command is sent, and the PTZ change from the
		// previous save stays in place.
		assertEquals(string(R.string.user_name_not_null), save(edit, R.id.user_edit_save_user_info));
		assertTrue(commands().isEmpty());

		ui.back();
		users = ui.current().findViewById(R.id.conf_user_list);
		// The second user row is built from the adapter and clicked with position 1 and id 1,
		// instead of using the list's children.
		users.performItemClick(users.getAdapter().getView(1, null, users), 1, 1);
		ConfigScreens.idle();
		edit = ui.current();
		type(edit, R.id.user_user_name_edittext, "guest");
		edit.findViewById(R.id.user_active_switch).performClick();
		edit.findViewById(R.id.user_password_switch).performClick();
		edit.findViewById(R.id.user_password_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The password dialog's two fields are filled in order with the same value.
		List<View> fields = ConfigScreens.views(dialog.getWindow().getDecorView(), EditText.class);
		((EditText) fields.get(0)).setText("4321");
		((EditText) fields.get(1)).setText("4321");
		ConfigScreens.withText(dialog.getWindow().getDecorView(), string(R.string.bt_confirm)).performClick();
		ConfigScreens.idle();
		assertEquals(string(R.string.msg_save_success), save(ui.current(), R.id.user_edit_save_user_info));

		int dvrId = DevicesManager.getInstance(RuntimeEnvironment.getApplication()).getEyeHomeDeviceByDevName(DVR).getDvrId();
		// The saved user is read from SCDevice for this device's dvr id, with index 1 being the
		// row just edited, and its byte fields are decoded as UTF-8.
		ConfUserData guest = SCDevice.getInstance().getUserParameter(dvrId).get(1);
		assertEquals("guest", AppUtil.byteToUTF8Str(guest.getUserName()));
		assertEquals("4321", AppUtil.byteToUTF8Str(guest.getPassword()));
		assertEquals(1, guest.getHaveUser());

		// Two steps back, one here and one inside reopen, leave the edit page and the user list
		// before the list is opened again.
		ui.back();
		page = reopen(ui, R.string.lable_users);
		clickRowWithText(page.findViewById(R.id.conf_user_list), "admin");
		// The PTZ change saved earlier reads back as off.
		assertFalse(((CompoundButton) ui.current().findViewById(R.id.user_ptz_control_switch)).isChecked());
	}
}
