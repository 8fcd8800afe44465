/*
 * Runs the app's quit paths under ExitTrap and checks what they leave behind. quit installs the
 * trap, runs an action and idles the main looper, so a System.exit in either step surfaces as a
 * swallowed SecurityException. It then removes the security manager and returns the recorded
 * status, or null if nothing exited. Both quit tests start the app with a saved device, then
 * expect status 0 and a torn-down app: isDeInitLib set, no database handle and the device gone.
 * The accepted-terms test follows ItemActivity to TermsActivity and on to MainActivity instead.
 */
package com.client.rxcamview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.start.Launcher;
import com.client.rxcamview.stubs.WebServerStandIn;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.ServerAddress;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

/**
 * Quitting and the first-run terms, from the start. Both are hidden: MainActivity's
 * message 2000 has no sender, and nothing opens ItemActivity but TermsActivity's back key, so the
 * test sends the message and opens ItemActivity as their starters would. System.exit is caught.
 */
@RunWith(RobolectricTestRunner.class)
public class QuitTest {
	private static WebServerStandIn web;

	/** Stops System.exit, keeping its status. */
	static class ExitTrap extends SecurityManager {
		volatile Integer status;

		/**
		 * Both checkPermission overrides allow everything, so the call that sets the security
		 * manager back to null in quit's finally still works while the trap is installed.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		@Override
		public void checkExit(int status) {
			// The status is stored before throwing, so quit can return it though the exit never
			// happens.
			this.status = status;
			throw new SecurityException("exit " + status);
		}
	}

	@BeforeClass
	public static void startWeb() throws Exception {
		web = new WebServerStandIn().start(0);
		System.setProperty(ServerAddress.WEB_SERVER, web.url());
	}

	@AfterClass
	public static void stopWeb() {
		web.stop();
		System.clearProperty(ServerAddress.WEB_SERVER);
	}

	/** Each test runs as a new process would: a quit before it ended the last one. */
	@Before
	public void newProcess() {
		// A quit in an earlier test of the same JVM leaves isDeInitLib true, and assertTornDown
		// would then pass without a new quit.
		Intents.isDeInitLib = false;
	}

	private static Activity next() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("no screen opened", intent);
		return Launcher.open(intent);
	}

	/** The app with a saved device, started, then run until it exits; the exit status. */
	private static Integer quit(Runnable action) {
		ExitTrap trap = new ExitTrap();
		System.setSecurityManager(trap);
		try {
			action.run();
			shadowOf(Looper.getMainLooper()).idle();
		} catch (SecurityException e) {
			// the process would end here
		} finally {
			// Runs even if the action throws something else, so a failing test does not leave the
			// trap installed for later tests.
			System.setSecurityManager(null);
		}
		return trap.status;
	}

	private static Activity startWithADevice() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AppUtil.startInit(context);
		DBhelper.getInstance(context).insertEyeHomeDevice("Office DVR", "127.0.0.1", 9000, "", "admin", "1234", 4,
				0, "", 0);
		Activity main = Launcher.start("phone", false);
		assertNotNull(DevicesManager.getInstance(main).getEyeHomeDeviceByDevName("Office DVR"));
		return main;
	}

	private static void assertTornDown(Context context, DBhelper db) {
		assertTrue(Intents.isDeInitLib);
		// The DBhelper was taken before the quit; a null handle from it shows the helper no longer
		// holds its database.
		assertNull(db.getSqlDB());
		assertNull(DevicesManager.getInstance(context).getEyeHomeDeviceByDevName("Office DVR"));
	}

	@Test
	public void quitTearsDownAndExits() throws Exception {
		Activity main = startWithADevice();
		DBhelper db = DBhelper.getInstance(main);
		assertEquals(Integer.valueOf(0), quit(() -> MainActivity.mHandler.sendEmptyMessage(2000)));
		assertTornDown(main, db);
	}

	@Test
	public void firstRunTermsAcceptedOpenTheMainScreen() throws Exception {
		Activity item = Launcher.open(new Intent(Launcher.start("phone", false), ItemActivity.class));
		item.findViewById(R.id.link_message).performClick();
		Activity terms = next();
		String url = shadowOf((WebView) terms.findViewById(R.id.termssrc)).getLastLoadedUrl();
		// The terms page address is the web server's url plus the English conditions file.
		assertEquals(web.url() + "/conditions_en_EN.html", url);

		terms.findViewById(R.id.bt_accept_terms).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(next() instanceof MainActivity);
		// Accepting must store isFirstIn as false in the first_in preferences; the true passed
		// here is only the default for a missing key.
		assertFalse(terms.getSharedPreferences("first_in", 0).getBoolean("isFirstIn", true));
	}

	@Test
	public void firstRunTermsRejectedQuit() throws Exception {
		Activity main = startWithADevice();
		DBhelper db = DBhelper.getInstance(main);
		Activity item = Launcher.open(new Intent(main, ItemActivity.class));
		assertEquals(Integer.valueOf(0), quit(() -> item.findViewById(R.id.bt_reject).performClick()));
		assertTrue(item.isFinishing());
		assertTornDown(main, db);
	}
}
