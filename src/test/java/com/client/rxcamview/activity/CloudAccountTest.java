/*
 * Drives the phone app's sign-in, device sync, remembered login and password-recovery screens
 * against one CloudServiceStandIn started for the class. Each test seeds accounts or devices on
 * that server and starts the app with Launcher. It then walks to the login screen through menu and
 * next, types and taps, and checks toasts, saved devices, filled fields or the requests the server
 * received. next consumes started intents in order, so each tap that starts a screen must be
 * matched by a next before the following one.
 */
package com.client.rxcamview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.start.Launcher;
import com.client.rxcamview.stubs.CloudServiceStandIn;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.ServerAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone's cloud account (the tablet's is in TabletHelpTest), from the start, on the cloud
 * service stand-in. The account section is hidden: MainActivity's R.drawable.menu_repair item,
 * which its menu leaves out, so its id reaches the menu's click listener as its row's would.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {
	/**
	 * Started once for all tests; each test seeds a different e-mail address on it.
	 */
	private static CloudServiceStandIn cloud;

	@BeforeClass
	public static void startCloud() throws Exception {
		cloud = new CloudServiceStandIn().start(0);
		// Set before any test starts the app and cleared in stopCloud, so the address does not
		// carry over to later test classes in the same JVM.
		System.setProperty(ServerAddress.CLOUD_SERVER, cloud.url());
	}

	@AfterClass
	public static void stopCloud() {
		cloud.stop();
		System.clearProperty(ServerAddress.CLOUD_SERVER);
	}

	/** The screen the app opens next, waiting for it while the main looper runs. */
	private static Activity next() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Polls every 50 ms for up to 10 s, idling the main looper each round so work posted from
		// background threads runs and can start the next screen.
		for (long end = System.currentTimeMillis() + 10000; intent == null && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("no screen opened", intent);
		return Launcher.open(intent);
	}

	/** Waits until the latest toast is text (the replies come back on background threads). */
	private static void awaitToast(String text) throws InterruptedException {
		// If the expected text is already the latest toast this returns at once, so two checks for
		// the same text in a row would not wait for a second toast.
		for (long end = System.currentTimeMillis() + 10000; !text.equals(ShadowToast.getTextOfLatestToast())
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The bare View carries only the id, which is all the menu listener is handed as the tapped
	 * row; idling then runs what the click posted to the main looper.
	 */
	private static void menu(MainActivity main, int item) {
		View row = new View(main);
		row.setId(item);
		main.onClickListener.onClick(row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** From the phone's main screen through the account section to the login screen. */
	private static UserLoginActivity login(MainActivity main) throws Exception {
		// Each step needs the previous one: the account section must be shown before its button
		// exists, and each next picks up the screen the tap just started.
		menu(main, R.drawable.menu_repair);
		main.findViewById(R.id.loginorrepair_account_btn).performClick();
		next().findViewById(R.id.usermanager_goto_login).performClick();
		return (UserLoginActivity) next();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void signIn(UserLoginActivity login, String email, String password) {
		type(login, R.id.login_email_et, email);
		type(login, R.id.login_pwd_et, password);
		login.findViewById(R.id.login_button).performClick();
	}

	/**
	 * Depth-first over the view tree, true at the first TextView whose whole text equals text;
	 * partial matches do not count.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void signInSyncsTheAccountsDevicesIntoTheList() throws Exception {
		cloud.account("amy@example.com", "secret12").device("amy@example.com", "127.0.0.1", "Office DVR", 9000,
				"admin", AppUtil.encodeDevPwd("1234"));
		signIn(login((MainActivity) Launcher.start("phone", false)), "amy@example.com", "secret12");

		MainActivity main = (MainActivity) next();
		assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
		EyeHomeDevice device = DevicesManager.getInstance(main).getEyeHomeDeviceByDevName("Office DVR");
		assertEquals("127.0.0.1", device.getDeviceIP());
		assertEquals(9000, device.getDevicePort());
		// The device was seeded with AppUtil.encodeDevPwd("1234"), so this checks that the synced
		// device reads back the plain password.
		assertEquals("1234", device.getUsrPassword());
		menu(main, R.drawable.config_menu_device);
		ListView list = (ListView) main.findViewById(R.id.swipedevicelistview);
		// measure(0, 0) passes UNSPECIFIED specs and layout gives a 480 by 800 box. Without a
		// layout pass the ListView has no child rows and shows would find nothing.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertTrue(shows(list, "Office DVR"));
	}

	/** A device query the server fails keeps the devices the phone already has. */
	@Test
	public void aFailedDeviceQueryKeepsTheSavedDevices() throws Exception {
		cloud.account("dan@example.com", "secret12").failNext("/DevManagement/queryDev.php");
		AppUtil.startInit(RuntimeEnvironment.getApplication());
		DBhelper.getInstance(RuntimeEnvironment.getApplication())
				.insertEyeHomeDevice("Office DVR", "127.0.0.1", 9000, "", "admin", "1234", 4, 0, "", 0);
		signIn(login((MainActivity) Launcher.start("phone", false)), "dan@example.com", "secret12");

		MainActivity main = (MainActivity) next();
		assertNotNull(DevicesManager.getInstance(main).getEyeHomeDeviceByDevName("Office DVR"));
		assertEquals(1, DBhelper.getInstance(main).getAllDevices().length);
	}

	@Test
	public void emptyEmailAndWrongPasswordAreRefused() throws Exception {
		cloud.account("bob@example.com", "secret12");
		UserLoginActivity login = login((MainActivity) Launcher.start("phone", false));
		// Counted after reaching the login screen, so only requests made by the sign-in attempts
		// below are compared.
		int asked = cloud.requests().size();
		signIn(login, "", "secret12");
		awaitToast("Please enter your e-mail address");
		// An empty e-mail is refused before any request is sent, while the wrong password below
		// costs exactly one request.
		assertEquals(asked, cloud.requests().size());

		signIn(login, "bob@example.com", "wrong123");
		awaitToast("Wrong password");
		assertEquals(asked + 1, cloud.requests().size());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void rememberedAccountIsFilledInNextTime() throws Exception {
		cloud.account("cy@example.com", "secret12");
		UserLoginActivity login = login((MainActivity) Launcher.start("phone", false));
		((CheckBox) login.findViewById(R.id.login_remember_cb)).setChecked(true);
		signIn(login, "cy@example.com", "secret12");

		// next returns the main screen started by the successful sign-in. login then walks to a
		// new login screen, whose fields must come filled from the remembered account.
		login = login((MainActivity) next());
		assertEquals("cy@example.com", text(login, R.id.login_email_et));
		assertEquals("secret12", text(login, R.id.login_pwd_et));
	}

	@Test
	public void resetPasswordAndFindTheEmailByDeviceId() throws Exception {
		cloud.account("eve@example.com", "secret12").device("eve@example.com", "RSV000000001", "Office DVR", 9000,
				"admin", AppUtil.encodeDevPwd("1234"));
		login((MainActivity) Launcher.start("phone", false)).findViewById(R.id.goto_forgetpwd).performClick();
		// The forgot-password screen is kept and tapped again after the reset flow, since both
		// recovery screens start from it.
		Activity forgot = next();

		forgot.findViewById(R.id.forgetpwd_goto_resetpwd).performClick();
		Activity reset = next();
		type(reset, R.id.resetpwd_inputemail_et, "eve@example.com");
		reset.findViewById(R.id.resetpwd_retsetpwd_btn).performClick();
		awaitToast("A password reset e-mail has been sent");
		// The last request the server recorded must carry the typed address as the JSON field
		// e_mail.
		assertTrue(cloud.requests().get(cloud.requests().size() - 1).contains("\"e_mail\":\"eve@example.com\""));

		forgot.findViewById(R.id.forgetpwd_goto_findemail).performClick();
		Activity find = next();
		type(find, R.id.findemail_inputid_et, "RSV000000001");
		find.findViewById(R.id.findemail_findemail_btn).performClick();
		awaitToast("The e-mail address was found\r\nEmail:eve@example.com");
	}
}
