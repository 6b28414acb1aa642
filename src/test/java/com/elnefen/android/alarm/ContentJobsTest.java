/*
 * Drives the app's content screens end to end under Robolectric against feeds served from
 * localhost:8765 by StationServer. startApp runs the two initialization IntentServices on the test
 * thread and builds MainActivity. It then calls settle(), which repeatedly drains the main looper
 * and runs the next service the app started, until none is pending or 30 rounds pass. The tests
 * open tabs, tap list rows found by their joined texts, and check WebView loads, started intents,
 * log lines and view texts. Activities the app starts queue on the application's shadow, so
 * startApp clears that queue and later nextStarted() calls see only what the test itself
 * triggered.
 */
package com.elnefen.android.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.elnefen.android.alarm.activities.Activity_LinkViewer;
import com.elnefen.android.alarm.activities.Activity_PDFViewer;
import com.elnefen.android.alarm.activities.MainActivity;
import com.elnefen.android.alarm.activities.VideoActivity;
import com.elnefen.android.alarm.bo.HB_Videos_Element;
import com.elnefen.android.alarm.bo.HB_Weather_Map_Element;
import com.elnefen.android.alarm.controls.dfp.HTV_Revenue_Player;
import com.elnefen.android.alarm.feed.HB_Feed;
import com.elnefen.android.alarm.services.InitializeAbbreviationService;
import com.elnefen.android.alarm.services.InitializeApplicationService;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import station.StationServer;

