/*
 * Callback contract for a news item click, carrying feed name, item id, position and pager flag.
 */
package com.elnefen.android.alarm.interfaces;

public interface OnNewsItemClickedListener {
    public void onNewsItemClicked(String feedName, String id, int position, boolean inPager);
}
