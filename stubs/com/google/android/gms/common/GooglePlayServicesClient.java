/*
 * Stand-in for Google Play Services' GooglePlayServicesClient (com.google.android.gms.common), not
 * served by any reachable repository.
 */
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Holds the callbacks a client reports its connection state to.
 */
public interface GooglePlayServicesClient {

	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
