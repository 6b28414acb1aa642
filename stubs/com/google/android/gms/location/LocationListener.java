/*
 * Stand-in for Google Play Services' LocationListener (com.google.android.gms.location), not
 * served by any reachable repository.
 */
package com.google.android.gms.location;

import android.location.Location;

/**
 * Receives the location updates requested through LocationClient.
 */
public interface LocationListener {

	void onLocationChanged(Location location);
}
