/*
 * Stand-in for the IMA SDK's AdsManager (com.google.ads.interactivemedia.v3.api), not served by
 * any reachable repository.
 */
package com.google.ads.interactivemedia.v3.api;

/**
 * Plays the ads that a request loaded.
 */
public interface AdsManager {

	void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

	void addAdEventListener(AdEvent.AdEventListener listener);

	void init();

	void start();

	void destroy();
}
