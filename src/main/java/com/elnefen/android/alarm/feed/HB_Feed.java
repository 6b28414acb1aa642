/*
 * Keeps a process-wide static registry of feed descriptions keyed by name, plus a list of
 * persistent feed names, and drives loading of feed data. Descriptions are registered with
 * setFeedDescription. loadDataForFeed expands an aggregate into its sub-feeds. For each sub-feed
 * it reads the cache while the data is still fresh, or otherwise fetches from the feed's URL and
 * caches the bytes. It then parses them with the extractor class chosen by the schema and stores
 * the result on that feed's description, where arrayOfElementsForFeed reads it back.
 * purgeFeedItems and forceGlobalRefresh clear that state, and the registry must exist before
 * purging or extractor-name queries, which use it directly.
 */
package com.elnefen.android.alarm.feed;

import android.content.Context;
import android.util.Log;

import com.elnefen.android.alarm.global.Global_Static_Methods;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicInteger;

public class HB_Feed 
{
	/**
	 * Created on the first setFeedDescription call; holds the single shared registry that every
	 * method and subclass reads.
	 */
	protected static Map<String, HB_Feed_Description> feedProxies;
	/**
	 * Stays null until the first setPersistentFeedName call creates it.
	 */
	protected static List<String> persistentFeeds;

	/**
	 * Returns the shared list itself, or null if no persistent name was ever set, so changes a
	 * caller makes show up in the registry.
	 */
	public static List<String> getPersistentFeeds() 
	{
		return persistentFeeds;
	}

	// resets every feed's last load time so the next load goes to the web
	public static void forceGlobalRefresh()
	{
		// With no descriptions registered this does nothing; a zero load time makes the elapsed
		// time equal the current epoch time, which exceeds any normal refresh rate.
		if (feedProxies != null)
		{
			for (Entry<String, HB_Feed_Description> fd: feedProxies.entrySet()) 
			{
				fd.getValue().setLastLoadTimeInMilliseconds(0);
			}
		}
	}

	/**
	 * A feed is stale once the elapsed time reaches its refresh rate. With a rate of 300 s (300000
	 * ms) and a last load 120000 ms ago, 120000 < 300000 gives no refresh; at 300000 ms it
	 * refreshes. A rate of 0 refreshes on every call.
	 */
	public static boolean feedNeedsRefresh(HB_Feed_Description fd)
	{
		boolean doLoad = false;

		Long lastLoad 	= fd.getLastLoadTimeInMilliseconds();
		// The getter returns a long, so the seconds-to-milliseconds product is computed in long
		// arithmetic.
		long refreshRate = fd.getRefreshRateInSeconds() * 1000 ;

		if ( lastLoad != null  && (System.currentTimeMillis() - lastLoad ) <  refreshRate  ) 
		{
			Log.d("feedNeedsRefresh", "no refresh");
			doLoad = false;
		}
		else
		{
			Log.d("feedNeedsRefresh", "refresh");
			doLoad = true;
		}

		return doLoad;
	}

	// deletes all items for all feeds, except for persistent feeds and feeds requested
	public static void purgeFeedItems( ArrayList<String> exemptFeeds ) 
	{
		// exemptFeeds must be non-null. Duplicate names only add repeated entries, which do not
		// change the membership test below.
		ArrayList<String> doNotPurge = new ArrayList<String>();

		// iterate through new requested feeds, 
		for (String exemptFeedName: exemptFeeds) 
		{
			doNotPurge.add(exemptFeedName);
		}

		// aggregate feeds are replaced by their component sub-feeds; before any persistent name is
		// registered there are none to keep
		for (String persist: persistentFeeds == null ? new ArrayList<String>() : persistentFeeds) 
		{
			// Persistent names with no registered description are skipped. An aggregate keeps only
			// its sub-feeds unless its own name is exempt, and its sub-feed list must be non-null
			// here.
			HB_Feed_Description fd = feedDescriptionForName(persist);  
			if (fd != null) 
			{
				if (fd.getIsAggregate()) 
				{
					for (String subfeedname: fd.getSubfeedNames()) 
					{
						// replace persist with subfeedname
						if (!doNotPurge.contains(subfeedname)) 
						{
							doNotPurge.add(subfeedname);
						}
					}
				} 
				else 
				{
					// not aggregate
					if (!doNotPurge.contains(persist)) 
					{
						doNotPurge.add(persist);
					}
				}
			}
		}

		// Clearing sets the items to null rather than an empty list, so arrayOfElementsForFeed
		// returns null for purged feeds.
		for (Entry<String, HB_Feed_Description> feedEntry : feedProxies.entrySet()) 
		{
			if (!doNotPurge.contains(feedEntry.getKey())) 
			{
				feedEntry.getValue().setPublishedItems(null);
			}
		}
	}

