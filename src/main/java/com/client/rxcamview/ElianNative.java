/*
 * Binds Java to the elianjni native library: the static LoadLib tries to load it and returns
 * whether that worked. The instance native methods below can only run once that load has
 * succeeded.
 */
package com.client.rxcamview;

public class ElianNative {
	
	public static boolean LoadLib() {
		boolean IsLibLoaded = false;
		try {
			System.loadLibrary("elianjni");
			IsLibLoaded = true;
		} catch (UnsatisfiedLinkError ex) {
			System.err.println("WARNING: Could not load elianjni library!");
		}

		return IsLibLoaded;
	}
	
	public native int InitSmartConnection(String ClientIp, int ClientPort, int TimeoutSec);
	public native int StartSmartConnection(String SSID, String Password,String iClientIP, byte iClientIPType);
	public native int StopSmartConnection();

	public native int GetLibVersion();
	public native int GetProtoVersion();
	
}
