/*
 * Checks the phone app's help: topics opening local asset pages, the privacy page and update file
 * served by the WebServerStandIn, and the about and contact pages. Tests reach these through
 * MainActivity's side menu or by committing HelpActivity into the main screen's fragment
 * container. They then click rows, sometimes by handing a bare View with a row's id straight to a
 * listener. Results are read from a WebView's last loaded URL, the next started intent, or the
 * texts of the newest dialog.
 */
package com.client.rxcamview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.start.Launcher;
import com.client.rxcamview.stubs.WebServerStandIn;
import com.client.rxcamview.util.ServerAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The phone's help (the tablet's is in TabletHelpTest), from the start, with the web
 * stand-in serving the update file and the privacy page. HelpActivity (update check, contact,
 * about) is hidden: no menu item places it, so the test places it in the main screen as the menu
 * places a section, and the ids of the rows its list leaves out reach the list's own click
 * listener as those rows' would.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	private static WebServerStandIn web;

	@BeforeClass
	public static void startWeb() throws Exception {
		web = new WebServerStandIn().start(0);
		// WEB_SERVER serves all tests; UPDATE_URL is set per update test and cleared along with it
		// in stopWeb.
		System.setProperty(ServerAddress.WEB_SERVER, web.url());
	}

	@AfterClass
	public static void stopWeb() {
		web.stop();
		System.clearProperty(ServerAddress.WEB_SERVER);
		System.clearProperty(ServerAddress.UPDATE_URL);
	}

	/**
	 * Takes the started intent at once without polling, so the tap must start its screen before
	 * performClick returns.
	 */
	private static Activity next() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("no screen opened", intent);
		return Launcher.open(intent);
	}

	private static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// Exact 1280 by 800 specs force a full layout pass, so ListViews create child rows and
		// getChildAt returns rows instead of null.
		root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1280, 800);
	}

	private static View row(int id) {
		View row = new View(RuntimeEnvironment.getApplication());
		row.setId(id);
		return row;
	}

	private static String url(View web) {
		return shadowOf((WebView) web).getLastLoadedUrl();
	}

	/** Opens the app's file that a file:///android_asset/ address names (throws if missing). */
	private static void openAsset(String url) throws Exception {
		RuntimeEnvironment.getApplication().getAssets().open(url.substring("file:///android_asset/".length())).close();
	}

	private static String fetch(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, connection.getResponseCode());
		try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
			// The "\\A" delimiter matches only the start of input, so next returns the whole body
			// as one token; an empty body makes next throw.
			return scanner.useDelimiter("\\A").next();
		}
	}

	/** The text of the newest dialog, once the background check has shown one. */
	private static String awaitDialog(Dialog before) throws InterruptedException {
		// Compares by identity with the dialog seen before the click. It waits up to 10 s in 50 ms
		// steps, idling the main looper so the check's result can show its dialog.
		for (long end = System.currentTimeMillis() + 10000; ShadowDialog.getLatestDialog() == before
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != before && dialog.isShowing());
		StringBuilder text = new StringBuilder();
		collect(dialog.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		// Buttons are TextViews too, so their labels are collected, each followed by "|" in tree
		// order, as in "Check for updates|Could not reach the update server|OK|".
		if (view instanceof TextView) {
			text.append(((TextView) view).getText()).append('|');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** The phone's help menu, from the side menu. */
	private static MainActivity phoneHelp() throws Exception {
		MainActivity main = (MainActivity) Launcher.start("phone", false);
		// menu_about is the row id the side menu's listener dispatches on; the layout afterwards
		// gives the help list rows to click.
		main.onClickListener.onClick(row(R.drawable.menu_about));
		shadowOf(Looper.getMainLooper()).idle();
		layout(main);
		return main;
	}

	/** HelpActivity, placed in the phone's main screen as its menu places a section. */
	private static HelpActivity phoneHelpActivity() throws Exception {
		MainActivity main = (MainActivity) Launcher.start("phone", false);
		HelpActivity help = new HelpActivity();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, help).commit();
		// Idling runs the committed transaction, so the fragment's view exists when the test uses
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		return help;
	}

	@Test
	public void phoneHelpTopicOpensItsLocalPage() throws Exception {
		MainActivity main = phoneHelp();
		ListView topics = (ListView) main.findViewById(R.id.mainmenulistview);
		topics.getChildAt(1).performClick();

		String url = url(next().findViewById(R.id.aboutdesc));
		assertEquals("file:///android_asset/help-phone/help-doc_phone_EN/liveview.html", url);
		openAsset(url);
	}

	@Test
	public void phonePrivacyPolicyLoadsFromTheWebServer() throws Exception {
		phoneHelp().findViewById(R.id.privacypolicy_text).performClick();

		String url = url(next().findViewById(R.id.PrivacyPolicydesc));
		assertEquals(web.url() + "/RXCamView/EN/privacy_policy.html", url);
		assertTrue(fetch(url).contains("Privacy policy"));
	}

	@Test
	public void updateCheckReportsTheNewerVersionOnTheServer() throws Exception {
		web.updateFile(2, "1.1", "http://127.0.0.1/app.apk");
		System.setProperty(ServerAddress.UPDATE_URL, web.url() + WebServerStandIn.UPDATE_PATH);
		HelpActivity help = phoneHelpActivity();
		Dialog before = ShadowDialog.getLatestDialog();
		help.onItemClickListener.onClick(row(R.string.label_update));

		assertEquals("Check for updates|Version 1.1 is available. Download it now?|Cancel|Download|",
				awaitDialog(before));
		assertTrue(web.fetched().contains(WebServerStandIn.UPDATE_PATH));
		// findViewsWithText matches any view whose text contains "Download", ignoring case, so the
		// message line matches as well as the button.
		ArrayList<View> download = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(download, "Download",
				View.FIND_VIEWS_WITH_TEXT);
		download.get(download.size() - 1).performClick(); // the button; the message names it too
		Intent apk = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, apk.getAction());
		// Download starts a VIEW intent for the apk address given to updateFile.
		assertEquals("http://127.0.0.1/app.apk", apk.getDataString());
	}

	@Test
	public void updateCheckWithoutTheFileSaysTheServerCannotBeReached() throws Exception {
		// A path the WebServerStandIn has no file for.
		System.setProperty(ServerAddress.UPDATE_URL, web.url() + "/no/such/file.xml");
		HelpActivity help = phoneHelpActivity();
		Dialog before = ShadowDialog.getLatestDialog();
		help.onItemClickListener.onClick(row(R.string.label_update));

		assertEquals("Check for updates|Could not reach the update server|OK|", awaitDialog(before));
	}

	@Test
	public void aboutAndContactPagesOpenFromHelp() throws Exception {
		HelpActivity help = phoneHelpActivity();
		ListView list = (ListView) help.getView().findViewById(R.id.helpmenulistview);
		// Laying out the hosting activity gives the help list its rows before getChildAt(0).
		layout(help.getActivity());
		list.getChildAt(0).performClick();
		Activity about = next();
		assertTrue(about instanceof HelpMenuActivity);
		assertNotNull(about.findViewById(R.id.mainmenulistview));

		// The contact row is reached by its string id through the same listener as the update row.
		help.onItemClickListener.onClick(row(R.string.title_contact));
		Activity contact = next();
		assertEquals("Version 1.0", ((TextView) contact.findViewById(R.id.contact_version)).getText().toString());
	}
}
