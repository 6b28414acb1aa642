/*
 * Holds one video: title, description, a duration kept as text, a playback URL, a publish-date
 * string, an image URL and an optional bitmap. The only derived value is the duration label built
 * in durationInMinutesAndSeconds. The text and associated-image-URL overrides keep data, but the
 * formatted-date and associated-image overrides return null and discard their input.
 */
package com.elnefen.android.alarm.bo;

import android.graphics.Bitmap;

import com.elnefen.android.alarm.core.HB_PublishedElement;

public class HB_Videos_Element extends HB_PublishedElement {
	
	private String title;
	private String videoDescription;
	/**
	 * Kept as text and parsed only when durationInMinutesAndSeconds is called, so a bad value
	 * shows up only there.
	 */
	private String durationInSeconds;
	private String video_URLString;
	private String datePublished_String;
	private String imageURL;
	private Bitmap image;
	private String text;
	
	public HB_Videos_Element() {
		
	}

    /**
     * The argument order differs from the field order: the fourth argument is the duration, and
     * the fifth becomes the video URL.
     */
    public HB_Videos_Element(String title_arg, String description_arg, String imageURL_arg, String duration_arg, String webUrl_arg) {
        title = title_arg;
        videoDescription = description_arg;
        durationInSeconds = duration_arg;
        imageURL = imageURL_arg;
        image = null;
        video_URLString = webUrl_arg;
    }
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVideoDescription() {
		return videoDescription;
	}

	public void setVideoDescription(String videoDescription) {
		this.videoDescription = videoDescription;
	}

	public String getDurationInSeconds() {
		return durationInSeconds;
	}

	public void setDurationInSeconds(String durationInSeconds) {
		this.durationInSeconds = durationInSeconds;
	}

	public String getVideo_URLString() {
		return video_URLString;
	}

	public void setVideo_URLString(String video_URLString) {
		this.video_URLString = video_URLString;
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

	/**
	 * Parses the seconds and counts off whole minutes, padding seconds below 10 with a zero. For
	 * example, 125 gives "2:05", and 600 gives "10:00". If durationInSeconds is null or not an
	 * integer, parseInt throws, and the default "0:45" is returned.
	 */
	public String durationInMinutesAndSeconds()
	{
		String duration = "0:45";
		
		try {			
			
			int totalSeconds = Integer.parseInt(durationInSeconds);
			int minutes = 0;
			int seconds = totalSeconds;

			while(seconds >= 60)
			{
				seconds = seconds - 60;
				minutes++;
			}
			
			// format as "m:ss", padding seconds below 10 with a leading zero
			
			if (seconds < 10) duration = String.valueOf(minutes) + ":0" + String.valueOf(seconds);

			else duration = String.valueOf(minutes) + ":" + String.valueOf(seconds);
  
		    
		} catch (Exception e)
		{
			// keep the default duration
		}
		return duration;
	}
	
	
	/**
	 * Always empty, whatever is stored in datePublished_String.
	 */
	public String dateStampString()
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
