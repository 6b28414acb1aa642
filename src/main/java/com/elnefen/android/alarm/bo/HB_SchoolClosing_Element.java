package com.elnefen.android.alarm.bo;

/**
 * One school of the school closings feed: its name, its status, where it is and when the report
 * was made.
 */
public class HB_SchoolClosing_Element {
	
	/**
	 * Every value, the update time included, is kept as the feed's text and is never parsed into a
	 * date.
	 */
	private String name;
	private String status;
	private String county;
	private String city;
	private String state;
	private String updated;
	
	public void setName(String name) {
		this.name = name;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}
}
