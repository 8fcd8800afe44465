package com.client.rxcamview.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as a tablet: runs the app in its host (Robolectric, with the stand-ins of stubs/) from
 * the launcher's intent to the main screen its own code opens, printing each activity reached and
 * writing a PNG of each screen under target/start/. Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xlarge-land")
public class TabletStart {

	@Test
	public void start() throws Exception {
		Launcher.startServers();
		Launcher.start("tablet", true);
	}
}
