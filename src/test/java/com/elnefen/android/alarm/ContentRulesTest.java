/*
 * Robolectric tests that start the main activity, open a tab, change one element of a loaded feed,
 * then tap a row and check what the screen, the latest toast, the next started intent and the
 * analytics log show. The helpers for starting the app, tapping rows, reading views and reading
 * the log come from ContentJobsTest. The local helpers list and item reach the news list view and
 * a feed element by position. Each change to an element must come after the tab opens and before
 * the tap that renders it; the video test also runs the video extractor directly on inline RSS.
 */
package com.elnefen.android.alarm;

import static com.elnefen.android.alarm.ContentJobsTest.click;
import static com.elnefen.android.alarm.ContentJobsTest.idle;
import static com.elnefen.android.alarm.ContentJobsTest.logged;
import static com.elnefen.android.alarm.ContentJobsTest.nextStarted;
import static com.elnefen.android.alarm.ContentJobsTest.openTab;
import static com.elnefen.android.alarm.ContentJobsTest.rows;
import static com.elnefen.android.alarm.ContentJobsTest.startApp;
import static com.elnefen.android.alarm.ContentJobsTest.tap;
import static com.elnefen.android.alarm.ContentJobsTest.text;
import static com.elnefen.android.alarm.ContentJobsTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elnefen.android.alarm.activities.Activity_PDFViewer;
import com.elnefen.android.alarm.activities.MainActivity;
import com.elnefen.android.alarm.bo.HB_News_Element;
import com.elnefen.android.alarm.bo.HB_Slideshow_Element;
import com.elnefen.android.alarm.bo.HB_Videos_Element;
import com.elnefen.android.alarm.bo.HB_Weather_Forecast_Hourly_Element;
import com.elnefen.android.alarm.feed.HB_Feed;
import com.elnefen.android.alarm.xml.HB_Videos_ElementExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The rules the content jobs rest on: the story template fill, link routing and sharing in the
 * story, the slideshow captions and counter, the video stream choice, the hourly rows and the
 * radar link.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest {

	/**
	 * The weather tab tests read their rows from this same view id, so one helper serves both
	 * tabs.
	 */
	static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.newsListView);
	}

	/**
	 * Fetches the element at index from the named feed through HB_Feed. The tests call setters on
	 * it before the tap that displays it.
	 */
	static Object item(String feed, int index) {
		return HB_Feed.arrayOfElementsForFeed(feed).get(index);
	}

	/**
	 * The headline is set with an escaped ampersand, so the h2 check shows that entities are
	 * decoded before the template is filled. The dateline paragraph must match the text the
	 * dateline view shows.
	 */
	@Test
	public void storyWithoutImageFillsTheOtherTemplateWithEveryPlaceholder() throws Exception {
		MainActivity main = startApp();
		openTab(main, "News_Data");
		HB_News_Element story = (HB_News_Element) item("newsTopBreaking", 1);
		story.setHeadline("Outage &amp; Repairs Near Oak Park");
		tap(list(main), "Power Outage Affects 2,000 Customers Near Oak Park");

		// The story is loaded as data with a base URL, so the shadow keeps the last HTML string
		// passed in, which is the filled template.
		String page = web(main, R.id.newsStoryWebView).getLastLoadDataWithBaseURL().data;
		assertFalse(page, page.contains("<img"));
		// Each placeholder is checked on its own, so a failure names the one left in the page;
		// this includes the image placeholder, which has no image to fill it here.
		for (String p : new String[] { "$TITLE$", "$DATELINE$", "$SIZE$", "$DATE_STAMP$", "$IMAGE$", "$BODY$", "$COPYRIGHT$" }) {
			assertFalse(p, page.contains(p));
		}
		assertTrue(page.contains("<h2>Outage & Repairs Near Oak Park</h2>"));
		assertTrue(page.contains("<div class=\"SMALLER\">"));
		assertTrue(page.contains("<p class=\"note\">" + text(main, R.id.newsDatelineTextView) + "</p>"));
		assertTrue(page.contains("transformer failed on Maple Avenue"));
		assertTrue(page.contains("Copyright 2024 WXYZ-TV."));
		// Stories from the breaking feed are tracked under a fixed label rather than under their
		// headline.
		assertTrue(logged("GoogleAnalyticsTracker", "page view /Android/AlarmClock/Breaking News Link"));
	}

	@Test
	public void storyLinksGoByTheirUrlAndShareWithoutWebUrlOnlyToasts() throws Exception {
		MainActivity main = startApp();
		openTab(main, "News_Data");
		((HB_News_Element) item("News_Trending", 1)).setWebURLForElement("");
		tap(list(main), "Main Street Bridge Reopens After Repairs");
		// Trending story page views end with the headline after the section path.
		assertTrue(logged("GoogleAnalyticsTracker", "page view /Android/AlarmClock/TrendingStories/Main Street Bridge Reopens After Repairs"));

		WebView w = (WebView) main.findViewById(R.id.newsStoryWebView);
		// An upper-case .PDF link is intercepted: the client returns true, so the web view does
		// not load it, and the next started activity is the PDF viewer.
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://localhost:8765/docs/MAP.PDF"));
		assertEquals(Activity_PDFViewer.class.getName(), nextStarted().getComponent().getClassName());

		// With no web URL the share button only raises this toast and starts no intent.
		click(main, R.id.shareNewsButton);
		assertEquals("This content cannot currently be shared", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void newsListLeavesOutTheFacebookRowWithoutAUrl() throws Exception {
		MainActivity main = startApp();
		openTab(main, "News_Data");
		// A URL of a single space counts as no URL. The broadcast makes the screen rebuild its
		// rows, and idle runs the queued work before the rows are read.
		HB_Feed.feedDescriptionForName("Facebook").setDataService_URLString_original(" ");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("News_Trending"));
		idle();
		List<String> rows = rows(list(main));
		// The last three rows end with the uLocal section, so no row is built for the blanked
		// feed.
		assertEquals(Arrays.asList("Featured uLocal", "Your Sunrise Photos", "Pets of Springfield"), rows.subList(rows.size() - 3, rows.size()));
	}

	@Test
	public void slideshowOpeningOnAnEmptyCaptionShowsTheDescriptionAndCaptionsDropMarkup() throws Exception {
		MainActivity main = startApp();
		openTab(main, "News_Data");
		((HB_Slideshow_Element) item("Slideshows_uLocal", 0)).getSlideshowObjects().get(1).setCaption("Sunrise &amp; <b>fog</b>");
		tap(list(main), "Your Sunrise Photos");

		// The count starts at 1 of 3. Because the first caption is empty, the caption view shows
		// the slideshow description instead.
		assertEquals("1 of 3", text(main, R.id.slideshowCountTextView));
		assertEquals("Viewers share this week's sunrises over Springfield.", text(main, R.id.slideshowCaptionTextView));
		assertEquals(View.VISIBLE, main.findViewById(R.id.next_slide_overlay).getVisibility());
		assertTrue(logged("GoogleAnalyticsTracker", "page view /Android/AlarmClock/Featured uLocal/Your Sunrise Photos"));

		// Moving to slide 2 shows its caption with the entity decoded and the bold tags removed.
		click(main, R.id.next_slide_overlay);
		assertEquals("Sunrise & fog", text(main, R.id.slideshowCaptionTextView));
	}

	@Test
	public void videoTakesTheHighestBitrateStreamAndAVideoWithoutUrlNeverOpens() throws Exception {
		// There are three items: one with three bitrates out of order, one whose two streams tie
		// at 800, and one with no bitrate at all.
		String rss = "<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>"
				+ "<item><title>Three</title><media:thumbnail url=\"t.png\"/>"
				+ "<media:content url=\"low.mp4\" bitrate=\"400\" duration=\"10\"/>"
				+ "<media:content url=\"high.mp4\" bitrate=\"1200\" duration=\"20\"/>"
				+ "<media:content url=\"mid.mp4\" bitrate=\"800\" duration=\"30\"/></item>"
				+ "<item><title>Tie</title><media:content url=\"first.mp4\" bitrate=\"800\"/><media:content url=\"second.mp4\" bitrate=\"800\"/></item>"
				+ "<item><title>None</title><media:content url=\"a.mp4\"/><media:content url=\"b.mp4\"/></item>"
				+ "</channel></rss>";
		List<Object> videos = new HB_Videos_ElementExtractor().newArrayOfElementsFromRawData(rss.getBytes(StandardCharsets.UTF_8), new AtomicInteger());
		HB_Videos_Element three = (HB_Videos_Element) videos.get(0);
		// The 1200 stream wins even though it is listed neither first nor last. Its own duration,
		// 20, comes with it rather than the 10 or 30 of the other streams.
		assertEquals("high.mp4", three.getVideo_URLString());
		assertEquals("20", three.getDurationInSeconds());
		assertEquals("t.png", three.getImageURL());
		// On a tie the first stream listed is kept, and with no bitrates the first stream is kept
		// as well.
		assertEquals("first.mp4", ((HB_Videos_Element) videos.get(1)).getVideo_URLString());
		assertEquals("a.mp4", ((HB_Videos_Element) videos.get(2)).getVideo_URLString());

		MainActivity main = startApp();
		openTab(main, "News_Data");
		((HB_Videos_Element) item("Videos_Trending", 1)).setVideo_URLString(" ");
		tap(list(main), "Spring Festival Parade Highlights");
		assertEquals("Sorry. This online content is temporarily not available.", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	/**
	 * Two hours replace the hourly feed's published items, fewer than five. The radar broadcast
	 * makes the weather list rebuild with them.
	 */
	@Test
	public void hourlyRowsShowWhatTheFeedHasUpToFiveAndConditionsWithoutAbbreviationAsGiven() throws Exception {
		MainActivity main = startApp();
		openTab(main, "Weather_Data");
		List<Object> hours = new ArrayList<Object>();
		for (String[] h : new String[][] { { "1:00 PM", "70", "Windy", "http://localhost:8765/icons/wind.gif" },
				{ "2:00 PM", "71", "Rain", "http://localhost:8765/icons/rain.gif" } }) {
			HB_Weather_Forecast_Hourly_Element e = new HB_Weather_Forecast_Hourly_Element();
			e.setTimeOfDayAsString(h[0]);
			e.setCurrentTemperatureAsString(h[1]);
			e.setForecastAsString(h[2]);
			e.setIconName(h[3]);
			hours.add(e);
		}
		HB_Feed.feedDescriptionForName("weatherForecastHourly").setPublishedItems(hours);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("mapThumbnailForRadar"));
		idle();

		ListView list = list(main);
		// Rows 2 to 6 are the header, just the two given hours, an ad row and the radar row. The
		// conditions Windy and Rain appear exactly as given.
		assertEquals(Arrays.asList("Hourly Forecast", "1:00 PM|70°|Windy", "2:00 PM|71°|Rain", "ad", "Interactive Radar"), rows(list).subList(2, 7));
		// Adapter position 3, the windy hour, has no drawable in its icon view. Position 4, the
		// rain hour, gets the bundled rain drawable.
		assertNull(((ImageView) list.getAdapter().getView(3, null, list).findViewById(R.id.weatherListImageView)).getDrawable());
		assertEquals(R.drawable.rain, shadowOf(((ImageView) list.getAdapter().getView(4, null, list).findViewById(R.id.weatherListImageView))
				.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void radarLinkWithABadUrlToastsAndStillCountsThePageView() throws Exception {
		MainActivity main = startApp();
		openTab(main, "Weather_Data");
		// A relative URL without a scheme cannot be opened: the tap toasts and starts nothing, yet
		// the radar page view is still logged.
		HB_Feed.feedDescriptionForName("interactiveRadarBreakoutFeed").setDataService_URLString_original("pages/radar.html");
		tap(list(main), "Springfield Interactive Radar");
		assertEquals("Sorry. This online content is temporarily not available.", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		assertTrue(logged("GoogleAnalyticsTracker", "page view /Android/AlarmClock/Weather/Radar Link"));
	}
}
