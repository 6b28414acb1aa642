/*
 * Holds one news story and turns its release date text into a Date, display stamps and a short age
 * label. getDate, dateStampString and dateStampStringForAlarm each parse releaseDate with the same
 * pattern and the same fallback. whenPublished computes the age label once, through
 * calculateWhenPublished, and caches it in whenPublishedResult. The later calls return that cached
 * value even as the story gets older. The remaining accessors are plain field reads and writes,
 * and the associated-image methods share the image and imageURL fields.
 */
package com.elnefen.android.alarm.bo;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Log;

import com.elnefen.android.alarm.core.HB_PublishedElement;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class HB_News_Element extends HB_PublishedElement {

	/**
	 * Marker kept in whenPublishedResult for ages that must not be shown; whenPublished turns it
	 * into an empty string.
	 */
	private static final String OUT_OF_RANGE = "OUT_OF_RANGE";
	private String headline;
	private String body;
	private String releaseDate;
	private String dateline;
	private String copyright;
	private String title;
	private String subtitle; 
	private String byLine;
	private Date date;
	private boolean isBreakingNews;
	private String imageURL;
	private String webURLForElement;
	private Bitmap image;
	
	
	/**
	 * The empty string means the age has not been worked out yet. Once whenPublished stores a
	 * result here, that result is reused for the life of the object.
	 */
	private String whenPublishedResult = "";
	private String text;
	private String CoID;
	
	public HB_News_Element() {
		// Empty Constructor
	}
	
    /**
     * The title, subtitle, byLine and date fields are left null by this constructor.
     */
    public HB_News_Element(String headline_arg, String story_arg, String releasedDate_arg, String imageURL_arg, 
    		String copyright_arg, String dateline_arg, boolean isBreaking_arg, String webUrl_arg, String coid_arg) {
        headline = headline_arg;
        body = story_arg;
        releaseDate = releasedDate_arg;
        imageURL = imageURL_arg;
        image = null;
        isBreakingNews = isBreaking_arg;
        copyright = copyright_arg;
        dateline = dateline_arg;
        webURLForElement = webUrl_arg;
		setCoID(coid_arg);
    }
    
	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getByLine() {
		return byLine;
	}

	public void setByLine(String byLine) {
		this.byLine = byLine;
	}

	public Date getDate() {
		// The pattern expects an eight-digit date, a literal T, a six-digit time and a numeric
		// offset such as -0500. The offset in the text decides the instant that parse returns.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmssZZZ");
		
		Calendar localArticleTimeCalendar;
		
		try {
			// If releaseDate is null or empty, or if parsing throws, the result is the current
			// time minus four hours, so this method never returns null. calculateWhenPublished
			// then measures an age of about 14400 seconds. That is at least 10800, so it gets
			// OUT_OF_RANGE, and whenPublished shows no age for such a story.
			if (releaseDate != null && !releaseDate.equals(""))
			{
				// Pick the source time zone from the release date's UTC offset.
				
				String timezoneID;
				if(releaseDate.endsWith("-0500")) {
					timezoneID = "Etc/GMT-5";
				} else {
					timezoneID = "Etc/GMT-6";
				}
				
				Calendar centralArticleTimeCalendar = new GregorianCalendar(TimeZone.getTimeZone(timezoneID));
				centralArticleTimeCalendar.setTime(sdf.parse(releaseDate));
				localArticleTimeCalendar = new GregorianCalendar();
				localArticleTimeCalendar.setTimeInMillis(centralArticleTimeCalendar.getTimeInMillis());
			} else {
				localArticleTimeCalendar = Calendar.getInstance();
				localArticleTimeCalendar.add(Calendar.HOUR, -4);
			}
		} catch (Exception e) {
			Log.e("GetFullDate", "some error");
			e.printStackTrace();
			localArticleTimeCalendar = Calendar.getInstance();
			localArticleTimeCalendar.add(Calendar.HOUR, -4);
		} 
		
		return localArticleTimeCalendar.getTime();
	}
	
	public void setDate(Date date) {
		this.date = date;
	}

	public boolean getIsBreakingNews() {
		return isBreakingNews;
	}

	public void setIsBreakingNews(boolean isBreakingNews) {
		this.isBreakingNews = isBreakingNews;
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
	
	public String getWebURLForElement() {
		return webURLForElement;
	}

	public void setWebURLForElement(String webURLForElement) {
		this.webURLForElement = webURLForElement;
	}

	/**
	 * The first call computes the label and stores it. OUT_OF_RANGE becomes "", and any other
	 * label is returned as it was cached.
	 */
	public String whenPublished() {
		String age = "";
		
		if (getDate() == null) age = "";
		else {
			if (whenPublishedResult.equals(""))
			{
				whenPublishedResult = calculateWhenPublished();
			}
			
			// Don't display any date when published if it's out of range.
		    if (!whenPublishedResult.equals(OUT_OF_RANGE)) {
		    	age = whenPublishedResult;
			}
		}
		
		return age;
	}
	
	
	/**
	 * Parses and falls back exactly as getDate does, then formats with the device locale's medium
	 * date style and short time style.
	 */
	public String dateStampString(){
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmssZZZ");
		
		Calendar localArticleTimeCalendar;
		
		try {
			if (releaseDate != null && !releaseDate.equals(""))
			{
				// Pick the source time zone from the release date's UTC offset.
				
				String timezoneID;
				if(releaseDate.endsWith("-0500")) {
					timezoneID = "Etc/GMT-5";
				} else {
					timezoneID = "Etc/GMT-6";
				}
				
				Calendar centralArticleTimeCalendar = new GregorianCalendar(TimeZone.getTimeZone(timezoneID));
				centralArticleTimeCalendar.setTime(sdf.parse(releaseDate));
				localArticleTimeCalendar = new GregorianCalendar();
				localArticleTimeCalendar.setTimeInMillis(centralArticleTimeCalendar.getTimeInMillis());
			} else {
				localArticleTimeCalendar = Calendar.getInstance();
				localArticleTimeCalendar.add(Calendar.HOUR, -4);
			}
		} catch (Exception e) {
			Log.e("GetFullDate", "some error");
			e.printStackTrace();
			localArticleTimeCalendar = Calendar.getInstance();
			localArticleTimeCalendar.add(Calendar.HOUR, -4);
		} 
		
		Log.d("GetFullDate","article time = " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(localArticleTimeCalendar.getTime()));
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(localArticleTimeCalendar.getTime());
		
	}
	
	
	/**
	 * Same parse and fallback as getDate. The output puts the short time before the medium date,
	 * separated by one space.
	 */
	public String dateStampStringForAlarm()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmssZZZ");
		
		Calendar localArticleTimeCalendar;
		
		try {
				if (releaseDate != null && !releaseDate.equals(""))
				{
					// Pick the source time zone from the release date's UTC offset.
					String timezoneID;
					if(releaseDate.endsWith("-0500")) {
						timezoneID = "Etc/GMT-5";
					} else {
						timezoneID = "Etc/GMT-6";
					}
					
					Calendar centralArticleTimeCalendar = new GregorianCalendar(TimeZone.getTimeZone(timezoneID));
					centralArticleTimeCalendar.setTime(sdf.parse(releaseDate));
					localArticleTimeCalendar = new GregorianCalendar();
					localArticleTimeCalendar.setTimeInMillis(centralArticleTimeCalendar.getTimeInMillis());
				} else {
					localArticleTimeCalendar = Calendar.getInstance();
					localArticleTimeCalendar.add(Calendar.HOUR, -4);
				}
				
		} catch (Exception e)
		{
			Log.e("GetFullDate", "some error");
			e.printStackTrace();
			
			localArticleTimeCalendar = Calendar.getInstance();
			localArticleTimeCalendar.add(Calendar.HOUR, -4);
		} 
		
		Log.d("GetFullDate","article time = " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(localArticleTimeCalendar.getTime()));
		
		String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(localArticleTimeCalendar.getTime());
		String date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(localArticleTimeCalendar.getTime());
		
		return  time + " " + date;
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
		// Always null, and setFormattedDate stores nothing, so the formatted dates come only from
		// the dateStamp methods.
		return null;
	}

	@Override
	public void setFormattedDate(String formattedDate) {
		
	}

	@Override
	public Bitmap getAssociatedImage() {
		// Reads the same field as getImage, so setImage and setAssociatedImage replace each other.
		return image;
	}

	@Override
	public void setAssociatedImage(Bitmap associatedImage) {
		this.image = associatedImage;
		
	}

	/**
	 * Builds the age label from the whole seconds between now and getDate. A negative difference
	 * (a future date) or one of 10800 seconds (3 hours) or more gives OUT_OF_RANGE, and under 60
	 * seconds gives "1 min". In between, the loops split off minutes and hours: 5400 seconds gives
	 * 90 minutes, then 1 hour, so "1 hr", and 1500 seconds gives "25 min". Because of the 3-hour
	 * bound, an hour label can only be "1 hr" or "2 hr".
	 */
	private String calculateWhenPublished() {
		String age = "";
		
		Date currentDate = new Date();
		// Milliseconds are divided down to seconds before the int cast.
		int timeDiffSeconds = (int) ((currentDate.getTime() - this.getDate().getTime()) / 1000);
		
		int seconds = 0;
		int minutes = 0;
		int hours = 0;
		
		Log.d("GetTimeDifference","minutes Diff = " + timeDiffSeconds/60);
		
		if (timeDiffSeconds < 0)
		{
			age = OUT_OF_RANGE;
			
			// Out of Range, do not display.
			
		} else if(timeDiffSeconds >= 0 && timeDiffSeconds < 60)
		{
			// less than 1 minute
			
			age = "1 min";
			
		} else if (timeDiffSeconds >= 60 * 60 * 3)
		{
			age = OUT_OF_RANGE;
			
			// this item is 3 hours old or more, do not display it.
			// using total seconds as unit
		} else 
		{
			seconds = timeDiffSeconds;
			
			// 1 hour or more but less than 3, show time as hours
			// less than 60 minutes, show time as minutes.
			
			while(seconds >= 60)
			{
				seconds = seconds - 60;
				minutes++;
			}
			
			while(minutes >= 60)
			{
				minutes = minutes - 60;
				hours++;
			}
			
			if (hours > 0) age = hours + " hr";
			else age = minutes + " min";

		}
		
		
		return age;
	}

	@Override
	public String getAssociatedImageURL() {
		// Shares the imageURL field with getImageURL, so either setter replaces the value the
		// other getter returns.
		return imageURL;
	}

	@Override
	public void setAssociatedImageURL(String associatedImageUrl) {
		this.imageURL = associatedImageUrl;
		
	}

	public String getCoID() {
		return CoID;
	}

	public void setCoID(String cOID) {
		CoID = cOID;
	}
}
