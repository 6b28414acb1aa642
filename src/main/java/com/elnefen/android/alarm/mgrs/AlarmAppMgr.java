/*
 * Holds app-wide state behind one eagerly built instance reached through instance(): the default
 * alarm sound, the station tab color, a config-read flag, the location and ad managers, and lookup
 * tables for weather artwork and wording. Weather display works as a chain. Icon codes registered
 * through putConditionIconToImageName map to image names, and getResourceIDforImageName turns
 * those names into drawable IDs, with "na.jpg" and na_background as the fallback at each step. The
 * image-to-drawable table is filled in the constructor, while the icon and abbreviation tables
 * start empty and give only fallbacks until callers fill them. It also formats an hour and minute
 * as a padded 12-hour string.
 */
package com.elnefen.android.alarm.mgrs;

import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.analytics.AlarmGoogleAnalyticsManager;
import com.elnefen.android.alarm.core.AnalyticsFacade;

import java.util.HashMap;

public class AlarmAppMgr 
{
    /**
     * Built when the class is first loaded, so the constructor and its table setup have run before
     * any caller gets the instance.
     */
    private static AlarmAppMgr 	instance = new AlarmAppMgr();  

    private String stationTabButtonColor = "";	
    private HTV_LocationManager locationManager = new HTV_LocationManager();
    private AlarmAdManager adManager = new AlarmAdManager();
        
    private boolean readConfigSuccess;
    private static final String defaultSoundName 		= "Morning Drive";
    private static final String defaultSoundFileName 	= "morning_drive.mp3";

	/**
	 * Private so that instance() is the only way to reach the object; it fills the
	 * image-to-drawable table up front.
	 */
	private AlarmAppMgr() 
	{
    	initializeWeatherImages();
	}	

    /**** ANALYTICS  *****/
	public AnalyticsFacade getAnalyticsMgr() 
	{
		// Builds the Google Analytics manager only on the first call; later calls get the same
		// object.
		if (analyticsMgr == null) 
		{
			analyticsMgr = new AlarmGoogleAnalyticsManager();
		}
		return analyticsMgr;
	}

    /**
     * Package-private and null until getAnalyticsMgr first runs.
     */
    AnalyticsFacade 	analyticsMgr;

    
    public String getDefaultSoundName() 
    { 
    	return defaultSoundName; 
    }
    
    public String getDefaultSoundFileName() 
    { 
    	return defaultSoundFileName; 
    }

    public static AlarmAppMgr instance()
    {
        return instance;
    } 
    
    public HTV_LocationManager getLocationManager()
    {
    	if (locationManager == null)
    	{
    		locationManager = new HTV_LocationManager();
    	}
    	return locationManager;
    }

    
    /*** WEATHER IMAGES ***/
    
    HashMap<String, String>	dictWeatherAbbreviations = new HashMap<String, String>(); 
    /**
     * Filled only through putConditionIconToImageName, so it is empty until callers register
     * icons.
     */
    HashMap<String,String>	dictConditionIconToImageName = new HashMap<String, String>();
    /**
     * Keys are image file names such as "sunny.jpg"; values are the drawable resource IDs set in
     * initializeWeatherImages.
     */
    HashMap<String,Integer>	dictImageNameToBackgroundResourceID = new HashMap<String, Integer>();
    
    /**
     * Runs once from the constructor; "na.jpg" is the entry that the icon fallback in
     * getImageNameforIcon leads to.
     */
    private void initializeWeatherImages()
    {
        dictImageNameToBackgroundResourceID.put("sunny.jpg",        		R.drawable.sunny_background);
        dictImageNameToBackgroundResourceID.put("snow.jpg",     			R.drawable.snow_background);
        dictImageNameToBackgroundResourceID.put("rain.jpg",        			R.drawable.rain_background);
        dictImageNameToBackgroundResourceID.put("mixed.jpg",      			R.drawable.mixed_background);
        dictImageNameToBackgroundResourceID.put("tstorms.jpg",    			R.drawable.tstorms_background);
        dictImageNameToBackgroundResourceID.put("cloudy.jpg",    			R.drawable.cloudy_background);
        dictImageNameToBackgroundResourceID.put("partlycloudy.jpg",    		R.drawable.partlycloudy_background);
        dictImageNameToBackgroundResourceID.put("fog.jpg",      			R.drawable.fog_background);        
        dictImageNameToBackgroundResourceID.put("hazy.jpg",      			R.drawable.hazy_background);        
        dictImageNameToBackgroundResourceID.put("na.jpg",     				R.drawable.na_background);        
    }
    
   
    public int getResourceIDforImageName(String imageName)
    {
	    // Starts at the fallback so an unknown name still yields a drawable: "sunny.jpg" gives
	    // sunny_background, but "rain.png" gives na_background.
	    int resourceID = R.drawable.na_background;
    	if (dictImageNameToBackgroundResourceID.get(imageName) != null)
    	{
    		resourceID = dictImageNameToBackgroundResourceID.get(imageName);    
    	}
    	return resourceID;
    }
    
