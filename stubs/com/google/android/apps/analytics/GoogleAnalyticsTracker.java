/*
 * Stand-in for the old Google Analytics SDK's GoogleAnalyticsTracker
 * (com.google.android.apps.analytics), not served by any reachable repository.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * The old session tracker. There is no analytics server here: each page view is written to the
 * log at once, so dispatch has nothing left to send.
 */
public class GoogleAnalyticsTracker {

	private static GoogleAnalyticsTracker instance;

	private String accountId;

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public void startNewSession(String accountId, Context context) {
		this.accountId = accountId;
	}

	public void trackPageView(String pageUrl) {
		Log.i("GoogleAnalyticsTracker", accountId + " page view " + pageUrl);
	}

	public void dispatch() {
	}
}
