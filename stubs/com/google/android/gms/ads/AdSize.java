/*
 * Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads), part of Google Play
 * Services, not served by any reachable repository.
 */
package com.google.android.gms.ads;

/**
 * The width and height of an ad, in density-independent pixels.
 */
public final class AdSize {

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
