/*
 * Callback contract for a weather item click, carrying feed name, item id, position and pager
 * flag.
 */
package com.elnefen.android.alarm.interfaces;

public interface OnWeatherItemClickedListener {
    public void onWeatherItemClicked(String feedName, String id, int position, boolean inPager);
}
