package com.client.rxcamview.config;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The configuration pages on the tablet: the settings tab, ConfSelDeviceLayout, ConfigurationLayout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletConfigTest extends ConfigPagesTest {

	@Override
	protected ConfigScreens screens() {
		return new ConfigScreens(true);
	}
}