    public void putConditionIconToImageName (String icon, String imageName)
    {
    	// A later call with the same icon replaces the earlier image name.
    	dictConditionIconToImageName.put(icon, imageName);  
    }
    
    public String getImageNameforIcon (String icon)
    {
    	// Unregistered icons fall back to "na.jpg", which getResourceIDforImageName then maps to
    	// na_background.
    	String imageName = "na.jpg"; 
    	if (dictConditionIconToImageName.get(icon) != null)
    	{
    		imageName = dictConditionIconToImageName.get(icon);
    	}
    	return imageName;
    }

    /***** WEATHER ABBREVIATIONS ******/
   
    public void putWeatherAbbreviation (String orig, String abbr)
    {
    	// Replaces any earlier abbreviation stored for the same text.
    	dictWeatherAbbreviations.put(orig, abbr);  
    }
    
    public String getWeatherAbbreviation (String orig)
    {
    	// Starts as the input, so text with no registered abbreviation comes back unchanged.
    	String result = orig;
    	if (dictWeatherAbbreviations.get(orig) != null)
    	{
    		result = dictWeatherAbbreviations.get(orig);
    	}
    	
    	return result;
    }   

    
    /***** STATION COLOR *****/
    public String getStationTabButtonColor() 
    {
    	
    	// If a color is configured, it is returned with a leading #; otherwise we default
    	// to the color from strings.xml.
    	if (stationTabButtonColor != null && !stationTabButtonColor.equals("")) 
    	{
        	// A stored "FF6600" is returned as "#FF6600", while "#FF6600" is returned as is.
        	if (stationTabButtonColor.startsWith("#")){
        		return stationTabButtonColor;
        	}
        	
        	return "#" + stationTabButtonColor;
        } else 
        {
            // Both null and empty stored values take this branch.
            return HTVApplication.appContext().getString(R.string.defaultStationHexColor);
        }
    }

    public void setStationTabButtonColor(String stationTabButtonColor) 
    {
        // Stored as given; the leading # is added on read, not here.
        this.stationTabButtonColor = stationTabButtonColor;
    }  
    
    public boolean isReadConfigSuccess() {
        return readConfigSuccess;
    }

    public void setReadConfigSuccess(boolean readConfigSuccess) {
        this.readConfigSuccess = readConfigSuccess;
    }
    
    /**
     * Unlike DateTimeManager.getTwelveHourTime, this pads the hour to two digits: (13,30) gives
     * "01:30 PM", (0,5) gives "12:05 AM" and (12,0) gives "12:00 PM".
     */
    public String makeTimeString(int hour, int minute) {

        String timeSet = "";
        // Maps 24-hour input to the range 1–12: hours 13–23 drop by 12 and become PM, 0 becomes 12
        // AM, 12 stays PM, and 1–11 stay AM.
        if (hour > 12) {
            hour -= 12;
            timeSet = "PM";
        } else if (hour == 0) {
            hour += 12;
            timeSet = "AM";
        } else if (hour == 12)
            timeSet = "PM";
        else
            timeSet = "AM";


        String hour_str="";
        if(hour < 10)
            if(hour==0) {
                hour_str = "12";
            }
            else {
                hour_str = "0" + String.valueOf(hour);
            }
        else
            hour_str = String.valueOf(hour);


        String minute_str="";
        // Pads single-digit minutes, so 7 becomes "07".
        if(minute < 10)
            minute_str = "0" + String.valueOf(minute);
        else
            minute_str = String.valueOf(minute);



        return hour_str + ":" + minute_str + " " + timeSet;
    }

    public AlarmAdManager getAdManager()
    {
        return adManager;
    }
}
