// Stand-in for Google Play services (com.google.android.gms.location.LocationRequest): interval
// and priority of the updates LocationClient asks Android's LocationManager for.
package com.google.android.gms.location;

public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	long interval = 3600000L;
	int priority = 102;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}
}
