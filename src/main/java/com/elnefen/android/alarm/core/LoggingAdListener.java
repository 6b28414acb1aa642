/*
 * Logs the five overridden ad lifecycle callbacks at info level under the one tag elnefenAd, so
 * that filtering the log by that tag shows a banner's events in order.
 */
package com.elnefen.android.alarm.core;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

/**
 * Writes each event of a banner ad to the log.
 */
public class LoggingAdListener extends AdListener {

	@Override
	public void onAdLoaded() {
		Log.i("elnefenAd", "onAdLoaded");
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		// The error code is logged as the raw integer the SDK passes, without turning it into a
		// message.
		Log.i("elnefenAd", "onAdFailedToLoad errorCode = " + errorCode);
	}

	@Override
	public void onAdOpened() {
		Log.i("elnefenAd", "onAdOpened");
	}

	@Override
	public void onAdClosed() {
		Log.i("elnefenAd", "onAdClosed");
	}

	@Override
	public void onAdLeftApplication() {
		Log.i("elnefenAd", "onAdLeftApplication");
	}

}
