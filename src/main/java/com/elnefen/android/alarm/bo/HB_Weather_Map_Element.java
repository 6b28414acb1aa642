/*
 * Describes one weather map by name and URL and can also hold its decoded Bitmap, exposing them
 * through the HB_PublishedElement contract. getText aliases the name and getAssociatedImageURL
 * aliases the URL, so either setter of a pair changes both getters. Two flags mark the map as a
 * radar thumbnail or a map thumbnail; they start false and are set independently, so both may be
 * true at once.
 */
package com.elnefen.android.alarm.bo;

import android.graphics.Bitmap;

import com.elnefen.android.alarm.core.HB_PublishedElement;

public class HB_Weather_Map_Element extends HB_PublishedElement {
	
	private String name;
	private String URL;
	private Bitmap mapImage;
	private String purpose;
	private boolean isradarthumbnail;
	private boolean ismapthumbnail;
	
	public HB_Weather_Map_Element (){
		
	}
	
	public HB_Weather_Map_Element (String name, String URL){
		this.name = name;
		this.URL = URL;		
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}

	@Override
	public String getAssociatedImageURL() {
		return URL;
	}

	@Override
	public void setAssociatedImageURL(String associatedImageUrl) {
		this.URL = associatedImageUrl;
	}
	
	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public boolean getIsRadarThumbnail() {
		return isradarthumbnail;
	}

	/**
	 * The parameter is a boxed Boolean unboxed on assignment, so passing null throws
	 * NullPointerException.
	 */
	public void setIsRadarThumbnail(Boolean isradarThumb){
		isradarthumbnail = isradarThumb;
	}
	
	public boolean getIsMapThumbnail() {
		return ismapthumbnail;
	}

	/**
	 * Same unboxing as the radar flag: a null argument throws NullPointerException.
	 */
	public void setIsMapThumbnail(Boolean isMapThumb){
		ismapthumbnail = isMapThumb;
	}
	
	@Override
	public String getText() {
		return name;
	}

	@Override
	public void setText(String text) {
		this.name = text;
	}

	/**
	 * A map carries no date: this returns null and the setter discards its argument.
	 */
	@Override
	public String getFormattedDate() {
		return null;
	}

	@Override
	public void setFormattedDate(String formattedDate) {
	}

	/**
	 * Returns the Bitmap last passed to setAssociatedImage, or null if none was set.
	 */
	@Override
	public Bitmap getAssociatedImage() {
		return mapImage;
	}

	@Override
	public void setAssociatedImage(Bitmap associatedImage) {
		this.mapImage = associatedImage;
	}
	
	/**
	 * Class name and index are not stored; the getters return null and 0 regardless of the
	 * setters.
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
