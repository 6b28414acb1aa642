/*
 * Abstract base for published feed elements. Subclasses supply the text, the associated image URL
 * and bitmap, and the formatted date. The base stores the element's index number and class name,
 * which callers set and read directly. Every element reports version 3 unless a subclass changes
 * the protected field.
 */
package com.elnefen.android.alarm.core;

import android.graphics.Bitmap;

public abstract class HB_PublishedElement {

    protected int version = 3;
    
    static final long serialVersionUID = 1L;
    
    /**
     * Returns the int version widened to long.
     */
    public long getVersion() {
		return version;
	}
	
	private int publishedElementIndex; // the index number of a published element
	private String publishedElementClass; // the class name of the published element
	
	public abstract void setText(String text);
	
	public abstract String getText();
	
	public abstract String getAssociatedImageURL();
	
	public abstract void setAssociatedImageURL(String url);
	
	public abstract Bitmap getAssociatedImage();
	
	public abstract void setAssociatedImage(Bitmap image);
	
	public abstract String getFormattedDate();
	
	public abstract void setFormattedDate(String text);
	
	
	public String getPublishedElementClass() {
		return publishedElementClass;
	}

	public void setPublishedElementClass(String publishedElementClass) {
		this.publishedElementClass = publishedElementClass;
	}
	public int getPublishedElementIndex() {
		return publishedElementIndex;
	}
	public void setPublishedElementIndex(int publishedElementIndex) {
		this.publishedElementIndex = publishedElementIndex;
	}
	


}
