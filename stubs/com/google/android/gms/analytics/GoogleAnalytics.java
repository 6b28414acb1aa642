/*
 * Stand-in for Google Analytics' GoogleAnalytics (com.google.android.gms.analytics), part of Google
 * Play Services, not served by any reachable repository.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * The one analytics instance of the app; it makes trackers.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
