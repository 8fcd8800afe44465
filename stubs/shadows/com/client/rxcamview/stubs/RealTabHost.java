package com.client.rxcamview.stubs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting, not a stand-in: lets TabHost run Android's own code under Robolectric (whose
 * built-in TabHost shadow keeps the tab indicators out of the TabWidget), so the tablet's tab
 * column shows and takes taps as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** The tab specs, likewise left to Android's own code. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
