/*
 * Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads), part of Google Play
 * Services, not served by any reachable repository.
 */
package com.google.android.gms.ads;

/**
 * Told of an ad view's events; every callback does nothing unless overridden.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}
