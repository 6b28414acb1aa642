/*
 * Plain holder for an alert's text, name and breakout URL, plus where the alert came from. It
 * records the source feed, the index of the element within that feed and the name of the property
 * inside that element. A flag records whether the breakout URL was taken from the source feed.
 * There is no logic beyond getters and setters, and each field keeps its default until it is set.
 */
package com.elnefen.android.alarm.core;

public class HB_Alert {
	
	private String text;
	private String name;
	private String breakoutURL;
	private boolean breakoutURLfromSourceFeed;
	
	/**
	 * Defaults to 0 when the index is not set.
	 */
	private int indexOfElementWithinFeed;
	private String propertyNameWithinElement;
	
	private String sourceFeed;
	
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getName() {
		return name;
	}
	/**
	 * The value passed as label is stored in name and returned by getName.
	 */
	public void setName(String label) {
		this.name = label;
	}
	public String getBreakoutURL() {
		return breakoutURL;
	}
	public void setBreakoutURL(String breakoutURL) {
		this.breakoutURL = breakoutURL;
	}
	public boolean isBreakoutURLfromSourceFeed() {
		return breakoutURLfromSourceFeed;
	}
	public void setBreakoutURLfromSourceFeed(boolean breakoutURLfromSourceFeed) {
		this.breakoutURLfromSourceFeed = breakoutURLfromSourceFeed;
	}
	public int getIndexOfElementWithinFeed() {
		return indexOfElementWithinFeed;
	}
	public void setIndexOfElementWithinFeed(int indexOfElementWithinFeed) {
		this.indexOfElementWithinFeed = indexOfElementWithinFeed;
	}
	public String getPropertyNameWithinElement() {
		return propertyNameWithinElement;
	}
	public void setPropertyNameWithinElement(String propertyNameWithinElement) {
		this.propertyNameWithinElement = propertyNameWithinElement;
	}
	public String getSourceFeed() {
		return sourceFeed;
	}
	public void setSourceFeed(String sourceFeed) {
		this.sourceFeed = sourceFeed;
	}
	

}