	// lines are joined without their line breaks
	public static String readFileAsString(String filePath) throws java.io.IOException
	{
		// A missing file throws before the try block, so no reader is left open.
		BufferedReader reader = new BufferedReader(new FileReader(filePath));
		String results = "";
		String line;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				results = results + line;
			}
		}
		finally
		{
			// Closing in finally releases the file even when readLine throws.
			reader.close();
		}

		return results;
	}

	/**
	 * Duplicate names are ignored, so each name appears in the list once.
	 */
	@SuppressWarnings("null")
	public static void setPersistentFeedName(String name)
	{
		if (persistentFeeds == null)
			persistentFeeds = new ArrayList<String>();
		if (!persistentFeeds.contains(name) )
			persistentFeeds.add(name);
	}

	/**
	 * The null checks only log and do not stop the call. A description without a schema is stored
	 * but never matched by feedDescriptionNamesForExtractorName.
	 */
	@SuppressWarnings("null")
	public static void setFeedDescription(HB_Feed_Description feedProxy, String name)
	{
		if (feedProxies == null)
		{
			feedProxies = new HashMap<String, HB_Feed_Description>();
		}

		if (feedProxy == null) 
			Log.e("feed", "Error trying to add null FeedDescription");

		if (name == null) 
			Log.e("feed", "ERROR trying to add a FeedDescription with name null");

		if (feedProxy.getSchema() == null) 
			Log.w("feed", "ERROR trying to add a FeedDescription with no schema: " + name);

		// Registering under an existing name replaces the earlier description.
		feedProxies.put(name, feedProxy);
	}


	/**
	 * Returns null for a null name, an unregistered name, or any exception during lookup, such as
	 * the registry not having been created yet.
	 */
	public static HB_Feed_Description feedDescriptionForName(String name)
	{

		HB_Feed_Description feedDescriptionToReturn = null;
		Log.i("debug", "feed name to find" + name);
		if (name == null) 
		{
			Log.e("feed", "ERROR  HB_Feed::feedForName passed [nil] as a name");
			return null;
		}

		try {

			feedDescriptionToReturn = feedProxies.get(name );
			if (feedDescriptionToReturn == null) 
			{
				Log.e("feed", 	"ERROR HB_Feed::feedDescriptionForName " +
						" couldn't find feedDescription for name "
						+ name + " may not exist in the StationDescription file");

			} else
				Log.i("debug", "feed found" + feedDescriptionToReturn.getName());
		} catch (Exception e) {
			feedDescriptionToReturn = null;
		}

		return feedDescriptionToReturn;
	}

	/**
	 * Returns each description's own getName() value for schemas exactly equal to the argument.
	 * The result is null for a null argument and empty when nothing matches, and its order follows
	 * HashMap iteration, so it is unspecified.
	 */
	public static ArrayList<String> feedDescriptionNamesForExtractorName(
			String extractorname) 
	{
		ArrayList<String> permittedFeeds = null;

		if (extractorname == null) return null;
		Log.d("feedDescriptionNamesForExtractorName", "looking for " + extractorname);
		permittedFeeds = new ArrayList<String>();
		
		for (Entry<String, HB_Feed_Description> feedEntry : feedProxies.entrySet()) 
		{
			HB_Feed_Description feedDescription = feedEntry.getValue();
			if ( feedDescription.getSchema() != null )
			{
				if ( feedDescription.getSchema().equals(extractorname)) 
				{
					permittedFeeds.add(feedDescription.getName());
				}
			}

		}
		
		return permittedFeeds;
	}

	// -----------------------------------------------------------------------
	//           DO THE LOAD
	// -----------------------------------------------------------------------

	public static void loadDataForFeed(String feedName, Context context)
	{
		ArrayList<String> feedNames = new ArrayList<String>();

		if (feedName == null) 
		{
			Log.e("loadDataForFeed", "error: feedname is null");
			return;
		}
		
		HB_Feed_Description feedDescription = feedDescriptionForName(feedName);

		// A name with no description has nothing to load.
		if (feedDescription == null) 
		{
			Log.e("loadDataForFeed", "error: no feed description for " + feedName);
			return;
		}

		// An aggregate whose sub-feed list is null expands to nothing, so the loop below loads no
		// data.
		if (feedDescription.getIsAggregate()) 
		{
			if (feedDescription.getSubfeedNames() != null) 
			{
				for (String subfeedname : feedDescription.getSubfeedNames()) 
				{
					feedNames.add(subfeedname);
				}
			}
		} else
			feedNames.add(feedName);

		for (String dataFeedName : feedNames) 
		{
			// Each sub-feed name must itself be registered, because its description is
			// dereferenced immediately.
			HB_Feed_Description dataFeedDescription = feedDescriptionForName(dataFeedName);

			byte[] data = null ;

			//    if cache exists and 
				   //          (last load was within fetch frequency window)
			// then use cache
			if (Global_Static_Methods.isInCache(null, dataFeedDescription.getName(), context) && !feedNeedsRefresh(dataFeedDescription) ) 
			{
				// Both conditions must hold: a cached copy must exist and the refresh window must
				// not have passed.
				Log.d("loadDataForFeed", "from cache for " + dataFeedDescription.getName());
				data = Global_Static_Methods.loadFromCache(null, dataFeedDescription.getName(), context);
			}
			else  
			{
				// otherwise we go to the web
				Log.d("loadDataForFeed", "from web for " + dataFeedDescription.getName());
				// The URL comes from the description's template with the zipcode filled in.
				data = Global_Static_Methods.getBytesFromUrl(dataFeedDescription.getDataService_URLString(dataFeedDescription.getName()));
				// A failed fetch leaves the cache and the load time as they were, so the next call
				// tries the web again.
				if (data != null)
				{
					Log.d("loadDataForFeed", "data is not null for " + dataFeedDescription.getName());
					try {

						Global_Static_Methods.saveToCache(data, null, dataFeedDescription.getName(), context);

						// The load time advances only after the cache save succeeds; if saving
						// throws, the feed counts as stale on the next call.
						dataFeedDescription.setLastLoadTimeInMilliseconds(System.currentTimeMillis());
						Log.d("loadDataForFeed", "bytes save to cache for " + dataFeedDescription.getSchema());
					} 
					catch (Exception e) 
					{
						Log.e("loadDataForFeed", "error saving to cache for " + dataFeedDescription.getSchema() + ". error is " + e.getMessage());
					}
				}
			}

			// The class may be null when the schema names no class. Calling newInstance on it then
			// throws into the catch below, as does a class that does not implement
			// HB_ElementExtractor or cannot be instantiated.
			@SuppressWarnings("rawtypes")
			Class extractorClass = dataFeedDescription.getExtractorClass();

			HB_ElementExtractor extractor = null;
			try 
			{
				// A failure here skips only this feed; the remaining sub-feeds of an aggregate
				// still load.
				extractor = (HB_ElementExtractor) extractorClass.newInstance();
			} 
			catch (Exception e) 
			{
				Log.e("dataForFeed", "Could not instantiate extractor: "+ dataFeedDescription.getSchema());
				continue;
			}

			List<Object> arrayOfBusinessObjects;

			if (data != null) 
			{
				AtomicInteger status = new AtomicInteger();
				arrayOfBusinessObjects = extractor.newArrayOfElementsFromRawData(data, status);

				if (arrayOfBusinessObjects == null) 
				{
					Log.w("loadDataForFeed", "unable to extract objects from " + dataFeedDescription.getName());
				} 
				else 
				{
					Log.d("loadDataForFeed", "extracted " + arrayOfBusinessObjects.size() + " objects from " + dataFeedDescription.getName() );
				}

				// The stored list is replaced even when extraction returns null, so that feed's
				// earlier items are lost.
				dataFeedDescription.setPublishedItems(arrayOfBusinessObjects);
			} 
			else 
			{
				// With no data, the feed's previously published items stay as they were.
				Log.w("loadDataForFeed", "extractor data is null for "+ dataFeedDescription.getName());
			}

		}
	}
	
	/**
	 * Returns the description's live list, or null when the name is unknown, the feed was purged,
	 * or extraction failed. loadDataForFeed stores items on sub-feeds, so an aggregate's name
	 * yields only what its own description holds.
	 */
	public static List<Object> arrayOfElementsForFeed(String feedName) 
	{
		List<Object> elements = null;
		HB_Feed_Description dataFeedDescription = feedDescriptionForName(feedName);

		if (dataFeedDescription != null) 
		{
			elements = feedDescriptionForName(feedName).getPublishedItems();
		}
		
		return elements;
	}
}
