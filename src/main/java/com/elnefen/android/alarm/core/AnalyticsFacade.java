package com.elnefen.android.alarm.core;

/**
 * Page-view reporting interface; AlarmGoogleAnalyticsManager implements it.
 */
public interface AnalyticsFacade {
	
	public void writePageView(String sectionName, String pageName);

}
