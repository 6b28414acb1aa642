/*
 * Stand-in for the IMA SDK's AdErrorEvent (com.google.ads.interactivemedia.v3.api), not served by
 * any reachable repository.
 */
package com.google.ads.interactivemedia.v3.api;

/**
 * Tells listeners that ads failed.
 */
public interface AdErrorEvent {

	AdError getError();

	interface AdErrorListener {
		void onAdError(AdErrorEvent event);
	}
}
