/*
 * Stand-in for the IMA SDK's VideoAdPlayer (com.google.ads.interactivemedia.v3.api.player), not served by
 * any reachable repository. The old form, whose callbacks take no arguments.
 */
package com.google.ads.interactivemedia.v3.api.player;

/**
 * A video player the SDK plays ads in; the player tells the SDK's callbacks what happens.
 */
public interface VideoAdPlayer {

	void playAd();

	void loadAd(String url);

	void stopAd();

	void pauseAd();

	void resumeAd();

	void addCallback(VideoAdPlayerCallback callback);

	void removeCallback(VideoAdPlayerCallback callback);

	VideoProgressUpdate getProgress();

	interface VideoAdPlayerCallback {
		void onPlay();
		void onPause();
		void onResume();
		void onEnded();
		void onError();
	}
}
