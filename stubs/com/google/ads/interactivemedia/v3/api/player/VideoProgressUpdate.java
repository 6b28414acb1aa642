/*
 * Stand-in for the IMA SDK's VideoProgressUpdate (com.google.ads.interactivemedia.v3.api.player), not served by
 * any reachable repository.
 */
package com.google.ads.interactivemedia.v3.api.player;

/**
 * A player's position and the length of what it plays, in milliseconds.
 */
public class VideoProgressUpdate {

	/** Told while the player does not yet know the position or length. */
	public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

	private final long currentTimeMs;
	private final long durationMs;

	public VideoProgressUpdate(long currentTimeMs, long durationMs) {
		this.currentTimeMs = currentTimeMs;
		this.durationMs = durationMs;
	}

	@Override
	public String toString() {
		return currentTimeMs + "/" + durationMs + " ms";
	}
}
