// Stand-in for Google Play services' GooglePlayServicesUtil (com.google.android.gms.common), written from the app's calls: reports the services as available.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	/** Always ConnectionResult.SUCCESS: the stand-in GoogleCloudMessaging is always there. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
