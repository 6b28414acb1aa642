package com.elnefen.android.alarm.bo;

/**
 * An hourly row of the weather list: the temperature, time and condition text shown beside the
 * icon.
 */
public class HB_Weather_ListItem extends HB_ListItem {
	
	/**
	 * All three are display text, not numbers, so any unit or format arrives with the value.
	 */
	private String temperature;
	private String time;
	private String condition;

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}
}
