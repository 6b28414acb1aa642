package com.elnefen.android.alarm.bo;

/**
 * One item of the live bar feed: a headline shown on the clock screen and the link a tap opens.
 */
public class HB_Livebar_Element {
	
	/**
	 * Values are kept as the feed's text, including the date; nothing is parsed or checked here.
	 */
	private String title;
	private String link;
	private String description;
	private String pubDate;
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
}
