/*
 * Sends every screen view to three analytics destinations: a legacy GoogleAnalyticsTracker session
 * and two Tracker objects made from the shared GoogleAnalytics instance. The constructor opens the
 * legacy session and creates both trackers, with IDs read from the app description, so all three
 * are ready before writePageView is called. writePageView adds a fixed path prefix to the screen
 * name, records it on each destination, then flushes the legacy queue and sends one app-view hit
 * per tracker.
 */
package com.elnefen.android.alarm.analytics;

import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.core.AnalyticsFacade;
import com.elnefen.android.alarm.core.AppMgr;

public class AlarmGoogleAnalyticsManager implements AnalyticsFacade {
	
	// Page views go to the legacy GoogleAnalyticsTracker account as well as to the
	// station and corporate GoogleAnalytics trackers.
	protected GoogleAnalyticsTracker tracker;
	protected Tracker stationTracker;
	protected Tracker corpTracker;
	
    public AlarmGoogleAnalyticsManager() {
    	GoogleAnalytics analytics = GoogleAnalytics.getInstance(HTVApplication.appContext());
		tracker = GoogleAnalyticsTracker.getInstance();	
		// The session has to be started before trackPageView is called, and here that happens
		// once, when the object is built.
		tracker.startNewSession(AppMgr.instance().getAppDescription().getGoogleAnalyticsAppID(), HTVApplication.appContext());
		stationTracker = analytics.newTracker(AppMgr.instance().getAppDescription().getGoogleAnalyticsNewAppID());
		stationTracker.setAppName(HTVApplication.appResources().getString(R.string.analytics_app_name));
		corpTracker = analytics.newTracker(AppMgr.instance().getAppDescription().getGoogleAnalyticsCorpID());
		corpTracker.setAppName(HTVApplication.appResources().getString(R.string.analytics_app_name));
    }

	@Override
	public void writePageView(String screenName, String contentID) {
		// The prefix is added before any destination sees the name, so a screen passed as
		// "Settings" is recorded everywhere as "/Android/AlarmClock/Settings".
		screenName = "/Android/AlarmClock/" + screenName;
		Log.i("analytics","Writing page view " + screenName);
		tracker.trackPageView(screenName);
		// The screen name is set on each tracker before its send, because the AppViewBuilder hit
		// is built with no screen of its own. The name then stays on the tracker until the next
		// call replaces it.
		stationTracker.setScreenName(screenName);
		corpTracker.setScreenName(screenName);
		// Dispatching right away sends the legacy page view now rather than leaving it in the
		// queue.
		tracker.dispatch();
		stationTracker.send(new HitBuilders.AppViewBuilder().build());
		corpTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
}
