/*
 * Stand-in for the IMA SDK's AdsRequest (com.google.ads.interactivemedia.v3.api), not served by
 * any reachable repository.
 */
package com.google.ads.interactivemedia.v3.api;

/**
 * Which ads to ask for and where to show them.
 */
public interface AdsRequest {

	void setAdTagUrl(String adTagUrl);

	void setAdDisplayContainer(AdDisplayContainer container);
}
