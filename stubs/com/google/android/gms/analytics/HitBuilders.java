/*
 * Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics), part of Google
 * Play Services, not served by any reachable repository.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameters of a hit for Tracker.send.
 */
public class HitBuilders {

	/**
	 * A screen view hit; the screen name comes from the tracker.
	 */
	public static class AppViewBuilder {

		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("&t", "appview");
			return hit;
		}
	}
}
