/*
 * Stand-in for Google Mobile Ads' PublisherAdRequest (com.google.android.gms.ads.doubleclick), part
 * of Google Play Services, not served by any reachable repository.
 */
package com.google.android.gms.ads.doubleclick;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

/**
 * What an ad request would send: the extra parameters and the location.
 */
public final class PublisherAdRequest {

	/** The ad server had no ad to give. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private final Bundle extras;
	private final Location location;

	private PublisherAdRequest(Builder builder) {
		extras = builder.extras;
		location = builder.location;
	}

	@Override
	public String toString() {
		return "extras " + extras + ", location " + location;
	}

	public static final class Builder {

		private Bundle extras;
		private Location location;

		public Builder addNetworkExtras(AdMobExtras networkExtras) {
			// Replaces earlier extras; the real builder keeps one set per network class.
			extras = networkExtras.getExtras();
			return this;
		}

		public Builder setLocation(Location location) {
			this.location = location;
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest(this);
		}
	}
}
