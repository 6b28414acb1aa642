/*
 * Stand-in for the IMA SDK's ImaSdkFactory (com.google.ads.interactivemedia.v3.api), not served by
 * any reachable repository.
 */
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the SDK's objects. There is no ad server here, so the loader answers every request with
 * an ad error, and the content plays without ads.
 */
public class ImaSdkFactory {

	private static ImaSdkFactory instance;

	public static synchronized ImaSdkFactory getInstance() {
		if (instance == null) {
			instance = new ImaSdkFactory();
		}
		return instance;
	}

	public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings) {
		return new NoServerAdsLoader();
	}

	public ImaSdkSettings createImaSdkSettings() {
		return new ImaSdkSettings();
	}

	public AdDisplayContainer createAdDisplayContainer() {
		return new SimpleAdDisplayContainer();
	}

	public AdsRequest createAdsRequest() {
		return new SimpleAdsRequest();
	}

	/**
	 * Answers each request, on the main thread as the real loader does, with an error for every
	 * registered error listener.
	 */
	private static class NoServerAdsLoader implements AdsLoader {

		private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
		private final List<AdsLoadedListener> loadedListeners = new ArrayList<AdsLoadedListener>();

		@Override
		public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
			errorListeners.add(listener);
		}

		@Override
		public void addAdsLoadedListener(AdsLoadedListener listener) {
			// Kept but never called, since every request here ends in an error.
			loadedListeners.add(listener);
		}

		@Override
		public void requestAds(final AdsRequest request) {
			final AdErrorEvent event = new AdErrorEvent() {
				@Override
				public AdError getError() {
					return new AdError("No ad server: no ads for " + request);
				}
			};
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					for (AdErrorEvent.AdErrorListener listener : errorListeners) {
						listener.onAdError(event);
					}
				}
			});
		}

		/**
		 * Does nothing here, unlike the real loader, which then lets the SDK play any post-roll
		 * ads.
		 */
		@Override
		public void contentComplete() {
		}
	}

	private static class SimpleAdsRequest implements AdsRequest {

		private String adTagUrl;
		private AdDisplayContainer container;

		@Override
		public void setAdTagUrl(String adTagUrl) {
			this.adTagUrl = adTagUrl;
		}

		@Override
		public void setAdDisplayContainer(AdDisplayContainer container) {
			this.container = container;
		}

		@Override
		public String toString() {
			return "ad tag " + adTagUrl;
		}
	}

	private static class SimpleAdDisplayContainer implements AdDisplayContainer {

		private VideoAdPlayer player;
		private ViewGroup adContainer;

		@Override
		public void setPlayer(VideoAdPlayer player) {
			this.player = player;
		}

		@Override
		public void setAdContainer(ViewGroup container) {
			adContainer = container;
		}
	}
}
