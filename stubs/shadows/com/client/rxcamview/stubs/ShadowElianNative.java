package com.client.rxcamview.stubs;

import com.client.rxcamview.ElianNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native Wi-Fi smart-config library (elianjni): a Robolectric shadow of
 * ElianNative. A started smart connection lets the stand-in devices join the Wi-Fi, after which
 * ShadowMobileAPI.searchDev finds them.
 */
@Implements(ElianNative.class)
public class ShadowElianNative {
	static volatile boolean joined;

	@Implementation
	protected static boolean LoadLib() {
		return true;
	}

	@Implementation
	protected int StartSmartConnection(String ssid, String password, String clientIp, byte clientIpType) {
		ShadowMobileAPI.log("StartSmartConnection " + ssid);
		if (ssid == null || ssid.isEmpty()) {
			return -1;
		}
		joined = true;
		return 0;
	}

	@Implementation
	protected int StopSmartConnection() {
		ShadowMobileAPI.log("StopSmartConnection");
		joined = false;
		return 0;
	}
}
