package com.client.rxcamview.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.client.rxcamview.activity.StartupActivity;
import com.client.rxcamview.stubs.CloudServiceStandIn;
import com.client.rxcamview.stubs.DDNSServerStandIn;
import com.client.rxcamview.stubs.PushServerStandIn;
import com.client.rxcamview.stubs.WebServerStandIn;
import com.client.rxcamview.util.DDNSHttpQuery;
import com.client.rxcamview.util.ServerAddress;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app as Android's launcher does and follows it to the screen its own code opens next. */
public class Launcher {

	/**
	 * Starts the server stand-ins on this machine and points the app's settings at them: DDNS,
	 * push, cloud account, and the web server of the update file and the privacy and terms pages.
	 */
	public static void startServers() throws Exception {
		System.setProperty(DDNSHttpQuery.SERVER_PROPERTY, new DDNSServerStandIn().start(0).url());
		new PushServerStandIn().start(0);
		System.setProperty(ServerAddress.CLOUD_SERVER, new CloudServiceStandIn().start(0).url());
		WebServerStandIn web = new WebServerStandIn().start(0);
		web.updateFile(1, "1.0", web.url() + "/rxcamview.apk");
		System.setProperty(ServerAddress.WEB_SERVER, web.url());
		System.setProperty(ServerAddress.UPDATE_URL, web.url() + WebServerStandIn.UPDATE_PATH);
	}

	/** Launches StartupActivity and returns the activity its splash timer opens. */
	public static Activity start(String name, boolean show) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, StartupActivity.class.getName());
		Activity splash = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
		if (show) {
			show(name, splash);
		}
		Intent next = null;
		long end = System.currentTimeMillis() + 10000;
		while (next == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(app).getNextStartedActivity();
		}
		if (next == null) {
			throw new IllegalStateException("the splash screen opened nothing");
		}
		Activity main = open(next);
		if (show) {
			show(name, main);
		}
		return main;
	}

	/** The controller of the activity that open() opened last, to leave it and come back. */
	public static ActivityController<?> last;

	/** Opens the activity an intent names, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		last = controller;
		T activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Prints the activity's name and writes a PNG of its screen under target/start/. */
	public static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/start");
		dir.mkdirs();
		File file = new File(dir, name + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(name + ": " + activity.getClass().getName() + " -> " + file);
	}
}
