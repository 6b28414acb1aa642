/*
 * Stand-in for the IMA SDK's AdDisplayContainer (com.google.ads.interactivemedia.v3.api), not served by
 * any reachable repository.
 */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/**
 * The player that plays the ads and the view that holds their controls.
 */
public interface AdDisplayContainer {

	void setPlayer(VideoAdPlayer player);

	void setAdContainer(ViewGroup container);
}
