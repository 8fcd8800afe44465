package com.client.rxcamview.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as a phone: runs the app in its host (Robolectric, with the stand-ins of stubs/) from
 * the launcher's intent to the main screen its own code opens, printing each activity reached and
 * writing a PNG of each screen under target/start/. Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "normal-port")
public class PhoneStart {

	@Test
	public void start() throws Exception {
		Launcher.startServers();
		Launcher.start("phone", true);
	}
}
