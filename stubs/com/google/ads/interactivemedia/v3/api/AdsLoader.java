/*
 * Stand-in for the IMA SDK's AdsLoader (com.google.ads.interactivemedia.v3.api), not served by
 * any reachable repository.
 */
package com.google.ads.interactivemedia.v3.api;

/**
 * Requests ads and tells its listeners whether they loaded.
 */
public interface AdsLoader {

	void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

	void addAdsLoadedListener(AdsLoadedListener listener);

	void requestAds(AdsRequest request);

	void contentComplete();

	interface AdsLoadedListener {
		void onAdsManagerLoaded(AdsManagerLoadedEvent event);
	}
}
