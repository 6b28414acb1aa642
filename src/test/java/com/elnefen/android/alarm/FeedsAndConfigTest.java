/*
 * Robolectric tests that call the config parser, the XML extractors, HB_Feed's cache and refresh,
 * FragmentApprover, AlertBar and AlarmAppMgr directly rather than through the screens. The config
 * tests write an edited copy of the bundled config into the app cache dir, under the file name the
 * app description gives, then parse and read the city name back from AppMgr. The extractor tests
 * read feed files from a folder relative to the working directory, build each extractor from its
 * simple class name by reflection, and run it on the file bytes. The feed and approver tests
 * register hand-made feed descriptions with HB_Feed's static lookup by name. setUp calls
 * Host.reset before each test.
 */
package com.elnefen.android.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elnefen.android.alarm.StartupAndMainScreenTest.DeadStationApp;
import com.elnefen.android.alarm.StartupAndMainScreenTest.Host;
import com.elnefen.android.alarm.bo.HB_Livebar_Element;
import com.elnefen.android.alarm.bo.HB_News_Element;
import com.elnefen.android.alarm.bo.HB_Slideshow_Element;
import com.elnefen.android.alarm.bo.HB_Videos_Element;
import com.elnefen.android.alarm.bo.HB_Weather_Forecast_Extended_Element;
import com.elnefen.android.alarm.bo.HB_Weather_Forecast_Hourly_Element;
import com.elnefen.android.alarm.bo.HB_Weather_Forecast_Text_Element;
import com.elnefen.android.alarm.bo.HB_Weather_Map_Element;
import com.elnefen.android.alarm.bo.HB_Weather_Overview_Element;
import com.elnefen.android.alarm.bo.SlideshowObject;
import com.elnefen.android.alarm.controls.AlertBar;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.core.HB_Alert;
import com.elnefen.android.alarm.feed.HB_ElementExtractor;
import com.elnefen.android.alarm.feed.HB_Feed;
import com.elnefen.android.alarm.feed.HB_Feed_Description;
import com.elnefen.android.alarm.global.FragmentApprover;
import com.elnefen.android.alarm.mgrs.AlarmAppMgr;
import com.elnefen.android.alarm.parsers.json.JsonConfigurationParser;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import station.StationServer;

