/*
 * Single-method callback contract: implementers receive the feed name of a clicked fragment.
 */
package com.elnefen.android.alarm.interfaces;

public interface OnFragmentClickedListener {
	public void onFragmentClicked(String feedName);
}
