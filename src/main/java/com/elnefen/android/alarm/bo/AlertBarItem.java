package com.elnefen.android.alarm.bo;

/**
 * One entry the alert bar cycles through: the text it shows, the alert's name and the URL a tap
 * opens.
 */
public class AlertBarItem {
	
	/**
	 * A plain holder; each field stays null until its setter is called.
	 */
	private String text;
	private String name;
	private String url;
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