/**
 * The content jobs, each through the app as it starts: the splash's initialization services,
 * MainActivity, and the feed services it starts, on the station stand-in's feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

	/**
	 * The story with id 2001. The link viewer gets this URL as "webUrl", and the share intent
	 * sends it as its text.
	 */
	static final String STORY_URL = "http://localhost:8765/pages/story.html?id=2001";

	// ------------------------------------------------------------ the start, as the host does it

	/** Config and abbreviations as the splash loads them, then MainActivity and its feed loads. */
	static MainActivity startApp() throws Exception {
		// The feed server must be up before the configuration service fetches from it.
		StationServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// Configuration before abbreviations, as the splash does it. runService returns only after
		// onHandleIntent has finished, so both loads are complete before MainActivity is built.
		runService(new Intent(app, InitializeApplicationService.class));
		runService(new Intent(app, InitializeAbbreviationService.class));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// setup() only creates and shows the activity. settle() then runs the feed services it
		// started and delivers their broadcasts.
		settle();
		// Drops whatever the start itself opened, so a test's first nextStarted() reflects its own
		// action.
		shadowOf(app).clearNextStartedActivities();
		return main;
	}

	/** Delivers posts and broadcasts and runs the services the app started, until it is quiet. */
	static void settle() throws Exception {
		Intent service;
		// The 30-round cap stops a chain of services that keep starting each other from hanging
		// the test. The loop normally exits early once no service is pending.
		for (int i = 0; i < 30; i++) {
			// Idling first matters because services may be started from posted runnables or
			// broadcast receivers.
			idle();
			if ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) == null) {
				return;
			}
			runService(service);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	static void runService(Intent intent) throws Exception {
		// The service is created normally. IntentService's protected onHandleIntent is then
		// invoked by reflection on the calling thread instead of the service's worker thread, so
		// the work is done when this returns. The cast only works for IntentService subclasses.
		Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		Service s = Robolectric.buildService(cls, intent).create().get();
		Method m = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		m.setAccessible(true);
		m.invoke(s, intent);
	}

	/** Taps a navigation tab (News_Data, Weather_Data, Traffic_Data) and lets it show. */
	static void openTab(MainActivity main, String action) throws Exception {
		// onNavigationClicked is the handler the tab bar calls. settle() lets the feed loads it
		// starts finish.
		main.onNavigationClicked(action);
		settle();
	}

	/** Each row of the list as its texts joined by "|", or "ad" for the inline ad row. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row each time, so rows never
			// share recycled state.
			View v = list.getAdapter().getView(i, null, list);
			// The inline ad row is told apart by containing googleInlineAdLayout, not by its
			// texts.
			rows.add(v.findViewById(R.id.googleInlineAdLayout) != null ? "ad" : texts(v));
		}
		return rows;
	}

	static String texts(View v) {
		// Buttons extend TextView but are skipped, so button labels never appear in a row's text.
		if (v instanceof TextView && !(v instanceof Button)) {
			return ((TextView) v).getText().toString();
		}
		String s = "";
		// Walks the children depth-first. Empty texts are left out of the join: children "6:00
		// AM", "" and "52°" give "6:00 AM|52°".
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = texts(((ViewGroup) v).getChildAt(i));
			s += s.isEmpty() || t.isEmpty() ? t : "|" + t;
		}
		return s;
	}

	/** Taps the list row showing the text, as the ListView passes a tap on. */
	static void tap(ListView list, String text) throws Exception {
		List<String> rows = rows(list);
		// indexOf taps the first row with this exact text if several match.
		int pos = rows.indexOf(text);
		assertTrue("no row " + text + " in " + rows, pos >= 0);
		// The position doubles as the item id, as ListView passes both to its click listener.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		settle();
	}

	static void click(MainActivity main, int id) throws Exception {
		main.findViewById(id).performClick();
		settle();
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Matches any message under the tag that contains the fragment, not just whole messages.
	 */
	static boolean logged(String tag, String part) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(part)) {
				return true;
			}
		}
		return false;
	}

	static ShadowWebView web(MainActivity main, int id) {
		return shadowOf((WebView) main.findViewById(id));
	}

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	// ------------------------------------------------------------ the jobs

	@Test
	public void newsListShowsEachSectionAndRefreshesOnAFeedBroadcast() throws Exception {
		MainActivity main = startApp();
		openTab(main, "News_Data");
		ListView list = (ListView) main.findViewById(R.id.newsListView);

		// Section headers are rows of their own. One "ad" row sits between the trending stories
		// and the trending videos.
		assertEquals(Arrays.asList("Breaking News",
				"Crews Battle Warehouse Fire on Springfield's East Side", "Power Outage Affects 2,000 Customers Near Oak Park",
				"Trending Stories", "City Council Approves 2024 Budget", "Main Street Bridge Reopens After Repairs",
				"Springfield Library Extends Weekend Hours", "Lincoln County Fair Announces Summer Lineup",
				"ad",
				"Trending Videos", "Council Votes on City Budget", "Spring Festival Parade Highlights", "Springfield High Wins Regional Final",
				"Trending Slideshows", "Spring Festival Parade", "Main Street Bridge Through the Years",
				"Featured uLocal", "Your Sunrise Photos", "Pets of Springfield",
				"Facebook", "Visit us on Facebook"), rows(list));
		assertEquals(21, list.getCount());

		// A new News_Trending load with one story: its broadcast rebuilds the shown list.
		HB_Feed.feedDescriptionForName("News_Trending").setPublishedItems(
				new ArrayList<Object>(HB_Feed.arrayOfElementsForFeed("News_Trending").subList(0, 1)));
		// The broadcast action is the feed's name. The list's receiver rebuilds from the published
		// items on the main looper, which idle() then runs.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("News_Trending"));
		idle();
		assertEquals(18, list.getCount());
		// Rows 3 to 5: the trending header, its one remaining story, and the inline ad directly
		// after it.
		assertEquals(Arrays.asList("Trending Stories", "City Council Approves 2024 Budget", "ad"), rows(list).subList(3, 6));
	}

	@Test
	public void storyShowsTheTemplateRoutesItsLinksSharesAndGoesBack() throws Exception {
		MainActivity main = startApp();
		openTab(main, "News_Data");
		tap((ListView) main.findViewById(R.id.newsListView), "City Council Approves 2024 Budget");

		// The story is rendered as HTML from a template through loadDataWithBaseURL, so its text
		// is checked in the loaded data, not a URL.
		ShadowWebView.LoadDataWithBaseURL page = web(main, R.id.newsStoryWebView).getLastLoadDataWithBaseURL();
		assertTrue(page.data, page.data.contains("<h2>City Council Approves 2024 Budget</h2>"));
		assertTrue(page.data.contains("<img src=\"http://localhost:8765/images/news_council.png\""));
		assertTrue(page.data.contains("<b>SPRINGFIELD</b>"));
		assertTrue(page.data.contains("budget summary (PDF)"));
		assertTrue(page.data.contains("Copyright 2024 WXYZ-TV. All rights reserved."));
		// The dateline is shown outside the WebView, in its own TextView.
		assertTrue(text(main, R.id.newsDatelineTextView).contains("2024"));

		WebView w = (WebView) main.findViewById(R.id.newsStoryWebView);
		// The comments link points into the assets with a placeholder. Returning true means the
		// app handles it by opening the link viewer with the story's comment identifiers, headline
		// and web URL.
		String comments = "file:///android_asset/$DISQUS_COMMENTS$";
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, comments));
		Intent i = nextStarted();
		assertEquals(Activity_LinkViewer.class.getName(), i.getComponent().getClassName());
		assertEquals(comments, i.getStringExtra("url"));
		assertEquals("wxyz-2001", i.getStringExtra("coID"));
		assertEquals("wxyz-disqus", i.getStringExtra("shortName"));
		assertEquals("City Council Approves 2024 Budget", i.getStringExtra("story_headline"));
		assertEquals(STORY_URL, i.getStringExtra("webUrl"));

		// A PDF link opens the in-app PDF viewer with the same URL.
		String pdf = "http://localhost:8765/docs/city_budget_2024.pdf";
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, pdf));
		i = nextStarted();
		assertEquals(Activity_PDFViewer.class.getName(), i.getComponent().getClassName());
		assertEquals(pdf, i.getStringExtra("url"));

		// Any other link leaves the app as an ACTION_VIEW intent carrying that URL.
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "https://www.example.com/"));
		i = nextStarted();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://www.example.com/", i.getDataString());

		// Sharing wraps the send intent in a chooser. The story's URL and headline travel as text
		// and subject.
		click(main, R.id.shareNewsButton);
		i = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		Intent send = i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(STORY_URL, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("City Council Approves 2024 Budget", send.getStringExtra(Intent.EXTRA_SUBJECT));

		// Going back removes the story view and puts the news list back.
		click(main, R.id.backToNewsButton);
		assertNull(main.findViewById(R.id.newsStoryWebView));
		assertNotNull(main.findViewById(R.id.newsListView));
	}

	@Test
	public void slideshowCountsCaptionsStepsWithTheArrowsAndShares() throws Exception {
		MainActivity main = startApp();
		openTab(main, "News_Data");
		tap((ListView) main.findViewById(R.id.newsListView), "Spring Festival Parade");
		View previous = main.findViewById(R.id.previous_slide_overlay), next = main.findViewById(R.id.next_slide_overlay);

		assertEquals("1 of 3", text(main, R.id.slideshowCountTextView));
		assertEquals("The Springfield High marching band leads the parade.", text(main, R.id.slideshowCaptionTextView));
		// On the first slide the previous arrow is hidden.
		assertEquals(View.GONE, previous.getVisibility());

		click(main, R.id.next_slide_overlay);
		assertEquals("2 of 3", text(main, R.id.slideshowCountTextView));
		// This slide's caption is empty: the slideshow's description stands in.
		assertEquals("Scenes from Saturday's Spring Festival parade down Main Street.", text(main, R.id.slideshowCaptionTextView));
		assertEquals(View.VISIBLE, previous.getVisibility());

		click(main, R.id.next_slide_overlay);
		assertEquals("3 of 3", text(main, R.id.slideshowCountTextView));
		assertEquals("Families line Main Street near City Hall.", text(main, R.id.slideshowCaptionTextView));
		// On the last slide the next arrow is hidden. Stepping back shows it again.
		assertEquals(View.GONE, next.getVisibility());

		click(main, R.id.previous_slide_overlay);
		assertEquals("2 of 3", text(main, R.id.slideshowCountTextView));
		assertEquals(View.VISIBLE, next.getVisibility());

		click(main, R.id.shareSlideshowButton);
		Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://localhost:8765/pages/slideshow.html?id=3001", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Spring Festival Parade", send.getStringExtra(Intent.EXTRA_SUBJECT));

		click(main, R.id.backToSlideshowButton);
		assertNull(main.findViewById(R.id.slideshowPager));
		assertNotNull(main.findViewById(R.id.newsListView));
	}

	@Test
	public void videoPlaysTheResolvedUrlAfterTheAdErrorAndClosesWithoutOne() throws Exception {
		MainActivity main = startApp();
		openTab(main, "News_Data");
		// Video rows open a separate VideoActivity instead of playing in the list.
		tap((ListView) main.findViewById(R.id.newsListView), "Council Votes on City Budget");
		Intent intent = nextStarted();
		assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, intent).setup();
		VideoActivity video = screen.get();
		// The player is the first child of videoHolder, and its first child is the VideoView.
		ViewGroup player = (ViewGroup) ((ViewGroup) video.findViewById(R.id.videoHolder)).getChildAt(0);
		VideoView view = (VideoView) player.getChildAt(0);
		// The ad request settles asynchronously. This polls up to 500 × 10 ms (about 5 s), idling
		// each round so posted callbacks run, until a video path is set.
		for (int i = 0; i < 500 && shadowOf(view).getVideoPath() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		// The log lines show the preroll tag was requested and failed, after which the content URL
		// was played.
		assertTrue(logged("elnefen revenue", "tag = https://ads.example.com/preroll?iu=/1234567/wxyz_alarm/preroll"));
		assertTrue(logged("elnefen revenue", "ad error = "));
		assertEquals("http://localhost:8765/video/council_vote.mp4", shadowOf(view).getVideoPath());

		// An ad the user paused stays paused when the screen is left.
		video.onAdEvent(() -> AdEvent.AdEventType.STARTED);
		((HTV_Revenue_Player) player).pauseAd();
		// The user paused the ad while it ran. Pausing the activity then leaves the view in PAUSE
		// rather than resuming it.
		video.onAdEvent(() -> AdEvent.AdEventType.PAUSED);
		screen.pause();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(view).getCurrentVideoState());

		// With an empty "videoURL", create() alone is enough: the screen shows a toast and
		// finishes itself.
		VideoActivity none = Robolectric.buildActivity(VideoActivity.class,
				new Intent(main, VideoActivity.class).putExtra("videoURL", "")).create().get();
		assertEquals("Sorry. This content cannot currently be shown", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());
	}

	@Test
	public void facebookAndTrafficPagesLoadTheirFeedUrls() throws Exception {
		MainActivity main = startApp();
		openTab(main, "News_Data");
		tap((ListView) main.findViewById(R.id.newsListView), "Visit us on Facebook");
		// The Facebook row opens its page in the in-app WebView.
		assertEquals("http://localhost:8765/pages/facebook.html", web(main, R.id.facebookWebView).getLastLoadedUrl());

		// Leaves the Facebook page first, then switches to the traffic tab.
		click(main, R.id.facebookNewsButton);
		openTab(main, "Traffic_Data");
		assertEquals("http://localhost:8765/pages/traffic.html", web(main, R.id.trafficWebView).getLastLoadedUrl());

		// The traffic page asks for the location and gets it, for this visit only.
		List<Object> answer = new ArrayList<Object>();
		// The callback records what the chrome client grants: the origin, allow true and retain
		// false.
		web(main, R.id.trafficWebView).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://localhost:8765",
				(origin, allow, retain) -> answer.addAll(Arrays.asList(origin, allow, retain)));
		assertEquals(Arrays.asList("http://localhost:8765", true, false), answer);
	}

	@Test
	public void weatherListShowsVideocastHoursAndRadarAndOpensThem() throws Exception {
		MainActivity main = startApp();
		openTab(main, "Weather_Data");
		ListView list = (ListView) main.findViewById(R.id.newsListView);

		// Hourly rows join time, temperature and condition with "|". The ad row comes before the
		// radar section.
		assertEquals(Arrays.asList("Springfield Forecast Video", "Tuesday Morning Forecast: Storms Later Today",
				"Hourly Forecast", "6:00 AM|52°|P. Cloudy", "7:00 AM|54°|P. Cloudy", "8:00 AM|57°|M. Cloudy",
				"9:00 AM|60°|Cloudy", "10:00 AM|62°|Chc. Rain",
				"ad", "Interactive Radar", "Springfield Interactive Radar"), rows(list));
		// Row 3 is the first hourly row. Its "P. Cloudy" condition shows the partlycloudy
		// drawable.
		View hour = list.getAdapter().getView(3, null, list);
		assertEquals(R.drawable.partlycloudy, shadowOf(((android.widget.ImageView) hour.findViewById(R.id.weatherListImageView))
				.getDrawable()).getCreatedFromResId());

		tap(list, "Tuesday Morning Forecast: Storms Later Today");
		Intent i = nextStarted();
		assertEquals(VideoActivity.class.getName(), i.getComponent().getClassName());
		// The videocast row opens VideoActivity with the forecast video's URL as "videoURL".
		assertEquals("http://localhost:8765/video/forecast.mp4", i.getStringExtra("videoURL"));

		tap(list, "Springfield Interactive Radar");
		i = nextStarted();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// The radar row leaves the app with an ACTION_VIEW of the radar page.
		assertEquals("http://localhost:8765/pages/radar.html", i.getDataString());

		// A new videocast and radar map: their rows show them on the views the list recycles.
		View cast = list.getAdapter().getView(1, null, list), radar = list.getAdapter().getView(10, null, list);
		((HB_Videos_Element) HB_Feed.arrayOfElementsForFeed("videocastThumbnailData").get(0)).setTitle("Evening Forecast");
		((HB_Weather_Map_Element) HB_Feed.arrayOfElementsForFeed("mapThumbnailForRadar").get(0)).setName("County Radar");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("videocastThumbnailData"));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("mapThumbnailForRadar"));
		idle();
		// After the two broadcasts, the recycled rows show the edited title and map name.
		assertEquals("Evening Forecast", texts(list.getAdapter().getView(1, cast, list)));
		assertEquals("County Radar", texts(list.getAdapter().getView(10, radar, list)));
	}

	@Test
	public void bannersGoThroughTheAdManagerAndPageViewsReachAnalytics() throws Exception {
		MainActivity main = startApp();
		openTab(main, "News_Data");

		ViewGroup bottom = (ViewGroup) main.findViewById(R.id.googleAdLayout);
		// The bottom banner holds exactly one PublisherAdView.
		assertEquals(1, bottom.getChildCount());
		assertTrue(bottom.getChildAt(0) instanceof PublisherAdView);
		// The logs show the configured ad unit and the bottom-banner keyword.
		assertTrue(logged("elnefenAd", "Dfp Ad Unit Id: /1234567/wxyz_alarm/news"));
		assertTrue(logged("elnefenAd", "putting kw = bot_banner"));

		ListView list = (ListView) main.findViewById(R.id.newsListView);
		// The inline ad row carries its own PublisherAdView with the mid-banner keyword.
		ViewGroup inline = (ViewGroup) list.getAdapter().getView(rows(list).indexOf("ad"), null, list).findViewById(R.id.googleInlineAdLayout);
		assertEquals(1, inline.getChildCount());
		assertTrue(inline.getChildAt(0) instanceof PublisherAdView);
		assertTrue(logged("elnefenAd", "putting kw = mid_banner"));

		assertTrue(logged("GoogleAnalyticsTracker", "page view /Android/AlarmClock/News"));
		// Weather's page view is logged only once the weather tab is opened, not at start.
		assertFalse(logged("GoogleAnalyticsTracker", "page view /Android/AlarmClock/Weather"));
		openTab(main, "Weather_Data");
		assertTrue(logged("GoogleAnalyticsTracker", "page view /Android/AlarmClock/Weather"));
	}
}
