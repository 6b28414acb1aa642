/*
 * Process-wide singleton that holds shared UI and session state for the app, together with the
 * XStream instance used to convert feed elements to and from XML. The single instance is built
 * when the class loads, and the constructor configures XStream once. Callers read and write the
 * flags and values through plain getters and setters, so any value set in one place is seen
 * everywhere. XStream is set up in a fixed order: element aliases first, then the default security
 * setup, then a wildcard that allows the app's own types. The analytics and station-preferences
 * accessors return null.
 */
package com.elnefen.android.alarm.core;

import android.util.Log;
import android.view.ViewGroup;

import com.elnefen.android.alarm.bo.HB_News_Element;
import com.elnefen.android.alarm.bo.HB_SchoolClosing_Element;
import com.elnefen.android.alarm.bo.HB_Slideshow_Element;
import com.elnefen.android.alarm.bo.HB_Videos_Element;
import com.elnefen.android.alarm.bo.HB_Weather_Alert_Element;
import com.elnefen.android.alarm.bo.HB_Weather_Forecast_Extended_Element;
import com.elnefen.android.alarm.bo.HB_Weather_Forecast_Hourly_Element;
import com.elnefen.android.alarm.bo.HB_Weather_Forecast_Text_Element;
import com.elnefen.android.alarm.bo.HB_Weather_Map_Element;
import com.elnefen.android.alarm.bo.HB_Weather_Overview_Element;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import java.util.HashMap;
import java.util.Map;

public class AppMgr {
	
	private long gotLocationTime = 0;
	private boolean gotMapImages = false;
	private boolean isBusyGettingLocation;
	/**
	 * Created eagerly when the class loads, so the private constructor runs exactly once and
	 * instance() always returns this same object.
	 */
	private static AppMgr instance = new AppMgr();
	private String activeTabName;
	/**
	 * Filled by addNameToShow. A repeated key replaces the earlier display name, and getNameToShow
	 * returns null for a key that was never added.
	 */
	private Map <String, String> nameToShowMap = new HashMap<String, String>();
	private HB_StationApp_Description appDescription = new HB_StationApp_Description(); 
	private ViewGroup weatherContentPlaceholder;
	/**
	 * Stays null if constructing XStream throws, because initXStream only prints the exception.
	 * Callers of getXstream should expect null in that case.
	 */
	private XStream xstream;
	private boolean isWeatherTabClick;
	private boolean shouldOverrideAdViewLoad;
	private boolean hasbeenInitialized;
	
	private boolean shouldGoDark;

	private long lastActionforDarkMode;
	private String lastForecastType;
	
	public boolean isWeatherTabClick() {
		
		return isWeatherTabClick;
	}

	public boolean getShouldOverrideAdViewLoad() {
		return shouldOverrideAdViewLoad;
	}

	
	public void setShouldOverrideAdViewLoad(boolean shouldOverrideAdViewLoad) {
		this.shouldOverrideAdViewLoad = shouldOverrideAdViewLoad;
	}

	public void setIsWeatherTabClick(boolean isFromTab) {
		
		this.isWeatherTabClick = isFromTab;
	}

	public boolean hasbeenInitialized(){
		return hasbeenInitialized;
	}

	public void setHasbeenInitialized(boolean hasbeenInitialized) {
		this.hasbeenInitialized	 = hasbeenInitialized;
	}
	
	/**
	 * initXStream failures are logged rather than thrown, so loading the class and creating the
	 * singleton still succeed.
	 */
	private AppMgr() {
		try{
			initXStream();
		}
		catch (Exception ex){
			Log.e("initXStream", "error: "	+ ex.getMessage());
		}
	}
	
