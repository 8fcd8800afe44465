/*
 * Tests DBhelper on a real SQLite database under Robolectric. It covers device rows and their
 * encoded passwords, loading those rows into DevicesManager, rebuilding missing tables, export and
 * import, favourites, the picture and video index, and renaming and deleting a device. Each test
 * starts after AppUtil.startInit with no devices. The helper is destroyed and the database file
 * deleted afterwards, so no tables or rows reach the next test.
 */
package com.client.rxcamview.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.viewdata.ChildInfo;
import com.client.rxcamview.viewdata.GroupInfo;
import com.client.rxcamview.viewdata.MediaInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The device database as the app sets it up (AppUtil.startInit): devices, favourites and the
 * media index.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDatabaseTest {
	/**
	 * Gives exportData a folder of its own, removed after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Context context;
	private DBhelper db;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		AppUtil.startInit(context);
		db = DBhelper.getInstance(context);
		// DevicesManager is obtained from getInstance and can keep devices from an earlier test,
		// so it is emptied before use.
		DevicesManager.getInstance(context).deleteAllDevices();
	}

	@After
	public void tearDown() {
		DevicesManager.getInstance(context).deleteAllDevices();
		// The helper is destroyed before the file is deleted, so the next getInstance opens a
		// fresh database.
		db.destroy();
		context.deleteDatabase(DBOpenHelper.DATABASE_NAME);
	}

	private void addDevice(String name, String password) {
		// The fixed arguments are checked later: port 9000, channel count 4 and index id 7.
		db.insertEyeHomeDevice(name, "192.0.2.10", 9000, "", "admin", password, 4, 0, "", 7);
	}

	@Test
	public void savedDeviceIsLoadedWithItsPasswordDecoded() {
		addDevice("Front door", "s3cret");
		Cursor cur = db.getSqlDB().rawQuery("select usrpwd, indexid from dvr_usr where devicename=?",
				new String[] { "Front door" });
		assertTrue(cur.moveToFirst());
		// The stored column must differ from the typed password, so it is saved encoded.
		assertNotEquals("s3cret", cur.getString(0));
		assertEquals(7, cur.getInt(1));
		cur.close();

		// Loading builds devices from the rows and decodes the password. Each device's dvr id is
		// its row id, the same value getDBid returns.
		AppUtil.loadAllDevicesFromDB(context);
		EyeHomeDevice dev = DevicesManager.getInstance(context).getEyeHomeDeviceByDevName("Front door");
		assertEquals("s3cret", dev.getUsrPassword());
		assertEquals("192.0.2.10", dev.getDeviceIP());
		assertEquals(9000, dev.getDevicePort());
		assertEquals(4, dev.getChannelNum());
		assertEquals(7, dev.getIndexid());
		assertEquals(db.getDBid("Front door"), dev.getDvrId());
	}

	/** Stored as typed, so the device logs in with it again after a restart. */
	@Test
	public void passwordWithAnApostropheIsReadBackAsTyped() {
		addDevice("Porch", "o'clock");
		// The apostrophe must survive both the insert here and the update below.
		assertEquals("o'clock", db.getDeviceList().get(0).getUsrPassword());
		db.updateEyeHomeDevice("Porch", "192.0.2.10", 9000, "", "admin", "it's", 4, 0, "", db.getDBid("Porch"));
		assertEquals("it's", db.getDeviceList().get(0).getUsrPassword());
	}

	@Test
	public void tablesAreMadeWhenAnInsertFindsNone() {
		db.destroy();
		context.deleteDatabase(DBOpenHelper.DATABASE_NAME);
		db = DBhelper.getInstance(context);
		// With the file deleted there are no tables yet, and an empty read gives null rather than
		// an empty list.
		assertNull(db.getAllDevices());

		addDevice("Front door", "s3cret");
		assertEquals(1, db.getDeviceList().size());
		// The insert creates the tables itself, and the database ends at schema version 11.
		assertEquals(11, db.getSqlDB().getVersion());
	}

	@Test
	public void exportedDevicesImportedAgainAreNotDuplicated() throws Exception {
		addDevice("Front door", "s3cret");
		addDevice("Back door", "");
		// exportData returns 1 for the two devices. listFiles()[0] then reads the written file
		// back, and the password comes back decoded.
		assertEquals(1, AppUtil.exportData(db.getDeviceList(), folder.getRoot().getAbsolutePath()));
		List<EyeHomeDevice> imported = AppUtil.importData(folder.getRoot().listFiles()[0].getAbsolutePath());
		assertEquals(2, imported.size());
		assertEquals("s3cret", imported.get(0).getUsrPassword());

		db.insertEyeHomeDevices(imported);
		// Importing names that already exist adds no rows.
		assertEquals(2, db.getDeviceList().size());

		db.delDevice("Back door");
		db.insertEyeHomeDevices(imported);
		List<EyeHomeDevice> devices = db.getDeviceList();
		// A second import restores only the deleted device. It is appended after the other one and
		// keeps its exported index id 7.
		assertEquals(2, devices.size());
		assertEquals("Back door", devices.get(1).getDeviceName());
		assertEquals(7, devices.get(1).getIndexid());
	}

	@Test
	public void favouriteChannelIsSavedAndDeleted() {
		addDevice("Garage", "pw");
		AppUtil.loadAllDevicesFromDB(context);
		EyeHomeDevice[] devices = DevicesManager.getInstance(context).getAllDevices();

		db.saveFavorite("Garage", 1);
		assertTrue(db.isFavorite("Garage", 1));
		assertFalse(db.isFavorite("Garage", 0));
		List<ChildInfo> favourites = db.loadFavoriteChannels(devices);
		assertEquals(1, favourites.size());
		assertEquals(1, favourites.get(0).getChannel());
		// A favourite is keyed by device name and channel index. Index 1 is listed as "Channel
		// 02": one-based and two digits.
		assertEquals("Garage-Channel 02", favourites.get(0).getName());

		db.deleteFavorite("Garage", 1);
		assertFalse(db.isFavorite("Garage", 1));
		assertEquals(0, db.loadFavoriteChannels(devices).size());
	}

	@Test
	public void snapshotsAndRecordingsAreListedPerDeviceAndDay() {
		// One shared time string, so the order and grouping checked below come from the file names
		// and devices.
		String time = "1772619630000";
		db.savePicture("Garage", 0, "2026_03_04_10_20_30_000_1.jpg", time);
		db.savePicture("Garage", 1, "2026_03_05_08_00_00_000_2.jpg", time);
		db.savePicture("Porch", 0, "2026_03_04_11_00_00_000_1.jpg", time);
		db.saveRecord("Garage", 2, "2026_03_04_10_21_00_000_3.mp4", "2026_03_04_10_21_00_000_3.jpg", time);

		List<GroupInfo> pictures = db.loadPictureData();
		assertEquals(2, pictures.size());
		GroupInfo garage = pictures.get(0);
		assertEquals("Garage", garage.getDeviceName());
		// Garage's two pictures fall on two days, taken from the file names and listed oldest
		// first.
		assertEquals(2, garage.getListChilds().size());
		assertEquals("2026-03-04", garage.getListChilds().get(0).getName());
		assertEquals("2026-03-05", garage.getListChilds().get(1).getName());
		MediaInfo first = garage.getListChilds().get(0).getMediaInfoList().get(0);
		assertEquals("2026_03_04_10_20_30_000_1.jpg", first.getImageName());
		// A picture saved with channel 0 reads back as channel 1. Below, a video saved with 2
		// reads back as 3.
		assertEquals(1, first.getChannel());
		assertEquals("Porch", pictures.get(1).getDeviceName());

		List<GroupInfo> videos = db.loadLocalVideoData();
		assertEquals(1, videos.size());
		assertEquals(3, videos.get(0).getListChilds().get(0).getMediaInfoList().get(0).getChannel());

		List<MediaInfo> images = db.getImageMediaInfos(context, "Garage");
		assertEquals(2, images.size());
		// getTime holds the year and month part of the file name.
		assertEquals("2026-03", images.get(0).getTime());
		assertEquals(1, db.getRecordMediaInfos(context, "Garage").size());

		db.deletePicture("Garage", "2026_03_04_10_20_30_000_1.jpg");
		db.deleteRecord("Garage", "2026_03_04_10_21_00_000_3.mp4");
		assertEquals(1, db.getImageMediaInfos(context, "Garage").size());
		// With its only record deleted, the video list is null rather than empty.
		assertNull(db.loadLocalVideoData());
	}

	@Test
	public void deviceIsRenamedAndDeletedWithItsRows() {
		addDevice("Garage", "pw");
		int id = db.getDBid("Garage");
		db.saveFavorite("Garage", 0);
		db.savePicture("Garage", 0, "2026_03_04_10_20_30_000_1.jpg", "1772619630000");
		db.saveRecord("Garage", 0, "2026_03_04_10_21_00_000_1.mp4", "2026_03_04_10_21_00_000_1.jpg", "1772619630000");

		db.updateEyeHomeDevice("Shed", "192.0.2.11", 9001, "", "admin", "new pw", 4, 0, "", id);
		// Renaming a device touches each table with its own call. The favourite, picture and video
		// calls take the new name first and the old one second.
		db.updateFavorite("Shed", "Garage");
		db.updataPictureName("Shed", "Garage");
		db.updataVideoName("Shed", "Garage");
		assertEquals(id, db.getDBid("Shed"));
		// A name with no row gives -1.
		assertEquals(-1, db.getDBid("Garage"));
		assertTrue(db.isDeviceNameDuplicate("Shed"));
		assertEquals("new pw", db.getDeviceList().get(0).getUsrPassword());
		assertTrue(db.isFavorite("Shed", 0));
		assertEquals(1, db.getImageMediaInfos(context, "Shed").size());
		assertEquals(1, db.getRecordMediaInfos(context, "Shed").size());

		// Deleting the device also removes its favourites, and channelinfo is left with no rows.
		db.delDevice("Shed");
		assertNull(db.getAllDevices());
		assertFalse(db.isFavorite("Shed", 0));
		Cursor cur = db.getSqlDB().rawQuery("select count(*) from channelinfo", null);
		cur.moveToFirst();
		assertEquals(0, cur.getInt(0));
		cur.close();
	}
}
