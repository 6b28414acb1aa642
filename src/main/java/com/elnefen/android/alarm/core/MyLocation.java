package com.elnefen.android.alarm.core;

import android.content.Context;
import android.location.LocationManager;

import com.elnefen.android.alarm.HTVApplication;

/**
 * Tells whether the device can give a location at all: the GPS or the network provider is on.
 */
public class MyLocation {

	public boolean locationServicesAvailable() {
		LocationManager lm = (LocationManager) HTVApplication.appContext().getSystemService(Context.LOCATION_SERVICE);
		// Checks only that a provider is switched on, not the location permission or whether a fix
		// is available. Needs the application created first.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

}
