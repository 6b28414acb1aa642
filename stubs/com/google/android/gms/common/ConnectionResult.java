/*
 * Stand-in for Google Play Services' ConnectionResult (com.google.android.gms.common), not served
 * by any reachable repository.
 */
package com.google.android.gms.common;

/**
 * The outcome of a connection attempt. Here connections never fail, so there is nothing to resolve.
 */
public class ConnectionResult {

	public static final int SUCCESS = 0;

	public boolean hasResolution() {
		return false;
	}
}
