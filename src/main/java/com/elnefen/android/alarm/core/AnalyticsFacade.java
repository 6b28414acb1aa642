package com.elnefen.android.alarm.core;

/**
 * Page-view reporting interface; no implementation of it appears alongside.
 */
public interface AnalyticsFacade {
	
	public void writePageView(String sectionName, String pageName);

}