	private void initXStream(){
		
		try {
			// skip members declared on Object when serializing
			xstream = new XStream() {

				@Override
		       protected MapperWrapper wrapMapper(
		           MapperWrapper next) {
		         return new MapperWrapper(next) {
		          @Override
		          public boolean shouldSerializeMember(
		              @SuppressWarnings("rawtypes") Class definedIn, String fieldName) {
		            return definedIn == Object.class
		                ? false
		                : super.shouldSerializeMember(definedIn, fieldName);
		          }
		         };
		       }
		     };
		     
			// Each alias makes that XML element name map to its class when reading and writing,
			// for example a news-element tag produces an HB_News_Element.
			xstream.alias("news-element", HB_News_Element.class);
			xstream.alias("slideshow-element", HB_Slideshow_Element.class);
			xstream.alias("video-element", HB_Videos_Element.class);
			xstream.alias("school-closing-element", HB_SchoolClosing_Element.class);

			xstream.alias("weather-alert-element", HB_Weather_Alert_Element.class);
			xstream.alias("weather-forecast-extended-element", HB_Weather_Forecast_Extended_Element.class);
			xstream.alias("weather-forecast-hourly-element", HB_Weather_Forecast_Hourly_Element.class);
			xstream.alias("weather-forecast-text-element", HB_Weather_Forecast_Text_Element.class);
			xstream.alias("weather-map-element", HB_Weather_Map_Element.class);
			xstream.alias("weather-overview-element", HB_Weather_Overview_Element.class);

			// The default security setup resets the permission list, so it must come before the
			// wildcard. Called afterwards, it would discard the allowance. The "**" pattern admits
			// com.elnefen.android.alarm and every package below it.
			XStream.setupDefaultSecurity(xstream);
			xstream.allowTypesByWildcard(new String[] { "com.elnefen.android.alarm.**" });
		} catch (Exception ex) {
			// If an exception occurs after construction, xstream is kept but may be missing later
			// aliases or permissions.
			ex.printStackTrace();
		}

		
	}
	
	public XStream getXstream() {
		return xstream;
	}

	/**
	 * Replaces the shared instance that every caller of getXstream receives from then on.
	 */
	public void setXstream(XStream xstream) {
		this.xstream = xstream;
	}

	/**
	 * The body is empty, so calling this has no effect.
	 */
	public void initializeAnalytics()
	{
		
	}
	
	/**
	 * Always returns null, so callers must check for null before writing page views.
	 */
	public AnalyticsFacade getAnalyticsMgr()
	{
		return null;
	}
	
    public static AppMgr instance()
    {
          return instance;
    }

	public void setBusyGettingLocation(boolean isBusyGettingLocation) {
		this.isBusyGettingLocation = isBusyGettingLocation;
	}

	public boolean isBusyGettingLocation() {
		return isBusyGettingLocation;
	}
	
	public String getActiveTabName() {
		return activeTabName;
	}

	public void setActiveTabName(String activeTabName) {
		this.activeTabName = activeTabName;
	}
	
	/**
	 * Always returns null.
	 */
	public HB_StationApp_Preferences getStationPreferences()
	{
		return null;
	}
	/**
	 * Returns the same description object each time; it is created with the singleton.
	 */
	public HB_StationApp_Description getAppDescription(){
		return this.appDescription;
	}
    public void addNameToShow(String key, String nametoshow){
    	nameToShowMap.put(key, nametoshow);
    }
    public String getNameToShow(String key){
    	return nameToShowMap.get(key);
    }
	public ViewGroup getWeatherContentPlaceholder() {
		return weatherContentPlaceholder;
	}

	public void setWeatherContentPlaceholder(ViewGroup weatherContentPlaceholder) {
		this.weatherContentPlaceholder = weatherContentPlaceholder;
	}
	
	public void setGotMapImages(boolean didget){
		this.gotMapImages = didget; 
	}
	
	public boolean getGotMapImages(){
		return this.gotMapImages;
	}
	/**
	 * Starts at 0 until a caller stores a time.
	 */
	public void setGotLocationTime(long gotlocationtime){
		this.gotLocationTime = gotlocationtime;
	}
	
	public long getGotLocationTime(){
		return this.gotLocationTime;
	}

	public boolean shouldGoDark() {
		return shouldGoDark;
	}

	public void setShouldGoDark(boolean shouldGoDark) {
		this.shouldGoDark = shouldGoDark;
	}

	public long getLastActionforDarkMode() {
		return lastActionforDarkMode;
	}

	public void setLastActionforDarkMode(long lastActionforDarkMode) {
		this.lastActionforDarkMode = lastActionforDarkMode;
	}

	public String getLastForecastType() {
		return lastForecastType;
	}

	public void setLastForecastType(String lastForecastType) {
		this.lastForecastType = lastForecastType;
	}

}
