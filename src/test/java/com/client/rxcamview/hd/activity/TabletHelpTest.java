/*
 * Drives the tablet's help tab, the account tab's registration path and the exit dialog, with the
 * app's web and cloud addresses pointed at the servers built here. next() waits for the screen the
 * app starts and opens it through Launcher, and tab() starts the main screen on one tab and lays
 * it out so list rows exist. The checks read what a screen loaded: WebView URLs, texts, toasts,
 * and what the cloud server recorded.
 */
package com.client.rxcamview.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.activity.UserLoginActivity;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.start.Launcher;
import com.client.rxcamview.stubs.CloudServiceStandIn;
import com.client.rxcamview.stubs.WebServerStandIn;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.ServerAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.ArrayList;

/**
 * The tablet's help tab, cloud account tab and exit dialog, from the
 * start, on the web and cloud service stand-ins. Hidden parts are reached as their own starters
 * would: the contact id through the help list's listener, the "loginorrepair" tab by adding it
 * (MainFragmentActivity builds no tab for it), the exit dialog by showing it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletHelpTest {
	/**
	 * Shared by every test in the class: created in startServers and stopped in stopServers.
	 */
	private static WebServerStandIn web;
	private static CloudServiceStandIn cloud;

	@BeforeClass
	public static void startServers() throws Exception {
		web = new WebServerStandIn().start(0);
		cloud = new CloudServiceStandIn().start(0);
		// The app reads these addresses through the ServerAddress keys, so they must be set before
		// any test starts the app.
		System.setProperty(ServerAddress.WEB_SERVER, web.url());
		System.setProperty(ServerAddress.CLOUD_SERVER, cloud.url());
	}

	@AfterClass
	public static void stopServers() {
		web.stop();
		cloud.stop();
		// Cleared so later test classes in the same JVM do not get the stopped servers' addresses.
		System.clearProperty(ServerAddress.WEB_SERVER);
		System.clearProperty(ServerAddress.CLOUD_SERVER);
	}

	/**
	 * Each call takes one intent off the started-activity queue, so calls must follow the app's
	 * order of screens.
	 */
	private static Activity next() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Polls every 50 ms for up to 10 s, running main-looper work each time, because a screen
		// may only start once a server reply has been handled.
		for (long end = System.currentTimeMillis() + 10000; intent == null && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("no screen opened", intent);
		return Launcher.open(intent);
	}

	/** The tablet's main screen on the tab of this tag (the host has no tab views to tap). */
	private static Activity tab(String tag) throws Exception {
		Activity main = Launcher.start("tablet", false);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// The tag has no tab of its own, so it is added with an empty indicator and dummy content;
		// setCurrentTabByTag would find nothing otherwise.
		if (tag.equals("loginorrepair")) {
			tabs.addTab(tabs.newTabSpec(tag).setIndicator("").setContent(new DummyTabContent(main)));
		}
		tabs.setCurrentTabByTag(tag);
		shadowOf(Looper.getMainLooper()).idle();
		View root = main.getWindow().getDecorView();
		// A ListView makes its row views only during layout, so without this measure and layout
		// clickRow's getChildAt would return null.
		root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1280, 800);
		return main;
	}

	private static void clickRow(ListView list, int position) {
		// getChildAt counts visible rows, so the position matches the child index only while the
		// list is scrolled to its top.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	private static String url(View content) {
		// The page's first child holds the WebView; its shadow records the last URL given to it,
		// with nothing rendered.
		return shadowOf((WebView) ((ViewGroup) content).getChildAt(0).findViewById(R.id.aboutdesc)).getLastLoadedUrl();
	}

	@Test
	public void helpTopicPrivacyAndContactPages() throws Exception {
		Activity main = tab("help");
		ListView list = (ListView) main.findViewById(R.id.setting_itemlist);
		View content = main.findViewById(R.id.setting_items_content);
		clickRow(list, 1);
		assertEquals("file:///android_asset/help-pad/help_doc_pad_en/LiveView_pad.html", url(content));
		// Opening the asset throws IOException if the file is not bundled, so this proves the
		// loaded URL points at a real page.
		main.getAssets().open("help-pad/help_doc_pad_en/LiveView_pad.html").close();

		clickRow(list, 6);
		// The privacy page's address is built on the web server's URL, which shows the app took it
		// from the system property.
		assertEquals(web.url() + "/RXCamView/EN/privacy_policy.html", url(content));

		// Contact has no row: its id reaches the list's listener as its row's would.
		View contact = new View(main);
		// The listener chooses the page by the clicked view's id, here the string resource of the
		// contact title.
		contact.setId(R.string.title_contact);
		list.getOnItemClickListener().onItemClick(list, contact, 7, 7);
		assertEquals("Version 1.0", ((TextView) content.findViewById(R.id.contact_version)).getText().toString());
		// Clicking privacy after the contact page checks that the content switches back to the
		// WebView page.
		clickRow(list, 6);
		assertEquals(web.url() + "/RXCamView/EN/privacy_policy.html", url(content));
	}

	@Test
	public void accountTabRegistersAfterTheTermsPage() throws Exception {
		tab("loginorrepair").findViewById(R.id.loginorrepair_account_btn).performClick();
		next().findViewById(R.id.usermanager_goto_register).performClick();
		Activity register = next();
		// The first clickable span of the agreement text is the terms link, clicked as a tap on it
		// would be.
		TextView terms = (TextView) register.findViewById(R.id.register_agreement_tv);
		((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
		Activity termsPage = next();
		assertEquals("file:///android_asset/TermsOfUse.htm",
				shadowOf((WebView) termsPage.findViewById(R.id.userterms_content_wb)).getLastLoadedUrl());
		termsPage.findViewById(R.id.userterms_back_btn).performClick();

		((EditText) register.findViewById(R.id.register_email_et)).setText("dee@example.com");
		((EditText) register.findViewById(R.id.register_pwd_et)).setText("secret12");
		((EditText) register.findViewById(R.id.register_confirmpwd_et)).setText("secret12");
		((CheckBox) register.findViewById(R.id.register_agreement_cb)).setChecked(true);
		register.findViewById(R.id.register_button).performClick();
		assertTrue(next() instanceof UserLoginActivity);
		assertEquals(register.getString(R.string.register_registration_success), ShadowToast.getTextOfLatestToast());
		// The registration reached the cloud server with these credentials, not only a local
		// success message.
		assertTrue(cloud.hasAccount("dee@example.com", "secret12"));
	}

	@Test
	public void exitDialogTearsDownAndExits() throws Exception {
		AppUtil.startInit(RuntimeEnvironment.getApplication());
		DBhelper db = DBhelper.getInstance(RuntimeEnvironment.getApplication());
		db.insertEyeHomeDevice("Office DVR", "127.0.0.1", 9000, "", "admin", "1234", 4, 0, "", 0);
		Activity main = tab("live");
		assertNotNull(DevicesManager.getInstance(main).getEyeHomeDeviceByDevName("Office DVR"));
		// The dialog sits in a private field, so it is read by reflection and shown directly.
		Dialog exit = ReflectionHelpers.getField(main, "exitPromptDialog");
		exit.show();

		// A one-element array lets the anonymous class record the code, since a local it captures
		// must be effectively final.
		final Integer[] status = new Integer[1];
		System.setSecurityManager(new SecurityManager() {
			// Allows every other check, including the one at setSecurityManager(null) in the
			// finally block.
			@Override
			public void checkPermission(Permission perm) {
			}

			// Throwing makes System.exit return by exception, so the JVM keeps running for the
			// checks below.
			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try {
			ArrayList<View> ok = new ArrayList<View>();
			exit.getWindow().getDecorView().findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
			// The first view whose text matches "OK" is taken as the dialog's confirm button.
			ok.get(0).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} catch (SecurityException e) {
			// the process would end here
		} finally {
			System.setSecurityManager(null);
		}
		// If exit was never called, status[0] stays null and this fails.
		assertEquals(Integer.valueOf(0), status[0]);
		// The flag may be set after the click returns, so it is polled every 20 ms for up to 5 s.
		for (long end = System.currentTimeMillis() + 5000; !Intents.isDeInitLib && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		assertTrue(Intents.isDeInitLib);
		// After teardown the helper holds no database, and the saved device is no longer in
		// DevicesManager.
		assertNull(db.getSqlDB());
		assertNull(DevicesManager.getInstance(main).getEyeHomeDeviceByDevName("Office DVR"));
	}
}
