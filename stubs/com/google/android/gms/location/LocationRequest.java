/*
 * Stand-in for Google Play Services' LocationRequest (com.google.android.gms.location), not served
 * by any reachable repository.
 */
package com.google.android.gms.location;

/**
 * How often location updates are wanted. Both priorities the app uses are coarse ones, which the
 * platform's network provider serves.
 */
public class LocationRequest {

	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
	public static final int PRIORITY_LOW_POWER = 104;

	private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
	private long interval;
	private long fastestInterval;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	long getInterval() {
		return interval;
	}
}
