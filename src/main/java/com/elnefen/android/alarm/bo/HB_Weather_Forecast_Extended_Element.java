/*
 * Holds one day of an extended weather forecast: weekday, condition text, date, icon name, chance
 * of precipitation, high and low temperature, and average and maximum wind speed and direction,
 * all as unparsed strings. The published-element overrides map onto these fields: text is the
 * forecast string, and the formatted date is the current-date string. The image, image URL,
 * element class and element index overrides return null or 0 and ignore their input, so an
 * instance reports the same values for these whatever is set.
 */
package com.elnefen.android.alarm.bo;

import android.graphics.Bitmap;

import com.elnefen.android.alarm.core.HB_PublishedElement;

public class HB_Weather_Forecast_Extended_Element extends HB_PublishedElement {
	
	private String dayOfWeek;
	private String forecastAsString;
	private String currentDateAsString;
	private String iconName;
	private String chanceOfPrecipitationAsString;
	private String highTempAsString;
	private String lowTemperatureAsString;
	private String averageWindSpeedAsString;
	private String averageWindDirectionAsString;
	private String maxWindSpeedAsString;
	private String maxWindDirectionAsString;

	
	public HB_Weather_Forecast_Extended_Element() {
		
	}
	
    /**
     * The condition image URL is stored in iconName, so it is reachable only through getIconName.
     * The date, precipitation and wind fields stay null.
     */
    public HB_Weather_Forecast_Extended_Element(String weekday, String condition, String highTemp, String lowTemp, 
			String conditionImageUrl) {
		dayOfWeek = weekday;
		forecastAsString = condition;
		highTempAsString = highTemp;
		lowTemperatureAsString = lowTemp;
		iconName = conditionImageUrl;
	}
	
	public String getDayOfWeek() {
		return dayOfWeek;
	}
	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}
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
	public String getChanceOfPrecipitationAsString() {
		return chanceOfPrecipitationAsString;
	}
	public void setChanceOfPrecipitationAsString(
			String chanceOfPrecipitationAsString) {
		this.chanceOfPrecipitationAsString = chanceOfPrecipitationAsString;
	}
	public String getForecastAsString() {
		return forecastAsString;
	}
	public void setForecastAsString(String forecastAsString) {
		this.forecastAsString = forecastAsString;
	}
	public String getHighTempAsString() {
		return highTempAsString;
	}
	public void setHighTempAsString(String highTempAsString) {
		this.highTempAsString = highTempAsString;
	}
	public String getLowTemperatureAsString() {
		return lowTemperatureAsString;
	}
	public void setLowTemperatureAsString(String lowTemperatureAsString) {
		this.lowTemperatureAsString = lowTemperatureAsString;
	}
	public String getAverageWindSpeedAsString() {
		return averageWindSpeedAsString;
	}
	public void setAverageWindSpeedAsString(String averageWindSpeedAsString) {
		this.averageWindSpeedAsString = averageWindSpeedAsString;
	}
	public String getAverageWindDirectionAsString() {
		return averageWindDirectionAsString;
	}
	public void setAverageWindDirectionAsString(String averageWindDirectionAsString) {
		this.averageWindDirectionAsString = averageWindDirectionAsString;
	}
	public String getMaxWindSpeedAsString() {
		return maxWindSpeedAsString;
	}
	public void setMaxWindSpeedAsString(String maxWindSpeedAsString) {
		this.maxWindSpeedAsString = maxWindSpeedAsString;
	}
	public String getMaxWindDirectionAsString() {
		return maxWindDirectionAsString;
	}
	public void setMaxWindDirectionAsString(String maxWindDirectionAsString) {
		this.maxWindDirectionAsString = maxWindDirectionAsString;
	}

	/**
	 * Same field as getForecastAsString, so setText and setForecastAsString overwrite each other.
	 */
	@Override
	public String getText() {
		return forecastAsString;
	}

	@Override
	public void setText(String text) {
		this.forecastAsString = text;
	}
	
	/**
	 * Same field as getCurrentDateAsString, so the two setters overwrite each other.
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
	 * Always null, because this class keeps no bitmap.
	 */
	@Override
	public Bitmap getAssociatedImage() {
		return null;
	}

	@Override
	public void setAssociatedImage(Bitmap associatedImage) {
		
	}

	/**
	 * Always null, and the setter drops its argument, even though the constructor received an
	 * image URL and stored it in iconName.
	 */
	@Override
	public String getAssociatedImageURL() {
		return null;
	}

	@Override
	public void setAssociatedImageURL(String associatedImageUrl) {
		
	}

	/**
	 * Always null, whatever setPublishedElementClass was given.
	 */
	@Override
	public String getPublishedElementClass() {
		return null;
	}

	@Override
	public void setPublishedElementClass(String publishedElementClass) {
		
	}

	/**
	 * Always 0, because setPublishedElementIndex stores nothing.
	 */
	@Override
	public int getPublishedElementIndex() {
		return 0;
	}

	@Override
	public void setPublishedElementIndex(int publishedElementIndex) {
		
	}
}
