/*
 * Single-method callback contract: implementers receive a category string to refresh the bottom
 * ad.
 */
package com.elnefen.android.alarm.interfaces;

public interface AdRefreshListener {
	public void refreshBottomAd(String category);
}
