/*
 * Holds a current-conditions snapshot, every measurement kept as a display string. Sunrise and
 * sunset are each split into separate hour and minute strings, and nothing here joins or validates
 * them. Through the HB_PublishedElement contract, getText returns the current condition and
 * getFormattedDate returns the current date string, sharing those fields with their named
 * accessors. Unlike the hourly element, the icon name and the associated image URL are separate
 * fields here, so setting one leaves the other unchanged. The bitmap, class and index parts of the
 * contract are not stored.
 */
package com.elnefen.android.alarm.bo;

import android.graphics.Bitmap;

import com.elnefen.android.alarm.core.HB_PublishedElement;

public class HB_Weather_Overview_Element extends HB_PublishedElement {
	
	private String currentDateAsString;
	/**
	 * Independent of associatedImageURL: setIconName does not change what getAssociatedImageURL
	 * returns.
	 */
	private String iconName;
	private String currentTemperatureAsString;
	/**
	 * Low and high are stored as given; nothing compares them, so a low above the high is kept as
	 * is.
	 */
	private String lowTemperatureAsString;
	private String highTemperatureAsString;
	private String currentConditionAsString;
	/**
	 * Hour and minute strings are set one at a time, so a pair can be half filled, with the hour
	 * set and the minute still null.
	 */
	private String sunriseHourAsString;
	private String sunriseMinuteAsString;
	private String sunsetHourAsString;
	private String sunsetMinuteAsString;
	private String humidityAsString;
	private String visibilityAsString;
	private String windSpeedAsString;
	private String windDirectionAsString;
	private String pressureAsString;
	private String dewPointAsString;
	/**
	 * Reached only through the overridden image-URL accessors of the base contract.
	 */
	private String associatedImageURL;

	public String getCurrentDateAsString() {
		return currentDateAsString;
	}

	public void setCurrentDateAsString(String currentDateAsString) {
		this.currentDateAsString = currentDateAsString;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public String getDewPointAsString() {
		return dewPointAsString;
	}

	public void setDewPointAsString(String dewPointAsString) {
		this.dewPointAsString = dewPointAsString;
	}

	public String getHumidityAsString() {
		return humidityAsString;
	}

	public void setHumidityAsString(String humidityAsString) {
		this.humidityAsString = humidityAsString;
	}

	public String getVisibilityAsString() {
		return visibilityAsString;
	}

	public void setVisibilityAsString(String visibilityAsString) {
		this.visibilityAsString = visibilityAsString;
	}

	public String getCurrentTemperatureAsString() {
		return currentTemperatureAsString;
	}

	public void setCurrentTemperatureAsString(String currentTemperatureAsString) {
		this.currentTemperatureAsString = currentTemperatureAsString;
	}

	public String getLowTemperatureAsString() {
		return lowTemperatureAsString;
	}

	public void setLowTemperatureAsString(String lowTemperatureAsString) {
		this.lowTemperatureAsString = lowTemperatureAsString;
	}

	public String getHighTemperatureAsString() {
		return highTemperatureAsString;
	}

	public void setHighTemperatureAsString(String highTemperatureAsString) {
		this.highTemperatureAsString = highTemperatureAsString;
	}

	public String getCurrentConditionAsString() {
		return currentConditionAsString;
	}

	public void setCurrentConditionAsString(String currentConditionAsString) {
		this.currentConditionAsString = currentConditionAsString;
	}

	public String getPressureAsString() {
		return pressureAsString;
	}

	public void setPressureAsString(String pressureAsString) {
		this.pressureAsString = pressureAsString;
	}

	public String getWindSpeedAsString() {
		return windSpeedAsString;
	}

	public void setWindSpeedAsString(String windSpeedAsString) {
		this.windSpeedAsString = windSpeedAsString;
	}

	public String getWindDirectionAsString() {
		return windDirectionAsString;
	}

	public void setWindDirectionAsString(String windDirectionAsString) {
		this.windDirectionAsString = windDirectionAsString;
	}

	public String getSunriseHourAsString() {
		return sunriseHourAsString;
	}

	public void setSunriseHourAsString(String sunriseHourAsString) {
		this.sunriseHourAsString = sunriseHourAsString;
	}

	public String getSunriseMinuteAsString() {
		return sunriseMinuteAsString;
	}

	public void setSunriseMinuteAsString(String sunriseMinuteAsString) {
		this.sunriseMinuteAsString = sunriseMinuteAsString;
	}

	public String getSunsetHourAsString() {
		return sunsetHourAsString;
	}

	public void setSunsetHourAsString(String sunsetHourAsString) {
		this.sunsetHourAsString = sunsetHourAsString;
	}

	public String getSunsetMinuteAsString() {
		return sunsetMinuteAsString;
	}

	public void setSunsetMinuteAsString(String sunsetMinuteAsString) {
		this.sunsetMinuteAsString = sunsetMinuteAsString;
	}

	@Override
	public String getAssociatedImageURL() {
		return associatedImageURL;
	}

	@Override
	public void setAssociatedImageURL(String associatedImageUrl) {
		this.associatedImageURL = associatedImageUrl;
	}

	/**
	 * Shares currentConditionAsString with its named accessors; setText and
	 * setCurrentConditionAsString overwrite each other.
	 */
	@Override
	public String getText() {
		return currentConditionAsString;
	}

	@Override
	public void setText(String text) {
		this.currentConditionAsString = text;
	}

	/**
	 * Shares currentDateAsString with getCurrentDateAsString and setCurrentDateAsString.
	 */
	@Override
	public String getFormattedDate() {
		return currentDateAsString;
	}

	@Override
	public void setFormattedDate(String formattedDate) {
		this.currentDateAsString = formattedDate;
	}

	/**
	 * No bitmap is kept; this always returns null and the setter below ignores its argument.
	 */
	@Override
	public Bitmap getAssociatedImage() {
		return null;
	}

	@Override
	public void setAssociatedImage(Bitmap associatedImage) {
	}

	/**
	 * Class name and index are not stored: the getters return null and 0 whatever the setters
	 * received.
	 */
	@Override
	public String getPublishedElementClass() {
		return null;
	}

	@Override
	public void setPublishedElementClass(String publishedElementClass) {
	}

	@Override
	public int getPublishedElementIndex() {
		return 0;
	}

	@Override
	public void setPublishedElementIndex(int publishedElementIndex) {
	}
}
