/*
 * Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics), part of Google Play
 * Services, not served by any reachable repository.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends hits for one tracking id. There is no analytics server here: each hit, with the tracker's
 * own parameters, is written to the log.
 */
public class Tracker {

	private final Map<String, String> params = new HashMap<String, String>();

	Tracker(String trackingId) {
		params.put("&tid", trackingId);
	}

	public void setAppName(String appName) {
		params.put("&an", appName);
	}

	public void setScreenName(String screenName) {
		params.put("&cd", screenName);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> all = new HashMap<String, String>(params);
		all.putAll(hit);
		Log.i("GoogleAnalytics", "hit " + all);
	}
}
