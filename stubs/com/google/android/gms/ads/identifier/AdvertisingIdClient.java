/*
 * Stand-in for Google Play Services' AdvertisingIdClient (com.google.android.gms.ads.identifier),
 * not served by any reachable repository.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

/**
 * Answers as a device whose user has limited ad tracking does: an all-zero id with limit ad
 * tracking on.
 */
public class AdvertisingIdClient {

	/**
	 * Works on any thread, unlike the real blocking call.
	 */
	public static Info getAdvertisingIdInfo(Context context) {
		return new Info("00000000-0000-0000-0000-000000000000", true);
	}

	public static final class Info {

		private final String id;
		private final boolean limitAdTrackingEnabled;

		public Info(String id, boolean limitAdTrackingEnabled) {
			this.id = id;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}
}