/**
 * The rules the start-up and main screen jobs rest on: where the config comes from and what it
 * must hold, each extractor on the stand-in's feed files, the feed cache and refresh rule,
 * FragmentApprover, the alert bar's items, makeTimeString and the station colour.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsAndConfigTest {

	/**
	 * The Robolectric application, used here for its cache dir, raw resources and strings.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Runs before each test. The tests then set up their own station, config and feed
		// descriptions on top of it.
		Host.reset();
	}

	// config

	@Test
	public void configFromTheStationWinsOverTheCacheAndIsCached() throws Exception {
		// The station server starts first so the parser can fetch from it. The cache holds another
		// city, so reading Springfield shows the fetched copy won. The cache file then holds
		// exactly the bundled config's text, so the fetched copy was written over the cached one.
		StationServer.start();
		File cache = writeCachedConfig("Cached City");

		// The raw resource id passed here is the bundled copy, the last source tried.
		new JsonConfigurationParser().parse(R.raw.config);
		assertTrue(AppMgr.instance().hasbeenInitialized());
		assertEquals("Springfield", AppMgr.instance().getAppDescription().getCityname());
		assertEquals(new String(bundledConfigBytes(), StandardCharsets.UTF_8), new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * Under DeadStationApp the station fetch does not give a config, so the fallback order shows:
	 * the cached copy first, then the bundled copy when the cache is missing or does not parse.
	 */
	@Test
	@Config(application = DeadStationApp.class)
	public void stationDownTheConfigComesFromTheCacheElseTheBundledCopy() throws Exception {
		File cache = writeCachedConfig("Cached City");
		new JsonConfigurationParser().parse(R.raw.config);
		assertTrue(AppMgr.instance().hasbeenInitialized());
		assertEquals("Cached City", AppMgr.instance().getAppDescription().getCityname());

		// With the cache file deleted, only the bundled copy is left to read.
		assertTrue(cache.delete());
		new JsonConfigurationParser().parse(R.raw.config);
		assertTrue(AppMgr.instance().hasbeenInitialized());
		assertEquals("Springfield", AppMgr.instance().getAppDescription().getCityname());

		// A cached copy that does not parse: the bundled copy is read, not the cache again.
		Files.write(cache.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
		new JsonConfigurationParser().parse(R.raw.config);
		assertTrue(AppMgr.instance().hasbeenInitialized());
		assertEquals("Springfield", AppMgr.instance().getAppDescription().getCityname());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void configNeedsItsRequiredKeysAndScalarsAsStrings() throws Exception {
		// Each pass starts from a fresh config and removes the key both at the top level and
		// inside Alarm_App_Specifics. This shows that any single missing key makes doParse return
		// false, wherever the key sits.
		for (String key : new String[] { "stationLatitude", "stationLongitude", "dfpAdUnitIdPrefix", "discreteFeeds", "aggregateFeeds",
				"feedsAttachedToRootVC", "primarySections", "Alarm_App_Specifics", "alerts", "sounds_bundled", "sounds_downloadable",
				"background_images" }) {
			Map<String, Object> config = bundledConfig();
			((Map<String, Object>) config.get("Alarm_App_Specifics")).remove(key);
			config.remove(key);
			assertFalse(key + " is required", doParse(config));
		}
		Map<String, Object> config = bundledConfig();
		// A latitude given as a JSON number instead of a string fails the check.
		config.put("stationLatitude", 39.8);
		assertFalse("a number where a string is due", doParse(config));

		config = bundledConfig();
		// zipcode and cityname may be absent. The ad unit prefix is stored with a trailing slash
		// added when it lacks one, as the next assert shows.
		config.remove("zipcode");
		config.remove("cityname");
		config.put("dfpAdUnitIdPrefix", "/1234567/wxyz_alarm");
		assertTrue(doParse(config));
		assertEquals("/1234567/wxyz_alarm/", AppMgr.instance().getAppDescription().getDfpAdUnitIdPrefix());
	}

	// extractors, on the stand-in's files

	@Test
	public void newsExtractorReadsEachStory() throws Exception {
		List<Object> news = extract("HB_News_ElementExtractor", "news_breaking.xml");
		assertEquals(2, news.size());
		HB_News_Element story = (HB_News_Element) news.get(0);
		assertEquals("Crews Battle Warehouse Fire on Springfield's East Side|wxyz-1001|20240312T061500-0500|"
				+ "http://localhost:8765/pages/story.html?id=1001|http://localhost:8765/images/news_fire.png|SPRINGFIELD|"
				+ "Copyright 2024 WXYZ-TV. All rights reserved.", String.join("|", story.getHeadline(), story.getCoID(),
				story.getReleaseDate(), story.getWebURLForElement(), story.getImageURL(), story.getDateline(), story.getCopyright()));
		assertTrue(story.getBody().contains("Firefighters from three stations"));
		// The second story has no image, and its image URL is the empty string, not null.
		assertEquals("a story without an image", "", ((HB_News_Element) news.get(1)).getImageURL());
	}

	@Test
	public void videoExtractorsTakeTheHighestBitrateAndTheVideocast() throws Exception {
		// The first trending video keeps a single stream URL and a duration of 125. The videocast
		// extractor yields the same element type, so one helper formats both.
		List<Object> videos = extract("HB_Videos_ElementExtractor", "videos_trending.xml");
		assertEquals(3, videos.size());
		assertEquals("Council Votes on City Budget|http://localhost:8765/images/video_council.png|"
				+ "http://localhost:8765/video/council_vote.mp4|125", video((HB_Videos_Element) videos.get(0)));

		List<Object> casts = extract("HB_Weather_Videocast_ElementExtractor", "weather_videocast.xml");
		assertEquals(1, casts.size());
		assertEquals("Tuesday Morning Forecast: Storms Later Today|http://localhost:8765/images/forecast_thumb.png|"
				+ "http://localhost:8765/video/forecast.mp4|95", video((HB_Videos_Element) casts.get(0)));
	}

	/**
	 * Joins title, image URL, stream URL and duration with a bar. String.join writes any null
	 * field as the text null, which would make the compare fail visibly.
	 */
	private static String video(HB_Videos_Element v) {
		return String.join("|", v.getTitle(), v.getImageURL(), v.getVideo_URLString(), v.getDurationInSeconds());
	}

	@Test
	public void slideshowAndLivebarExtractorsReadTheirItems() throws Exception {
		// Slide image URLs are cut to their file names for a short compare.
		List<Object> shows = extract("HB_Slideshows_ElementExtractor", "slideshows_trending.xml");
		assertEquals(2, shows.size());
		HB_Slideshow_Element show = (HB_Slideshow_Element) shows.get(0);
		assertEquals("Spring Festival Parade", show.getTitle());
		assertEquals("http://localhost:8765/pages/slideshow.html?id=3001", show.getSharedLink());
		assertEquals("Scenes from Saturday's Spring Festival parade down Main Street.", show.getSlideshowDescription());
		assertEquals("http://localhost:8765/images/slide_red.png", show.getImageURL());
		List<String> slides = new ArrayList<String>();
		for (SlideshowObject slide : show.getSlideshowObjects()) {
			slides.add(slide.getImageURL().replace("http://localhost:8765/images/", "") + "|" + slide.getCaption());
		}
		// The second slide's caption is empty rather than null; a null caption would concatenate
		// to the text null instead of ending after the bar.
		assertEquals(Arrays.asList("slide_red.png|The Springfield High marching band leads the parade.", "slide_yellow.png|",
				"slide_green.png|Families line Main Street near City Hall."), slides);

		// Index 1 is the item whose link AlertBar shows later for an alert pointing at index 1 of
		// this feed.
		List<Object> live = extract("HB_Livebar_ElementExtractor", "livebar.xml");
		assertEquals(2, live.size());
		assertEquals("LIVE at Noon: City Council Budget Briefing", ((HB_Livebar_Element) live.get(1)).getTitle());
		assertEquals("http://localhost:8765/pages/live.html?event=council", ((HB_Livebar_Element) live.get(1)).getLink());
	}

	@Test
	public void weatherExtractorsReadTheirFeeds() throws Exception {
		// The current conditions feed's first element is read. The joined order is temperature,
		// condition, icon URL, dew point, wind speed, wind direction, visibility and humidity.
		HB_Weather_Overview_Element now = (HB_Weather_Overview_Element) extract("HB_Weather_Overview_ElementExtractor", "weather_current.xml").get(0);
		assertEquals("51|Partly Cloudy|http://localhost:8765/icons/partlycloudy.gif|44|8|SSW|10|77",
				String.join("|", now.getCurrentTemperatureAsString(), now.getCurrentConditionAsString(), now.getAssociatedImageURL(),
						now.getDewPointAsString(), now.getWindSpeedAsString(), now.getWindDirectionAsString(), now.getVisibilityAsString(),
						now.getHumidityAsString()));

		// The first hour also carries feels-like and precipitation percent, and its date split
		// into day name, month name, day and AM or PM.
		List<Object> hours = extract("HB_Weather_Forecast_Hourly_ElementExtractor", "weather_hourly.xml");
		assertEquals(8, hours.size());
		HB_Weather_Forecast_Hourly_Element hour = (HB_Weather_Forecast_Hourly_Element) hours.get(0);
		assertEquals("Partly Cloudy|http://localhost:8765/icons/partlycloudy.gif|52|50|10|6:00 AM|Tuesday|March|12|AM",
				String.join("|", hour.getForecastAsString(), hour.getIconName(), hour.getCurrentTemperatureAsString(), hour.getFeelsLike(),
						hour.getPrecipPercent(), hour.getTimeOfDayAsString(), hour.getDayOfWeek(), hour.getMonthName(), hour.getDay(),
						hour.getAmPm()));

		List<Object> days = extract("HB_Weather_Forecast_NDay_ElementExtractor", "weather_extended.xml");
		assertEquals(5, days.size());
		HB_Weather_Forecast_Extended_Element day = (HB_Weather_Forecast_Extended_Element) days.get(0);
		assertEquals("Thunderstorms|http://localhost:8765/icons/tstorms.gif|65|48|Tuesday|March 12", String.join("|",
				day.getForecastAsString(), day.getIconName(), day.getHighTempAsString(), day.getLowTemperatureAsString(), day.getDayOfWeek(),
				day.getFormattedDate()));

		List<Object> texts = extract("HB_Weather_Forecast_Text_ElementExtractor", "weather_text.xml");
		assertEquals(5, texts.size());
		// Index 3 is the fourth text period, whose day and body are read as given.
		assertEquals("Friday", ((HB_Weather_Forecast_Text_Element) texts.get(3)).getDay());
		assertEquals("Sunny and pleasant. High 66.", ((HB_Weather_Forecast_Text_Element) texts.get(3)).getBody());

		// The first map is flagged as a radar thumbnail and not a map thumbnail, the second the
		// reverse; the assert message spells out the expected flags.
		List<Object> maps = extract("HB_Weather_Maps_ElementExtractor", "weather_maps.xml");
		HB_Weather_Map_Element radar = (HB_Weather_Map_Element) maps.get(0);
		HB_Weather_Map_Element temps = (HB_Weather_Map_Element) maps.get(1);
		assertEquals("Springfield Interactive Radar", radar.getName());
		assertEquals("http://localhost:8765/images/radar_thumb.png", radar.getURL());
		assertEquals("radar, map: true false / false true", "radar, map: " + radar.getIsRadarThumbnail() + " " + radar.getIsMapThumbnail()
				+ " / " + temps.getIsRadarThumbnail() + " " + temps.getIsMapThumbnail());
	}

	/** These elements have setters only: they are read as the app stores them, through its XStream. */
	@Test
	public void alertAndSchoolClosingExtractorsReadTheirFeeds() throws Exception {
		List<Object> alerts = extract("HB_Weather_Alerts_ElementExtractor", "weather_alerts.xml");
		assertEquals(2, alerts.size());
		// Each expected field is checked as a substring of the XML, so field order and any other
		// fields do not matter. The warning message is matched by its opening words only.
		String alert = AppMgr.instance().getXstream().toXML(alerts.get(0));
		for (String field : new String[] { "<warningType>Flood Watch</warningType>", "<countyName>Lincoln</countyName>",
				"<warningMessage>A Flood Watch is in effect", "<issuedDate>3/12/2024 5:30 AM</issuedDate>",
				"<expiryDate>3/13/2024 10:00 AM</expiryDate>" }) {
			assertTrue(alert, alert.contains(field));
		}

		List<Object> schools = extract("HB_SchoolClosings_ElementExtractor", "school_closings.xml");
		assertEquals(3, schools.size());
		String school = AppMgr.instance().getXstream().toXML(schools.get(0));
		for (String field : new String[] { "<name>Springfield Public Schools</name>", "<status>Two-hour delay</status>",
				"<county>Lincoln</county>", "<city>Springfield</city>", "<state>IL</state>", "<updated>03/12/2024 05:45 AM</updated>" }) {
			assertTrue(school, school.contains(field));
		}
	}

	@Test
	public void extractorsGiveNoItemsForUnreadableDataOrAHourMissingAField() throws Exception {
		// Every extractor named in Host.EXTRACTORS returns null, not an empty list, for plain
		// not-found text.
		for (String name : Host.EXTRACTORS) {
			assertNull(name, extractor(name).newArrayOfElementsFromRawData("Not found".getBytes(), new AtomicInteger()));
		}
		// Removing only the first pop element makes the whole hourly feed yield null. One hour
		// missing its precipitation field therefore drops every hour.
		byte[] noPop = feed("weather_hourly.xml").replaceFirst("<pop>10</pop>", "").getBytes(StandardCharsets.UTF_8);
		assertNull(extractor("HB_Weather_Forecast_Hourly_ElementExtractor").newArrayOfElementsFromRawData(noPop, new AtomicInteger()));
	}

	// feed cache and refresh (HB_Feed)

	@Test
	public void feedsComeFromTheCacheInsideTheRefreshMinuteAndFromTheStationAfter() throws Exception {
		StationServer.start();
		new JsonConfigurationParser().parse(R.raw.config);
		HB_Feed_Description fd = HB_Feed.feedDescriptionForName("liveBar");
		// The feed's cache file is named after the feed and sits in the app cache dir.
		File cache = new File(app.getCacheDir(), "liveBar");

		assertTrue("never loaded", HB_Feed.feedNeedsRefresh(fd));
		HB_Feed.loadDataForFeed("liveBar", app);
		assertEquals("LIVE: WXYZ Morning News", liveBarTitle());
		assertFalse("just loaded", HB_Feed.feedNeedsRefresh(fd));

		// Loading again with a different title in the cache, still inside the refresh minute,
		// gives the cached title, so no station fetch took place.
		Files.write(cache.toPath(), feed("livebar.xml").replace("LIVE: WXYZ Morning News", "From the cache").getBytes(StandardCharsets.UTF_8));
		HB_Feed.loadDataForFeed("liveBar", app);
		assertEquals("From the cache", liveBarTitle());

		// Moving the last load time back 61 seconds puts it past the minute. The next load fetches
		// from the station and writes the fetched text back over the cache.
		fd.setLastLoadTimeInMilliseconds(System.currentTimeMillis() - 61000);
		HB_Feed.loadDataForFeed("liveBar", app);
		assertEquals("LIVE: WXYZ Morning News", liveBarTitle());
		assertEquals(feed("livebar.xml"), new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));

		// forceGlobalRefresh makes the next load fetch whatever the load time. A URL the station
		// answers with an error page leaves both the items and the cache as they were.
		fd.setDataService_URLString_original("http://localhost:8765/feeds/no_such_feed.xml");
		HB_Feed.forceGlobalRefresh();
		HB_Feed.loadDataForFeed("liveBar", app);
		assertEquals("an error page: the items stay", "LIVE: WXYZ Morning News", liveBarTitle());
		assertEquals(feed("livebar.xml"), new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));

		// With an address where no station answers, the fetch fails and the loaded items stay.
		fd.setDataService_URLString_original("http://localhost:1/livebar.xml");
		HB_Feed.forceGlobalRefresh();
		HB_Feed.loadDataForFeed("liveBar", app);
		assertEquals("station down: the items stay", "LIVE: WXYZ Morning News", liveBarTitle());

		// getDataService_URLString adds the configured zip code as a query parameter to the
		// weather feed's URL.
		assertEquals("http://localhost:8765/feeds/weather_current.xml?zip=12345",
				HB_Feed.feedDescriptionForName("weatherCurrentConditions").getDataService_URLString("weatherCurrentConditions"));
	}

	@Test
	public void aFeedWithoutDescriptionLoadsNothingAndAPurgeBeforeAnyPersistentFeedKeepsTheExemptOnes() {
		// Both descriptions are registered with HB_Feed and given one item each.
		HB_Feed_Description kept = describe("kept", "HB_Livebar_ElementExtractor"), other = describe("other", "HB_Livebar_ElementExtractor");
		kept.setPublishedItems(new ArrayList<Object>(Arrays.asList("item")));
		other.setPublishedItems(new ArrayList<Object>(Arrays.asList("item")));

		// A name with no description loads nothing and throws nothing.
		HB_Feed.loadDataForFeed("noSuchFeed", app);
		// The purge clears the items of feeds not in the exempt list: kept keeps its item, while
		// other becomes null, not an empty list.
		HB_Feed.purgeFeedItems(new ArrayList<String>(Arrays.asList("kept")));
		assertEquals(Arrays.asList("item"), kept.getPublishedItems());
		assertNull(other.getPublishedItems());
	}

	// FragmentApprover

	@Test
	public void fragmentApproverWantsContentInTheFeedOrItsSubfeeds() {
		// An html feed whose URL is blank counts as nothing to show.
		HB_Feed_Description page = describe("page", "html");
		page.setDataService_URLString_original(" ");
		HB_Feed_Description list = describe("list", "HB_News_ElementExtractor");
		HB_Feed_Description agg = describe("agg", "aggregate");
		agg.setIsAggregate(true);
		// agg is an aggregate of the page and the list, so it is showable once any subfeed is.
		agg.setSubfeedNames(Arrays.asList("page", "list"));

		assertFalse("blank page, empty list", FragmentApprover.somethingToShow("agg"));
		assertFalse("unknown feed", FragmentApprover.somethingToShow("missing"));
		// One item in a subfeed makes the aggregate showable, yet the list on its own needs at
		// least two items.
		list.setPublishedItems(new ArrayList<Object>(Arrays.asList("one")));
		assertTrue("one item in a subfeed", FragmentApprover.somethingToShow("agg"));
		assertFalse("one item in a feed alone", FragmentApprover.somethingToShow("list"));
		list.getPublishedItems().add("two");
		assertTrue(FragmentApprover.somethingToShow("list"));
		// An html page counts as soon as its URL is not blank, though it has no items.
		page.setDataService_URLString_original("http://localhost:8765/pages/traffic.html");
		assertTrue(FragmentApprover.somethingToShow("page"));
	}

	// alert bar items

	@Test
	public void alertBarKeepsAlertsWhoseFeedHasItemsElseShowsTheStationText() throws Exception {
		Host.initialize();
		AlertBar bar = new AlertBar(app);
		// Before any feed load the feed alerts are dropped, leaving the station's own text with
		// its about link.
		bar.updateAlerts();
		assertEquals("the feed alerts have no items yet",
				Arrays.asList("WXYZ Channel 7 - Springfield's news, weather and traffic | http://localhost:8765/pages/about.html"), Host.alerts(bar));

		// After liveBar loads, the breakout flag makes the alert take its link from the item at
		// index 1 of that feed.
		HB_Feed.loadDataForFeed("liveBar", app);
		HB_Alert live = new HB_Alert();
		live.setText("Live now");
		live.setSourceFeed("liveBar");
		live.setBreakoutURLfromSourceFeed(true);
		live.setIndexOfElementWithinFeed(1);
		AppMgr.instance().getAppDescription().setAlerts(new ArrayList<HB_Alert>(Arrays.asList(live)));
		bar.updateAlerts();
		assertEquals(Arrays.asList("Live now | http://localhost:8765/pages/live.html?event=council"), Host.alerts(bar));

		// An empty alert list falls back to the station scrolling text string with a null link.
		AppMgr.instance().getAppDescription().setAlerts(new ArrayList<HB_Alert>());
		bar.updateAlerts();
		assertEquals(Arrays.asList(app.getString(R.string.stationScrollingText) + " | null"), Host.alerts(bar));
	}

	// AlarmAppMgr

	@Test
	public void makeTimeStringGivesTwelveHourTime() {
		// Hours 0 to 23 become 12-hour time with a two-digit hour and minute: 0 gives 12 AM, 12
		// gives 12 PM and 13 gives 01 PM.
		AlarmAppMgr m = AlarmAppMgr.instance();
		assertEquals("12:05 AM", m.makeTimeString(0, 5));
		assertEquals("09:07 AM", m.makeTimeString(9, 7));
		assertEquals("12:30 PM", m.makeTimeString(12, 30));
		assertEquals("01:00 PM", m.makeTimeString(13, 0));
		assertEquals("11:59 PM", m.makeTimeString(23, 59));
	}

	@Test
	public void stationColourGetsItsHashElseTheDefault() {
		AlarmAppMgr m = AlarmAppMgr.instance();
		// A colour without a leading hash gets one, a colour that has one is not given a second,
		// and null falls back to the default colour string resource.
		m.setStationTabButtonColor("1F4E9C");
		assertEquals("#1F4E9C", m.getStationTabButtonColor());
		m.setStationTabButtonColor("#1F4E9C");
		assertEquals("#1F4E9C", m.getStationTabButtonColor());
		m.setStationTabButtonColor(null);
		assertEquals(app.getString(R.string.defaultStationHexColor), m.getStationTabButtonColor());
	}

	// helpers

	private static String feed(String name) throws Exception {
		// Reads a feed file as UTF-8 from a path relative to the working directory.
		return new String(Files.readAllBytes(Paths.get("stubs/station/www/feeds", name)), StandardCharsets.UTF_8);
	}

	private static HB_ElementExtractor extractor(String name) throws Exception {
		// Builds an extractor from its simple class name in the xml package through the
		// no-argument constructor. An unknown name throws ClassNotFoundException.
		return (HB_ElementExtractor) Class.forName("com.elnefen.android.alarm.xml." + name).getDeclaredConstructor().newInstance();
	}

	private static List<Object> extract(String extractor, String name) throws Exception {
		// Each call gets a fresh AtomicInteger.
		return extractor(extractor).newArrayOfElementsFromRawData(feed(name).getBytes(StandardCharsets.UTF_8), new AtomicInteger());
	}

	private static String liveBarTitle() {
		// Reads the first liveBar item's title. It fails if that feed has no items.
		return ((HB_Livebar_Element) HB_Feed.arrayOfElementsForFeed("liveBar").get(0)).getTitle();
	}

	private static HB_Feed_Description describe(String name, String schema) {
		// The schema picks an extractor class name or marks the feed as html or aggregate, as the
		// tests above use it. The description is registered under name so the static HB_Feed
		// lookups find it.
		HB_Feed_Description fd = new HB_Feed_Description();
		fd.setName(name);
		fd.setSchema(schema);
		HB_Feed.setFeedDescription(fd, name);
		return fd;
	}

	private byte[] bundledConfigBytes() throws Exception {
		// try-with-resources closes the raw resource stream even when the read fails.
		try (InputStream in = app.getResources().openRawResource(R.raw.config)) {
			return in.readAllBytes();
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> bundledConfig() throws Exception {
		// Each call parses a fresh mutable map, so one test's edits never reach another pass or
		// test.
		return new ObjectMapper().readValue(bundledConfigBytes(), Map.class);
	}

	private File writeCachedConfig(String city) throws Exception {
		Map<String, Object> config = bundledConfig();
		config.put("cityname", city);
		// The file name comes from the app description, so this writes the file the parser reads
		// as its cache.
		File cache = new File(app.getCacheDir(), AppMgr.instance().getAppDescription().getJsonConfigurationFilename());
		Files.write(cache.toPath(), new ObjectMapper().writeValueAsBytes(config));
		return cache;
	}

	/** The parser's check of one config (private: the fallbacks above reach it only through the station and the cache). */
	private static boolean doParse(Map<String, Object> config) throws Exception {
		// setAccessible lets invoke reach the private method. The edited map is written back to
		// JSON bytes, the argument doParse takes, and the Boolean result is unboxed.
		Method m = JsonConfigurationParser.class.getDeclaredMethod("doParse", byte[].class);
		m.setAccessible(true);
		return (Boolean) m.invoke(new JsonConfigurationParser(), new ObjectMapper().writeValueAsBytes(config));
	}
}
