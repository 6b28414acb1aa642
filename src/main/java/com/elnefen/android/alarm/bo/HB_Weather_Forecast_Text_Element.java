/*
 * Pairs a day label with a block of forecast text and presents them through the
 * HB_PublishedElement contract, where getFormattedDate returns the day and getText returns the
 * body.
 */
package com.elnefen.android.alarm.bo;

import android.graphics.Bitmap;

import com.elnefen.android.alarm.core.HB_PublishedElement;

public class HB_Weather_Forecast_Text_Element extends HB_PublishedElement {
	
	private String day;
	private String body;	
	
	public HB_Weather_Forecast_Text_Element (){
		
	}
	
	/**
	 * The first argument is stored as the day, so the title given here is later returned by getDay
	 * and getFormattedDate.
	 */
	public HB_Weather_Forecast_Text_Element (String title, String body){
		this.day = title;
		this.body = body;
	}
	
	public String getDay() {
		return day;
	}
	public void setDay(String title) {
		this.day = title;
	}
	
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * Reads the same field as getBody; setText and setBody overwrite each other.
	 */
	@Override
	public String getText() {
		return body;
	}
	@Override
	public void setText(String text) {
		this.body = text;
	}
	@Override
	public String getFormattedDate() {
		return day;
	}
	@Override
	public void setFormattedDate(String formattedDate) {
		this.day = formattedDate;
	}
	/**
	 * Image, image URL, class and index are not stored; their getters return null or 0 and their
	 * setters ignore the argument.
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
		return null;
	}
	@Override
	public void setAssociatedImageURL(String associatedImageUrl) {
	}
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
