/*
 * Loads a station configuration JSON document into the application's shared singletons: the app
 * description, the feed registry and the alarm managers. parse and parseForConfigService pick a
 * byte source in order (the URL from the string resource, then the cached copy, then a raw
 * resource), read it whole and hand it to doParse or doParseForConfigService. If parsing fails
 * they retry once from the next source. doParse copies top-level scalars first, then builds
 * discrete feeds, aggregate feeds, persistent feeds, sections, and finally the alarm alerts,
 * sounds and background images. parseForConfigService touches only the section header, the sound
 * download time and the downloadable sound list.
 */
package com.elnefen.android.alarm.parsers.json;

import android.util.Log;

import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.core.HB_Alert;
import com.elnefen.android.alarm.core.HB_Section_Description;
import com.elnefen.android.alarm.core.HB_Sound;
import com.elnefen.android.alarm.feed.HB_Feed;
import com.elnefen.android.alarm.feed.HB_Feed_Description;
import com.elnefen.android.alarm.global.Global_Static_Methods;
import com.elnefen.android.alarm.mgrs.AlarmAppMgr;
import com.elnefen.android.alarm.mgrs.HTV_AlarmManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.util.ByteArrayBuffer;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonConfigurationParser {

	/**
	 * Returns false on any exception and true otherwise; the callers use that result to decide
	 * whether to fall back. Setters that ran before the exception have already changed the
	 * singletons, and the fallback parse then overwrites those values.
	 */
	private boolean doParse(byte[] bytes) {
		
		String zipcode;
		String lat;
		String lon;
		String city;
		String emailTo;
		String emailCC;
		String googleAnalyticsNewId;
		String googleAnalyticsCorpID;
		String dfpAdUnitIdPrefix;
		String schemaVersion;	
		String name;
		String callLetters;
		String adSiteKey;
		String stationBarTitle;
		String dfpPreroll;
		String authenticationName;
		String authenticationPassword;
		String timeZone;
		String newsTipToAddress;
		
		try {
			ObjectMapper om = new ObjectMapper();
			// Jackson deserializes into plain maps, lists, strings and numbers, so every (String)
			// cast below requires that JSON value to be a string. A numeric latitude such as 40.7,
			// not "40.7", throws ClassCastException and fails the whole parse.
			Map<String, Object> map = (Map<String, Object>) om.readValue(bytes, Map.class); 
			
			zipcode = (String) map.get("zipcode");
			lat = (String) map.get("stationLatitude");
			lon = (String) map.get("stationLongitude");
			city = (String) map.get("cityname");
			emailTo = (String) map.get("uLocalToAddress");
			emailCC = (String) map.get("uLocalCCAddress");
			googleAnalyticsNewId = (String) map.get("googleAnalyticsNewAppID");
			googleAnalyticsCorpID = (String) map.get("googleAnalyticsCorpID");
			dfpAdUnitIdPrefix = (String) map.get("dfpAdUnitIdPrefix");
			
			// Forces a trailing slash, so "ads/site" becomes "ads/site/" while "ads/site/" stays
			// unchanged. A missing key makes the prefix null, and endsWith then throws, failing
			// the parse.
			if(!dfpAdUnitIdPrefix.endsWith("/")) {
				dfpAdUnitIdPrefix += "/";
			}
			dfpPreroll = (String) map.get("dfp_preroll");
			schemaVersion = (String) map.get("schemaVersion");
			name = (String)map.get("name");
			callLetters = (String)map.get("callLetters");
			adSiteKey = (String)map.get("adSiteKey");
			stationBarTitle = (String)map.get("stationBarTitle");
			authenticationName = (String)map.get("authenticationName");
			authenticationPassword = (String)map.get("authenticationPassword");
			timeZone = (String)map.get("timeZone");
			newsTipToAddress = (String)map.get("NewsTipToAddress");
			
			AppMgr.instance().getAppDescription().setZipcode(zipcode);
			// parseDouble turns "-74.0" into -74.0, but throws on null, "" or non-numeric text, so
			// both coordinates are effectively required.
			AppMgr.instance().getAppDescription().setLongitude(Double.parseDouble(lon));
			AppMgr.instance().getAppDescription().setLatitude(Double.parseDouble(lat));
			AppMgr.instance().getAppDescription().setCityname(city);
			
			AppMgr.instance().getAppDescription().setEmailTo(emailTo);
			AppMgr.instance().getAppDescription().setEmailCC(emailCC);
			AppMgr.instance().getAppDescription().setDfpAdUnitIdPrefix(dfpAdUnitIdPrefix);
			AppMgr.instance().getAppDescription().setDfpPrerollUrl(dfpPreroll);
			
			AppMgr.instance().getAppDescription().setGoogleAnalyticsNewAppID(googleAnalyticsNewId);
			AppMgr.instance().getAppDescription().setGoogleAnalyticsCorpID(googleAnalyticsCorpID);
			AppMgr.instance().getAppDescription().setSchemaVersion(schemaVersion);
			
			AppMgr.instance().getAppDescription().setAuthenticationName(authenticationName);
			AppMgr.instance().getAppDescription().setAuthenticationPassword(authenticationPassword);
			AppMgr.instance().getAppDescription().setCallLetters(callLetters);
			AppMgr.instance().getAppDescription().setName(name);
			AppMgr.instance().getAppDescription().setTimeZone(timeZone);
			AppMgr.instance().getAppDescription().setStationBarTitle(stationBarTitle);
			AppMgr.instance().getAppDescription().setAdvertisingSiteKey(adSiteKey);
			
			AppMgr.instance().getAppDescription().setNewsTipToAddress(newsTipToAddress);
			
			//build discreteFeeds
			Map<String, Object> feeds = (Map<String, Object>)map.get("discreteFeeds");
			
			// A missing "discreteFeeds" object passes null, and keySet inside buildFeeds then
			// throws, so this section is required. The same holds for aggregateFeeds,
			// feedsAttachedToRootVC and primarySections.
			buildFeeds(feeds);
			
			//build aggregateFeeds
			Map<String, Object> aggFeedMap = (Map<String, Object>)map.get("aggregateFeeds");
			
			buildAggregateFeeds(aggFeedMap);
			
			
			//build persistent feeds
			List<String> persistentFeedsList = (List<String>)map.get("feedsAttachedToRootVC");
			
			buildPersistentFeeds(persistentFeedsList);
			
			List<Map> mapPrimarySections = (List<Map>)map.get("primarySections");
			
			buildPrimarySections(mapPrimarySections);
			
			//build alarm specifics; namely alerts, sounds, and background images
			Map<String, Object> objSpecificsMap = (Map<String, Object>)map.get("Alarm_App_Specifics");
			// A missing "Alarm_App_Specifics" object makes objSpecificsMap null, and this lookup
			// throws.
			String sectionHeaderForWeatherVideocast = (String)objSpecificsMap.get("sectionHeaderForWeatherVideocast");
			AppMgr.instance().getAppDescription().setSectionHeaderForWeatherVideocast(sectionHeaderForWeatherVideocast);
			String stationHexColor = (String)objSpecificsMap.get("stationColorInHex");
			AlarmAppMgr.instance().setStationTabButtonColor(stationHexColor);
			String dailyTimeToDownloadSounds = (String)objSpecificsMap.get("dailyTimeToDownloadSounds");
			AppMgr.instance().getAppDescription().setDailyTimeToDownloadSounds(dailyTimeToDownloadSounds);

			//build alerts
			List<Map> mapAlerts = (List<Map>)objSpecificsMap.get("alerts");
			// Besides storing the alerts, this may register the "alert_data" aggregate feed, so it
			// runs after the discrete feeds it can reference have been registered.
			buildAlerts(mapAlerts);
			
			List<Map> mapBakedSounds = (List<Map>)objSpecificsMap.get("sounds_bundled");
			buildBakedSounds(mapBakedSounds);
			
			List<Map> mapDownloadedSounds = (List<Map>)objSpecificsMap.get("sounds_downloadable");
			buildDownloadedSounds(mapDownloadedSounds);
			
			List<Map> mapBackgroundImages = (List<Map>)objSpecificsMap.get("background_images");
			buildBackgroundImages(mapBackgroundImages);
			
			
		} catch (Exception e) {
			Log.e("doParse", "error parsing: " + e.getMessage());
			return false;
		}
		
		
		// The cache is written only when every build step above succeeded, so a copy that cannot
		// be parsed here is never stored. A failed write is ignored and the parse still reports
		// success.
		try {
			Global_Static_Methods.saveToCache(bytes, null, AppMgr.instance().getAppDescription().getJsonConfigurationFilename(), HTVApplication.appContext());
		} catch(Exception exc) {
			//do nothing
		}
		return true;
    }
	
	
	
	//baked sounds, which are an array of Map<String, Object>
	private void buildBakedSounds(List<Map> bakedSounds) throws Exception {
		String name;
		String filename;
		// A fresh list is filled and handed to the manager in one call at the end, so an exception
		// midway leaves the manager's earlier list as it was.
		ArrayList<HB_Sound> bakedSoundsList = new ArrayList<HB_Sound>();
		try {
			for(Map map : bakedSounds) {
				HB_Sound sound = new HB_Sound();
				name = (String)map.get("name");
				sound.setName(name);
				filename = (String)map.get("filename");
				sound.setFilename(filename);
				// Bundled sounds carry no change date in the JSON, so they get this fixed marker.
				sound.setDateLastChangedasString("N/A");
				bakedSoundsList.add(sound);
			}
			
			HTV_AlarmManager.instance().setBakedSoundList(bakedSoundsList);
		} catch (Exception e) {
			// Rethrowing lets doParse catch the exception and return false, which triggers the
			// fallback source.
			throw e;
		}
	}
	
	//background images; keyed to condition code and its associated image name
	private void buildBackgroundImages(List<Map> backgroundImages) throws Exception {
		String condition_icon;
		String file;
		try {
			for(Map map : backgroundImages) {
				condition_icon = (String)map.get("condition_icon");
				file = (String)map.get("file");
				// Unlike the sound builders, each pair is stored as soon as it is read, so a bad
				// entry midway leaves the earlier entries in place.
				AlarmAppMgr.instance().putConditionIconToImageName(condition_icon, file);
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	private void buildDownloadedSounds(List<Map> dlSounds) throws Exception {
		String name;
		String filename;
		String dateLastChanged;
		ArrayList<HB_Sound> downloadedSoundsList = new ArrayList<HB_Sound>();
		try {
			for(Map map : dlSounds) {
				HB_Sound sound = new HB_Sound();
				name = (String)map.get("name");
				sound.setName(name);
				// For downloadable sounds the "url" value is what is stored in the filename field.
				filename = (String)map.get("url");
				sound.setFilename(filename);
				dateLastChanged = (String)map.get("dateLastChanged");
				sound.setDateLastChangedasString(dateLastChanged);
				downloadedSoundsList.add(sound);
			}
			
			// As with bundled sounds, the list is handed over only after every entry parsed.
			HTV_AlarmManager.instance().setDownloadedSoundList(downloadedSoundsList);
		} catch (Exception e) {
			throw e;
		}
	}
	
	//build alerts
	private void buildAlerts(List<Map> mapAlerts) throws Exception {
		
		ArrayList<HB_Alert>alerts = new ArrayList<HB_Alert>();
		// Collects distinct, non-blank source feed names in first-seen order. For example, alerts
		// naming "a", "a", " " and "b" yield ["a", "b"], because " " trims to empty and the second
		// "a" is already present.
		ArrayList<String> feedList = new ArrayList<String>();
		/**
		 * Create the alert feed, which becomes the source feed for each alert.  The refresh rate is 1 minute.
		 */
		HB_Feed_Description hbfd = new HB_Feed_Description();
		hbfd.setName("alert_data");
		// The alert feed refreshes every 60 seconds and is an aggregate over the collected source
		// feeds.
		hbfd.setRefreshRateInSeconds(60L);
		hbfd.setIsAggregate(true);
		
		try {
			for(Map map : mapAlerts) {
				HB_Alert alert = new HB_Alert();
				alert.setText((String) map.get("text"));
				
				alert.setName((String) map.get("name"));
				Log.i("alarm", "alert name = " + alert.getName());
				
				// Errors in the feed or breakout data are logged, and the alert is still added
				// with whatever was set before the error. Errors in the text or name casts above
				// are outside this block and fail the whole parse.
				try {
					alert.setSourceFeed((String) map.get("feed"));
					if((alert.getSourceFeed() != null) && (!alert.getSourceFeed().trim().equals("")) &&
						     (!feedList.contains(alert.getSourceFeed()))) {
						feedList.add((String) map.get("feed"));						
					}	
					
					Object breakoutURL = map.get("breakoutURL");
					// breakoutURL may be a JSON object, meaning the URL is taken from an element
					// of the source feed, or a plain string URL used directly.
					if(breakoutURL instanceof Map) {
						Map mapBreakout = (Map)breakoutURL;
						alert.setBreakoutURLfromSourceFeed(true);
						// The JSON number becomes an Integer; a fractional index would throw
						// ClassCastException, which the inner catch logs.
						alert.setIndexOfElementWithinFeed((Integer)mapBreakout.get("indexOfElementWithinFeed"));
						alert.setPropertyNameWithinElement((String)map.get("propertyNameWithinElement"));
					} else {
						alert.setBreakoutURLfromSourceFeed(false);
						alert.setBreakoutURL((String)breakoutURL);
					}
					
				} catch(Exception exc) {
					Log.e("doParse", "error alerts = " + exc.getMessage());
				}
				
				alerts.add(alert);
		    }
			
			//store the alerts in the description
			AppMgr.instance().getAppDescription().setAlerts(alerts);
			// The alert feed is registered only when at least one alert names a source feed;
			// otherwise no "alert_data" description is set.
			if(feedList.size() > 0) {
				hbfd.setSubfeedNames(feedList);
				HB_Feed.setFeedDescription(hbfd, "alert_data");
			}
				
		} catch (Exception e) {
			throw e;
		}
	}
	
	/*
	 * parse() is resilient, but the config file needs to maintain the same structure/hierarchy of elements
	 * 1) check to see if a station_config_file_url is defined in strings
	 * 2) if so, try it first
	 * 3) if no internet connection .. or if it fails for any reason, check cache
	 * 4) if cache fails, load the file defined in the raw resource
	 */
	public void parse(int configResourceID) {
		// fromCache records whether the first attempt read the cache, so the fallback below does
		// not read that same cached copy again.
		byte[] config;
		InputStream is = null;
		BufferedInputStream bis = null;
		boolean fromCache = false;
		try {							
			is = Global_Static_Methods.getInputStream(HTVApplication.appResources().getString(R.string.station_config_file_url));	
			if(is == null) {
				//try cache
				if(Global_Static_Methods.isInCache(null,AppMgr.instance().getAppDescription().getJsonConfigurationFilename(), HTVApplication.appContext())) {
					config = Global_Static_Methods.loadFromCache(null, AppMgr.instance().getAppDescription().getJsonConfigurationFilename(), HTVApplication.appContext());
					is = new ByteArrayInputStream(config);
					fromCache = true;
				}	
				
				if(is == null) {
					is = HTVApplication.appResources().openRawResource(
					    		configResourceID);
				}
			}
			
			// Reads one byte at a time into a growable buffer with a starting capacity of 500; the
			// BufferedInputStream keeps those single-byte reads from going to the source each
			// time.
			bis = new BufferedInputStream(is);
			int current = 0;
			ByteArrayBuffer baf = new ByteArrayBuffer(500);
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			config = baf.toByteArray();
		
		    
			// A false result here means the first source failed to parse, so the fallback below
			// skips the network and reads the cache, unless the cache was that first source, then
			// the raw resource; doParse only saves to cache after a full successful parse, so a
			// bad download never overwrites a good cached copy.
			if(doParse(config)) {
			    // Initialization is flagged only here or in the retry, so other code can test the
			    // flag to know whether the singletons hold a complete configuration.
			    AppMgr.instance().setHasbeenInitialized(true);
			} else {
				//try another source
				bis.close();
				is = null;
				// A cached copy that was itself the first source and failed is not read again;
				// the raw resource is used instead.
				if(!fromCache && Global_Static_Methods.isInCache(null,AppMgr.instance().getAppDescription().getJsonConfigurationFilename(), HTVApplication.appContext())) {
					config = Global_Static_Methods.loadFromCache(null, AppMgr.instance().getAppDescription().getJsonConfigurationFilename(), HTVApplication.appContext());
					is = new ByteArrayInputStream(config);
				}	
				
				// The raw resource bundled with the app is the last source.
				if(is == null) {
					is = HTVApplication.appResources().openRawResource(
					    		configResourceID);
				}
				
				bis = new BufferedInputStream(is);
				current = 0;
				baf = new ByteArrayBuffer(500);
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				config = baf.toByteArray();
				
				if(doParse(config)) {
				    AppMgr.instance().setHasbeenInitialized(true);
				} else {
					// When both attempts fail, initialization is marked false, with no third
					// attempt.
					AppMgr.instance().setHasbeenInitialized(false);
				}
				
			}

		}
		catch (Exception e) {

			// Any exception, such as an I/O error or an invalid resource ID, lands here and leaves
			// initialization false.
			Log.e("ParseJsonSound", "error"+e.getMessage());
			AppMgr.instance().setHasbeenInitialized(false);
			
		} finally {
			// Only the last stream assigned to is and bis is closed here; the streams of the first
			// attempt are closed before the fallback attempt replaces them.
			if(is != null) {
				try {
				    is.close();
				} catch(IOException exc) {exc.printStackTrace();}
			}
			if(bis != null) {
				try {
					bis.close();
				} catch(Exception exc) {exc.printStackTrace();}
			}
		}
	}
	
	//persistent feeds is an array of strings
	private void buildPersistentFeeds(List<String>objPersistentFeeds) throws Exception {
		try {
			// Each name is registered in list order; a null list throws and fails the parse.
			for(String key : objPersistentFeeds) {
				HB_Feed.setPersistentFeedName(key);
			}
		} catch(Exception exc) {
			throw exc;
		}
	}
	
	//primary sections is an array of Map<String, Object>
	private void buildPrimarySections(List<Map> mapPrimarySections) throws Exception {
		try {
			// i is the zero-based position of each primary section in the JSON array.
			int i = 0;
			for(Map map : mapPrimarySections) {
				HB_Section_Description hbsd = new HB_Section_Description();
				hbsd.setUniquePersistentName((String)map.get("name"));
				Log.d("primary section", "added: " + hbsd.getUniquePersistentName());
				hbsd.setHumanFriendlyName((String)map.get("nameToShow"));
				hbsd.setViewName((String)map.get("view"));
				hbsd.setPrimary(true);
				hbsd.setIndex(i);

				List<Map> mapSecondaries = (List<Map>)map.get("secondaries");
				// The primary must be registered before its secondaries are built, because
				// buildSecondarySections looks up the parent by this same name.
				AppMgr.instance().getAppDescription().addSectionDescriptionByName((String)map.get("name"), hbsd);
				buildSecondarySections(mapSecondaries, (String)map.get("name"));
				i++;
			}
			
		} catch(Exception exc) {
			throw exc;
		}
	}
	
	//secondary sections is an array of Map<String, Object>
	private void buildSecondarySections(List<Map> mapSecondaries, String parentSection) throws Exception {
		// The secondary index restarts at 0 for each parent section.
		int i = 0;
		try {
			// Secondaries are optional: a primary without them is accepted, unlike the top-level
			// arrays, where null throws.
			if(mapSecondaries != null) {
				for(Map map : mapSecondaries) {
					HB_Section_Description hbsd = new HB_Section_Description();
					hbsd.setUniquePersistentName((String)map.get("name"));
					hbsd.setHumanFriendlyName((String)map.get("nameToShow"));
					hbsd.setFeedName((String)map.get("feed"));	
					hbsd.setPrimary(false);
					hbsd.setParentSectionId(parentSection);
					hbsd.setIndex(i);
					
					AppMgr.instance().getAppDescription().getSectionDescriptionByName(parentSection).addSubsection(hbsd);
					i++;
				}
			}
			
		} catch(Exception exc) {
			throw exc;
		}
	}
		
	
	//discreteFeeds is a key-value; key is name, value is map
	private void buildFeeds(Map<String, Object> feeds) throws Exception {
		try {
			
			//feeds is a key-value store: key is the name, value is the item
			Set<String> keys = feeds.keySet();
			// Entries whose value is not a JSON object are skipped without error.
			for(String key : keys) {
				Object val = feeds.get(key);
				if(val instanceof Map) {
					Map<String, Object> feed = (Map<String, Object>)feeds.get(key);
					HB_Feed_Description hbfd = new HB_Feed_Description();
					hbfd.setName(key);
					hbfd.setDataService_URLString_original((String)feed.get("url"));
					hbfd.setSchema((String)feed.get("objectExtractor"));
					// Every discrete feed gets a fixed 60-second refresh regardless of the JSON,
					// and the "url" value is kept as its original URL string.
					hbfd.setRefreshRateInSeconds(60L);
					hbfd.setIsAggregate(false);
					HB_Feed.setFeedDescription(hbfd, key);
				}
				
			}
		} catch(Exception exc) {
			throw exc;
		}
	}
	
	//aggregateFeeds is a key-value; key is name, value is map
	private void buildAggregateFeeds(Map<String, Object> aggFeedsMap) throws Exception {
		try {
			Set<String> keys = aggFeedsMap.keySet();
			for(String key : keys) {
				Object val = aggFeedsMap.get(key);
				if(val instanceof Map) {
					Map<String, Object> aggFeedMap = (Map<String, Object>)aggFeedsMap.get(key);

					HB_Feed_Description hbfd = new HB_Feed_Description();
					hbfd.setSchema((String)aggFeedMap.get("objectExtractor"));
					// The feedNames list is passed through as deserialized; a missing key leaves
					// the subfeed names null, and nothing here checks it.
					List<String> feedList = (List<String>)aggFeedMap.get("feedNames");
					hbfd.setRefreshRateInSeconds(60L);
					hbfd.setSubfeedNames(feedList);
					hbfd.setIsAggregate(true);
					hbfd.setName(key);
					HB_Feed.setFeedDescription(hbfd, key);
				}
				
			}
		} catch(Exception exc) {
			throw exc;
		}
	}
	
	
	//only the alarm specifics: section header, sound download time and sounds_downloadable
	public void parseForConfigService(int configResourceID) {
		// Uses the same source order and single retry as parse, but reports its outcome through
		// AlarmAppMgr's read-success flag instead of the initialization flag.
		byte[] config;
		InputStream is = null;
		BufferedInputStream bis = null;
		boolean fromCache = false;
		try {							
			is = Global_Static_Methods.getInputStream(HTVApplication.appResources().getString(R.string.station_config_file_url));	
		
			if(is == null) {
				//try cache
				if(Global_Static_Methods.isInCache(null,AppMgr.instance().getAppDescription().getJsonConfigurationFilename(), HTVApplication.appContext())) {
					config = Global_Static_Methods.loadFromCache(null, AppMgr.instance().getAppDescription().getJsonConfigurationFilename(), HTVApplication.appContext());
					is = new ByteArrayInputStream(config);
					fromCache = true;
				}	
				
				if(is == null) {
					is = HTVApplication.appResources().openRawResource(
					    		configResourceID);
				}
			}
			
			bis = new BufferedInputStream(is);
			int current = 0;
			ByteArrayBuffer baf = new ByteArrayBuffer(500);
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			config = baf.toByteArray();
		
		    
			if(doParseForConfigService(config)) {
			    AlarmAppMgr.instance().setReadConfigSuccess(true);
			} else {
				//try another source
				bis.close();
				is = null;
				// Mirrors parse: a cached copy that already failed as the first source is skipped,
				// and the raw resource is used instead.
				if(!fromCache && Global_Static_Methods.isInCache(null,AppMgr.instance().getAppDescription().getJsonConfigurationFilename(), HTVApplication.appContext())) {
					config = Global_Static_Methods.loadFromCache(null, AppMgr.instance().getAppDescription().getJsonConfigurationFilename(), HTVApplication.appContext());
					is = new ByteArrayInputStream(config);
				}	
				
				if(is == null) {
					is = HTVApplication.appResources().openRawResource(
					    		configResourceID);
				}
				
				bis = new BufferedInputStream(is);
				current = 0;
				baf = new ByteArrayBuffer(500);
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				config = baf.toByteArray();
				
				if(doParseForConfigService(config)) {
					AlarmAppMgr.instance().setReadConfigSuccess(true);
				} else {
					AlarmAppMgr.instance().setReadConfigSuccess(false);
				}
				
			}

		}
		catch (Exception e) {

			// Any exception leaves the read-success flag false.
			Log.e("ParseJsonSound", "error"+e.getMessage());
			AlarmAppMgr.instance().setReadConfigSuccess(false);
			
		} finally {
			if(is != null) {
				try {
				    is.close();
				} catch(IOException exc) {exc.printStackTrace();}
			}
			if(bis != null) {
				try {
					bis.close();
				} catch(Exception exc) {exc.printStackTrace();}
			}
		}
	}
	
/**
 * Reads only keys under Alarm_App_Specifics, so malformed or missing top-level sections do not
 * fail this parse. The bytes are then saved to the same cache file that parse reads, after being
 * checked only for these keys.
 */
private boolean doParseForConfigService(byte[] bytes) {
		
		try {
			ObjectMapper om = new ObjectMapper();
			Map<String, Object> map = (Map<String, Object>) om.readValue(bytes, Map.class); 
			
			
			//build alarm specifics; namely the section header and downloadable sounds
			Map<String, Object> objSpecificsMap = (Map<String, Object>)map.get("Alarm_App_Specifics");
			// The specifics object and its "sounds_downloadable" list are required here; a null
			// for either throws, and the method returns false.
			String sectionHeaderForWeatherVideocast = (String)objSpecificsMap.get("sectionHeaderForWeatherVideocast");
			AppMgr.instance().getAppDescription().setSectionHeaderForWeatherVideocast(sectionHeaderForWeatherVideocast);
			String dailyTimeToDownloadSounds = (String)objSpecificsMap.get("dailyTimeToDownloadSounds");
			AppMgr.instance().getAppDescription().setDailyTimeToDownloadSounds(dailyTimeToDownloadSounds);
			

		
			List<Map> mapDownloadedSounds = (List<Map>)objSpecificsMap.get("sounds_downloadable");
			buildDownloadedSounds(mapDownloadedSounds);
			
			
			
		} catch (Exception e) {
			Log.e("doParseForConfigService", "error parsing: " + e.getMessage());
			return false;
		}
		
		try {
			// As in doParse, the cache is written only after success, and a failed write is
			// ignored.
			Global_Static_Methods.saveToCache(bytes, null, AppMgr.instance().getAppDescription().getJsonConfigurationFilename(), HTVApplication.appContext());
		} catch(Exception exc) {
			//do nothing
		}
		return true;
   }
	
}
