/*
 * Holds one slideshow: title, description, share link, a publish-date string, an image URL with an
 * optional bitmap, and a list of SlideshowObject entries. All of these are set and read directly,
 * with no parsing. Of the overridden element methods, only the text and associated-image-URL pairs
 * keep data. The formatted-date and associated-image pairs return null and ignore what they are
 * given, and whenPublished always returns an empty string.
 */
package com.elnefen.android.alarm.bo;

import android.graphics.Bitmap;

import com.elnefen.android.alarm.core.HB_PublishedElement;

import java.util.ArrayList;

public class HB_Slideshow_Element extends HB_PublishedElement {

	private String title;
	private String slideshowDescription;
	private String sharedLink;
	private String datePublished_String;
	private String imageURL;
	private Bitmap image;
	/**
	 * Package-private and null until setSlideshowObjects is called. The getter returns this very
	 * list reference, not a copy.
	 */
	ArrayList<SlideshowObject> slideshowObjects;
	private String text;
	
	public HB_Slideshow_Element() {
		
	}

    /**
     * The webUrl argument is stored as the shared link. The date string, text and slideshow list
     * stay null.
     */
    public HB_Slideshow_Element(String title_arg, String description_arg, String imageURL_arg, String webUrl_arg) {
        title = title_arg;
        slideshowDescription = description_arg;
        imageURL = imageURL_arg;
        image = null;
        sharedLink = webUrl_arg;
    }

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSlideshowDescription() {
		return slideshowDescription;
	}

	public void setSlideshowDescription(String slideshowDescription) {
		this.slideshowDescription = slideshowDescription;
	}

	public String getSharedLink() {
		return sharedLink;
	}

	public void setSharedLink(String sharedLink) {
		this.sharedLink = sharedLink;
	}

	public String getDatePublished_String() {
		return datePublished_String;
	}

	public void setDatePublished_String(String datePublished_String) {
		this.datePublished_String = datePublished_String;
	}
	
	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
	
	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
	
	public ArrayList<SlideshowObject> getSlideshowObjects() {
		return slideshowObjects;
	}

	public void setSlideshowObjects(ArrayList<SlideshowObject> slideshowObjects) {
		this.slideshowObjects = slideshowObjects;
	}
	
	/**
	 * Always empty, whatever is stored in datePublished_String.
	 */
	public String whenPublished()
	{
		return "";
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String getFormattedDate() {

		return null;
	}

	@Override
	public void setFormattedDate(String formattedDate) {
		
	}

	/**
	 * Returns null even after setImage, so the bitmap is available only through getImage.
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
		// Reads the imageURL field, the same one behind getImageURL and setImageURL.
		return imageURL;
	}

	@Override
	public void setAssociatedImageURL(String associatedImageUrl) {
		this.imageURL = associatedImageUrl;
		
	}
	
}
