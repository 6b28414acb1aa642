/*
 * Mutable record of one feed's configuration and runtime state: its URL template, credentials,
 * refresh rate, schema, aggregate and persistent flags, sub-feed names, published items and last
 * load time. HB_Feed reads and updates these fields while loading and purging. The schema selects
 * an extractor class by reflection, and the URL getter substitutes a zipcode taken from the app
 * description.
 */
package com.elnefen.android.alarm.feed;

import android.util.Log;

import com.elnefen.android.alarm.core.AppMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HB_Feed_Description 
{
	private String name;
	private String dataService_URLString;
	/**
	 * The template containing the $zipcode$ placeholder that getDataService_URLString fills in.
	 */
	private String dataService_URLString_original;

	private String authenticationName;
	private String authenticationPassword;
	private long refreshRateInSeconds;
	private boolean shouldLoadOnStartup;
	private String schema;
	private String zipCode;

	/**
	 * Starts as an empty list; HB_Feed may later set it to null on purge or failed extraction.
	 */
	private List<Object> publishedItems = new ArrayList<Object>();

	/**
	 * Stays 0 until a web load is cached successfully, and HB_Feed treats 0 as stale.
	 */
	private long lastLoadTimeInMilliseconds;

	private boolean isPersistent;
	private boolean isAggregate;
	/**
	 * May be null; loadDataForFeed then loads nothing for the aggregate.
	 */
	private List<String> subfeedNames;

	public boolean getIsPersistent() 
	{
		return isPersistent;
	}

	public void setIsPersistent(boolean isPersistent) 
	{
		this.isPersistent = isPersistent;
	}

	public boolean getIsAggregate() 
	{
		return isAggregate;
	}

	public void setIsAggregate(boolean isAggregate) 
	{
		this.isAggregate = isAggregate;
	}

	public long getLastLoadTimeInMilliseconds() 
	{
		return lastLoadTimeInMilliseconds;
	}

	public void setLastLoadTimeInMilliseconds(long lastLoadTimeInMilliseconds) 
	{
		this.lastLoadTimeInMilliseconds = lastLoadTimeInMilliseconds;
	}

	public String getDataService_URLString_original() 
	{
		return dataService_URLString_original;
	}

	public void setDataService_URLString_original(
			String dataService_URLString_original) 
	{
		this.dataService_URLString_original = dataService_URLString_original;
	}

	// fills the $zipcode$ placeholder with the station or the user zipcode
	public String getDataService_URLString(String feedName) 
	{
		// The argument, not this.name, chooses the zipcode, matched case-insensitively:
		// "Weather_StationZipCode" uses the station zipcode. The template and the chosen zipcode
		// must both be non-null, or replace throws.
		if ( feedName.toLowerCase(Locale.US).contains("stationzipcode") )
		{
			return dataService_URLString_original.replace("$zipcode$", AppMgr.instance().getAppDescription().getStationZipcode());

		}
		return dataService_URLString_original.replace("$zipcode$", AppMgr.instance().getAppDescription().getZipcode());
	}

	public String getAuthenticationName() {
		return authenticationName;
	}

	public void setAuthenticationName(String authenticationName) 
	{
		this.authenticationName = authenticationName;
	}

	public String getAuthenticationPassword() 
	{
		return authenticationPassword;
	}

	public void setAuthenticationPassword(String authenticationPassword) 
	{
		this.authenticationPassword = authenticationPassword;
	}

	public long getRefreshRateInSeconds() 
	{
		return refreshRateInSeconds;
	}

	public void setRefreshRateInSeconds(long refreshRateInSeconds) 
	{
		this.refreshRateInSeconds = refreshRateInSeconds;
	}

	public boolean isShouldLoadOnStartup() 
	{
		return shouldLoadOnStartup;
	}

	public void setShouldLoadOnStartup(boolean shouldLoadOnStartup) 
	{
		this.shouldLoadOnStartup = shouldLoadOnStartup;
	}

	public String getName() 
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public List<String> getSubfeedNames() {
		return subfeedNames;
	}

	public void setSubfeedNames(List<String> subfeedNames) {
		this.subfeedNames = subfeedNames;
	}

	public String getSchema() 
	{
		return schema;
	}

	public void setSchema(String schema) 
	{
		this.schema = schema;
	}

	public String getZipCode() 
	{
		return zipCode;
	}

	public void setZipCode(String zipCode) 
	{
		this.zipCode = zipCode;
	}

	public List<Object> getPublishedItems() 
	{
		return publishedItems;
	}

	public void setPublishedItems(List<Object> publishedItems) 
	{
		this.publishedItems = publishedItems;
	}

	public void setDataService_URLString(String dataService_URLString) 
	{
		this.dataService_URLString = dataService_URLString;
	}

	@SuppressWarnings({ "rawtypes", "unused" })
	public Class getExtractorClass() 
	{
		// the schema names an extractor class in the xml package
		String packagePrefix = "com.elnefen.android.alarm.xml.";


		Class extractorClass;
		try {
			// The schema must equal the simple class name, e.g. schema "X" loads
			// com.elnefen.android.alarm.xml.X.
			extractorClass = Class.forName(packagePrefix + this.getSchema());
		}
		catch (ClassNotFoundException e) 
		{
			// A null schema is looked up as the class name "...xml.null" and ends here, returning
			// null.
			Log.e("feed", "ERROR can't find class named [" + this.getSchema() +"]" );
			return null;
		}
		return extractorClass;
	}
}
