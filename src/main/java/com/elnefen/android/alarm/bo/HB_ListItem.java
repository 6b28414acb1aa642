/*
 * Mutable holder for one list row: a source feed name with a position in that feed, display
 * strings, an image URL, a view-type number and a target. Nothing is checked or derived, and each
 * accessor reads or writes a single field.
 */
package com.elnefen.android.alarm.bo;

public class HB_ListItem {
	
	private String sourceFeed;          // the feed this list item came from
	private int sourceFeedIndex;     // the index within the source feed this list item came from
	private String headerText;
	private String timeText;
	private String headlineText;
	/**
	 * An int field, so it reads 0 until setItemViewType is called.
	 */
	private int itemViewType;
	private String imageURL;
	/**
	 * Reads false until setIsTargetFragment is called.
	 */
	private boolean isTargetFragment;
	
	/**
	 * Null until set, as are all the string fields of this class.
	 */
	private String targetView;

	public String getSourceFeed() {
		return sourceFeed;
	}

	public void setSourceFeed(String sourceFeed) {
		this.sourceFeed = sourceFeed;
	}
	
	public int getSourceFeedIndex() {
		return sourceFeedIndex;
	}

	public void setSourceFeedIndex(int sourceFeedIndex) {
		this.sourceFeedIndex = sourceFeedIndex;
	}

	public String getTargetView() {
		return targetView;
	}

	public void setTargetView(String targetView) {
		this.targetView = targetView;
	}

	public int getItemViewType() {
		return itemViewType;
	}

	public void setItemViewType(int itemViewType) {
		this.itemViewType = itemViewType;
	}

	public String getHeaderText() {
		return headerText;
	}

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}

	public String getTimeText() {
		return timeText;
	}

	public void setTimeText(String timeText) {
		this.timeText = timeText;
	}

	public String getHeadlineText() {
		return headlineText;
	}

	public void setHeadlineText(String headlineText) {
		this.headlineText = headlineText;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
	
	public boolean getIsTargetFragment() {
		return isTargetFragment;
	}

	public void setIsTargetFragment(boolean isTargetFragment) {
		this.isTargetFragment = isTargetFragment;
	}
}
