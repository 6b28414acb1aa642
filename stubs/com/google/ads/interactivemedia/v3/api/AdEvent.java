/*
 * Stand-in for the IMA SDK's AdEvent (com.google.ads.interactivemedia.v3.api), not served by
 * any reachable repository.
 */
package com.google.ads.interactivemedia.v3.api;

/**
 * Something that happened to an ad while it was loaded or played.
 */
public interface AdEvent {

	AdEventType getType();

	enum AdEventType {
		LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, STARTED, COMPLETED, ALL_ADS_COMPLETED, PAUSED, RESUMED
	}

	interface AdEventListener {
		void onAdEvent(AdEvent event);
	}
}
