/*
 * Holds one hourly forecast entry as plain strings and exposes it through the HB_PublishedElement
 * contract. Several fields answer to two names: getForecastAsString and getText share the
 * condition text, getCurrentDateAsString and getFormattedDate share the date string, and
 * getIconName and getAssociatedImageURL share the icon string. A write through either name of a
 * pair changes what the other returns. No value is parsed or checked, so each getter returns
 * exactly the string last stored, or null before any set.
 */
package com.elnefen.android.alarm.bo;

import android.graphics.Bitmap;

import com.elnefen.android.alarm.core.HB_PublishedElement;

public class HB_Weather_Forecast_Hourly_Element extends HB_PublishedElement {
	
	private String time;
	private String weekday;
	/**
	 * Backs both the icon-name and the associated-image-URL accessors, so setIconName("x") makes
	 * getAssociatedImageURL() return "x" as well.
	 */
	private String conditionUrl;
	/**
	 * Shared by the current-date accessors and the formatted-date accessors of the base contract.
	 */
	private String currentDateAsString;
	/**
	 * Backs getForecastAsString, getText and their setters; whichever setter runs last wins.
	 */
	private String condition;
	private String temperature;
	private String humidityAsString;
	private String feelsLike;
	private String precipPercent;
	private String day;
	private String monthName;
	private String AmPm;

	public String getTimeOfDayAsString() {
		return time;
	}

	public void setTimeOfDayAsString(String timeOfDayAsString) {
		this.time = timeOfDayAsString;
	}

	public String getDayOfWeek() {
		return weekday;
	}

	public void setDayOfWeek(String dayOfWeek) {
		this.weekday = dayOfWeek;
	}

	public String getIconName() {
		return conditionUrl;
	}

	public void setIconName(String iconName) {
		this.conditionUrl = iconName;
	}

	
	public String getCurrentDateAsString() {
		return currentDateAsString;
	}

	public void setCurrentDateAsString(String currentDateAsString) {
		this.currentDateAsString = currentDateAsString;
	}

	public String getForecastAsString() {
		return condition;
	}

	public void setForecastAsString(String forecastAsString) {
		this.condition = forecastAsString;
	}

	public String getCurrentTemperatureAsString() {
		return temperature;
	}

	public void setCurrentTemperatureAsString(String currentTemperatureAsString) {
		this.temperature = currentTemperatureAsString;
	}

	public String getHumidityAsString() {
		return humidityAsString;
	}

	public void setHumidityAsString(String humidityAsString) {
		this.humidityAsString = humidityAsString;
	}

	/**
	 * Returns the same field as getForecastAsString, so the published text of this element is its
	 * condition string.
	 */
	@Override
	public String getText() {
		return condition;
	}

	@Override
	public void setText(String text) {
		this.condition = text;
	}

	@Override
	public String getFormattedDate() {
		return currentDateAsString;
	}

	@Override
	public void setFormattedDate(String formattedDate) {
		this.currentDateAsString = formattedDate;
		
	}

	/**
	 * No bitmap is kept: this getter always returns null and the setter below discards its
	 * argument, so only the image URL string travels with the element.
	 */
	@Override
	public Bitmap getAssociatedImage() {
		return null;
	}

	@Override
	public void setAssociatedImage(Bitmap associatedImage) {
	}

	@Override
	public String getAssociatedImageURL() {
		return conditionUrl;
	}

	@Override
	public void setAssociatedImageURL(String associatedImageUrl) {
		this.conditionUrl = associatedImageUrl;
	}

	/**
	 * Class name and index are not stored: the getters return null and 0 whatever was passed to
	 * the setters, which ignore their argument.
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

	public String getFeelsLike() {
		return feelsLike;
	}

	public void setFeelsLike(String feelsLike) {
		this.feelsLike = feelsLike;
	}

	public String getPrecipPercent() {
		return precipPercent;
	}

	public void setPrecipPercent(String precipPercent) {
		this.precipPercent = precipPercent;
	}

	public String getMonthName() {
		return monthName;
	}

	public void setMonthName(String monthName) {
		this.monthName = monthName;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getAmPm() {
		return AmPm;
	}

	public void setAmPm(String amPm) {
		AmPm = amPm;
	}


	
}
