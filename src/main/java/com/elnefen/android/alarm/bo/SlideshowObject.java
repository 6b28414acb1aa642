package com.elnefen.android.alarm.bo;

/**
 * One slide of a slideshow: its image URL and its caption.
 */
public class SlideshowObject {
	
	/**
	 * Both values are plain strings; the URL is neither checked nor loaded here.
	 */
	private String imageURL;
	private String caption;

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}
}
