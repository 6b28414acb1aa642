/*
 * A published-element subtype that holds no data: every getter returns null and every setter
 * ignores its argument. An instance therefore differs from the other element types only by its
 * class.
 */
package com.elnefen.android.alarm.bo;

import android.graphics.Bitmap;

import com.elnefen.android.alarm.core.HB_PublishedElement;

public class HB_ListHeader_Element extends HB_PublishedElement {

	@Override
	public String getText() {
		return null;
	}

	@Override
	public void setText(String text) {
		
	}

	@Override
	public String getFormattedDate() {
		return null;
	}

	@Override
	public void setFormattedDate(String formattedDate) {
		
	}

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


}
