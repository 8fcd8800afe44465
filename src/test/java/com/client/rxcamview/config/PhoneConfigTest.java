package com.client.rxcamview.config;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The configuration pages on the phone: MainActivity, ConfSelDeviceActivity, ConfigurationActivity. */
@RunWith(RobolectricTestRunner.class)
public class PhoneConfigTest extends ConfigPagesTest {

	@Override
	protected ConfigScreens screens() {
		return new ConfigScreens(false);
	}
}
