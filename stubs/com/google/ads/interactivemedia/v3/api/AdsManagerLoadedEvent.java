/*
 * Stand-in for the IMA SDK's AdsManagerLoadedEvent (com.google.ads.interactivemedia.v3.api), not served by
 * any reachable repository.
 */
package com.google.ads.interactivemedia.v3.api;

/**
 * Tells that ads were loaded and hands over their manager.
 */
public interface AdsManagerLoadedEvent {

	AdsManager getAdsManager();
}
