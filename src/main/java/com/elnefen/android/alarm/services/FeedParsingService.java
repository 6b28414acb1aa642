/*
 * Loads feed data in the background for an intent whose action is either the app's persistent-feed
 * action or a single feed name. The persistent action loads every persistent feed, expanding
 * aggregate feeds one level into their subfeeds, and then broadcasts that same action back. Any
 * other action is treated as a feed name: it is loaded and announced per feed, persistent feeds
 * that still have no published items are loaded again, and a "finished" broadcast follows. Feeds
 * whose schema is null or "html" are never loaded. When the app manager is not initialized, the
 * configuration is parsed first.
 */
package com.elnefen.android.alarm.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.feed.HB_Feed;
import com.elnefen.android.alarm.feed.HB_Feed_Description;
import com.elnefen.android.alarm.parsers.json.JsonConfigurationParser;

public class FeedParsingService extends IntentService {
	
	public FeedParsingService() {
		super("HB Android");
	}

	@Override
	protected void onHandleIntent(Intent intentOrig) {
		Intent intent;
		String action = intentOrig.getAction();
		Log.d("feed", "loading action: " + action);
		try {
			// A null action makes this comparison throw, and the outer catch turns that into a
			// "finished" broadcast.
			if(action.equals(AppMgr.instance().getAppDescription().getFeedParserGetPersistent())) {
				// Feed descriptions depend on the parsed config, so parsing must come before the
				// lookups below; it is skipped once the manager reports it is initialized.
				if(!AppMgr.instance().hasbeenInitialized()) {
					JsonConfigurationParser configparser = new JsonConfigurationParser();
					configparser.parse(R.raw.config);
				}
				
				for(String feedname : HB_Feed.getPersistentFeeds()) {
					HB_Feed_Description fd = HB_Feed.feedDescriptionForName(feedname);
					// A non-aggregate feed loads itself; an aggregate feed is expanded only into
					// its direct subfeeds.
					if(!fd.getIsAggregate()) {
						// The schema is trimmed and compared without regard to case, so " HTML "
						// is skipped just like "html".
						if(fd.getSchema()!=null && fd.getSchema().trim().equalsIgnoreCase("html")==false) {
							HB_Feed.loadDataForFeed(feedname,HTVApplication.appContext());
						}
						continue;
					}
					
					for(String feedNameToLoad : fd.getSubfeedNames())
					{
						if(HB_Feed.feedDescriptionForName(feedNameToLoad).getSchema()!=null && HB_Feed.feedDescriptionForName(feedNameToLoad).getSchema().trim().equalsIgnoreCase("html")==false) {
							HB_Feed.loadDataForFeed(feedNameToLoad,HTVApplication.appContext());
						}
					}
				}
				
				// Listeners registered for the persistent action learn that loading is done; this
				// path sends "finished" only when an exception occurs.
				intent = new Intent(action);
				sendBroadcast(intent);
			}
			else
			{
				Log.i("alarm", "action is " + action);
				// For example, an action naming a plain feed with schema "json" is loaded and then
				// broadcast under its own name, while schema "html" is broadcast without loading.
				HB_Feed_Description fd = HB_Feed.feedDescriptionForName(action);

				if(!fd.getIsAggregate()) {
					// A non-aggregate feed with a null schema gets no broadcast at all.
					if(fd.getSchema()!=null)
					{
						if(fd.getSchema().trim().equalsIgnoreCase("html")==false) {
							HB_Feed.loadDataForFeed(action,HTVApplication.appContext());
							intent = new Intent(action);
							sendBroadcast(intent);
						}
						else
						{
							intent = new Intent(action);
							sendBroadcast(intent);
						}
					}
				}
				else
				{
					for(String feedNameToLoad : fd.getSubfeedNames())
					{
						Log.i("alarm", "feedNameToLoad = " + feedNameToLoad);
						if(HB_Feed.feedDescriptionForName(feedNameToLoad).getSchema()!=null)
						{
							if(HB_Feed.feedDescriptionForName(feedNameToLoad).getSchema().trim().equalsIgnoreCase("html")==false) 
							{
								HB_Feed.loadDataForFeed(feedNameToLoad,HTVApplication.appContext());
								// Each subfeed is announced under its own name, not the
								// aggregate's.
								intent = new Intent(feedNameToLoad);
								sendBroadcast(intent);
							}
							else
							{
								intent = new Intent(feedNameToLoad);
								sendBroadcast(intent);
							}
						}
					}
				}
				//if feed fails again retry it in the background
				try
				{
					// The retry has its own try, so a failure here still reaches the "finished"
					// broadcast below.
					if(!AppMgr.instance().hasbeenInitialized()) 
					{
						JsonConfigurationParser configparser = new JsonConfigurationParser();
						configparser.parse(R.raw.config);
					}
					for(String feedname : HB_Feed.getPersistentFeeds()) 
					{
						HB_Feed_Description persistentFd = HB_Feed.feedDescriptionForName(feedname);
						if(!persistentFd.getIsAggregate()) 
						{
							if(persistentFd.getSchema()!=null && persistentFd.getSchema().trim().equalsIgnoreCase("html")==false) 
							{
								// Only persistent feeds that have no published items are reloaded.
								if((persistentFd.getPublishedItems() == null) || persistentFd.getPublishedItems().size() == 0)
								{
									Log.i("RetryPersistent", "feed: " + feedname);
									HB_Feed.loadDataForFeed(feedname,HTVApplication.appContext());
								}
							}
							continue;
						}
						
						for(String feedNameToLoad : persistentFd.getSubfeedNames()) 
						{
							if(HB_Feed.feedDescriptionForName(feedNameToLoad).getSchema()!=null && HB_Feed.feedDescriptionForName(feedNameToLoad).getSchema().trim().equalsIgnoreCase("html")==false) 
							{
								if((persistentFd.getPublishedItems() == null) || persistentFd.getPublishedItems().size() == 0)
								{
									Log.i("RetryPersistent", "feed: " + feedNameToLoad);
									HB_Feed.loadDataForFeed(feedNameToLoad,HTVApplication.appContext());
								}
							}
						}
					}
				}
				catch(Exception e)
				{
					Log.e("RetryPersistent", "error: " + e.getMessage()); 	
					e.printStackTrace();
				}
				// Sent after every single-feed request, including when the retry fails.
				intent = new Intent("finished");
				sendBroadcast(intent);
			}
		}
		catch(Exception e)
		{
			// Errors on either path still send "finished", so listeners waiting for it are
			// released; on the persistent path the action's own broadcast is then not sent.
			intent = new Intent("finished");
			sendBroadcast(intent);
			Log.e("FeedParsingService", "error: " + e.getMessage()); 
			e.printStackTrace();
		}
	}
}
