/*
 * Stand-in for Google Play Services' GooglePlayServicesUtil (com.google.android.gms.common), not
 * served by any reachable repository.
 */
package com.google.android.gms.common;

import android.content.Context;

/**
 * Answers that the services are available, since the stand-ins do their work here.
 */
public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
