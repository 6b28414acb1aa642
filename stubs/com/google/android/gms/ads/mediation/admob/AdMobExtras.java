/*
 * Stand-in for Google Mobile Ads' AdMobExtras (com.google.android.gms.ads.mediation.admob), part of
 * Google Play Services, not served by any reachable repository.
 */
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

/**
 * Extra key/value parameters sent along with an ad request.
 */
public final class AdMobExtras {

	private final Bundle extras;

	public AdMobExtras(Bundle extras) {
		this.extras = extras;
	}

	public Bundle getExtras() {
		return extras;
	}
}
