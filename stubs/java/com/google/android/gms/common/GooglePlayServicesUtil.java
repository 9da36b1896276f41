// Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesUtil):
// location is handed on to Android's LocationManager, so the service is there when it is.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return context.getSystemService(Context.LOCATION_SERVICE) != null
				? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
	}
}
