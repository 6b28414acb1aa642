/*
 * Stand-in for the IMA SDK's AdError (com.google.ads.interactivemedia.v3.api), not served by
 * any reachable repository.
 */
package com.google.ads.interactivemedia.v3.api;

/**
 * Why ads could not be loaded or played.
 */
public final class AdError extends Exception {

	public AdError(String message) {
		super(message);
	}
}
