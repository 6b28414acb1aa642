/*
 * Pairs an ad view with the name of its parent activity. Both fields are set only in the
 * constructor and have no setters.
 */
package com.elnefen.android.alarm.core;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class HB_PublisherAdView {

	private PublisherAdView adView;
	private String parentActivity;
	
	public HB_PublisherAdView(String parentActivity,PublisherAdView adView){
		this.adView = adView;
		this.parentActivity = parentActivity;
	}

	public PublisherAdView getAdView() {
		return adView;
	}

	public String getParentActivity() {
		return parentActivity;
	}
	
}
