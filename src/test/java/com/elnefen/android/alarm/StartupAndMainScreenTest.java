/*
 * Drives the app under Robolectric through start-up, the clock home, navigation, the alert bar,
 * dark mode and feed refreshes, and checks what each screen shows. Host does the system's part. It
 * resets the app's static singletons by reflection, toggles the active network, and runs each
 * started IntentService on the test thread by calling onHandleIntent. Tests usually call
 * Host.initialize first to start StationServer and load config, abbreviations and feeds, then open
 * MainActivity. Some tests later call runServices so feed parsing finishes and its broadcasts
 * refresh the screen already shown.
 */
package com.elnefen.android.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.elnefen.android.alarm.activities.DarkModeActivity;
import com.elnefen.android.alarm.activities.MainActivity;
import com.elnefen.android.alarm.activities.MainSettingsActivity;
import com.elnefen.android.alarm.activities.SplashActivity;
import com.elnefen.android.alarm.bo.AlertBarItem;
import com.elnefen.android.alarm.controls.AlertBar;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.core.HB_StationApp_Description;
import com.elnefen.android.alarm.feed.HB_Feed;
import com.elnefen.android.alarm.global.Global_Static_Methods;
import com.elnefen.android.alarm.mgrs.AlarmAppMgr;
import com.elnefen.android.alarm.mgrs.HTV_AlarmManager;
import com.elnefen.android.alarm.parsers.json.JsonAbbreviationsParser;
import com.elnefen.android.alarm.parsers.json.JsonConfigurationParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import station.StationServer;

/**
 * The start-up and main screen jobs, each once through the app's own classes as the app joins
 * them: the start chain (station up and down), the clock home, the navigation, the alert bar, dark
 * mode and the feeds refreshing the shown screen; then the dark-mode idle rule.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupAndMainScreenTest {

	/** The application with the station's config and abbreviation URLs pointing at a closed port. */
	public static class DeadStationApp extends HTVApplication {
		/**
		 * Built once and then reused, so every getResources call returns the same wrapper rather
		 * than a new one each time.
		 */
		private Resources resources;

		@Override
		public Resources getResources() {
			if (resources == null) {
				Resources base = super.getResources();
				// Wraps the base assets, metrics and configuration, so every lookup except the one
				// override below behaves as the real resources do.
				resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public String getString(int id) {
						// Only getString(int) is redirected, and only for these two ids; any other
						// id, and any other lookup method, falls through to the base resources.
						if (id == R.string.station_config_file_url || id == R.string.weather_abbreviations_file_url) {
							return "http://localhost:1/down.json";
						}
						return super.getString(id);
					}
				};
			}
			return resources;
		}
	}

	/** What each test needs as Android would do it: fresh singletons, services run, the network switch. */
	static class Host {

		/** Every extractor of xml/. */
		static final String[] EXTRACTORS = { "HB_Livebar_ElementExtractor", "HB_News_ElementExtractor", "HB_SchoolClosings_ElementExtractor",
				"HB_Slideshows_ElementExtractor", "HB_Videos_ElementExtractor", "HB_Weather_Alerts_ElementExtractor",
				"HB_Weather_Forecast_Hourly_ElementExtractor", "HB_Weather_Forecast_NDay_ElementExtractor",
				"HB_Weather_Forecast_Text_ElementExtractor", "HB_Weather_Maps_ElementExtractor", "HB_Weather_Overview_ElementExtractor",
				"HB_Weather_Videocast_ElementExtractor" };

		/** The app's singletons outlive a test in Robolectric's class loader: every test starts from new ones. */
		static void reset() throws Exception {
			// Each manager gets a new object from its private no-arg constructor, stored into the
			// static field "instance". The alarm manager and both feed caches are set to null
			// instead.
			fresh(AppMgr.class, "instance");
			fresh(AlarmAppMgr.class, "instance");
			set(HTV_AlarmManager.class, "mgr", null);
			set(HB_Feed.class, "feedProxies", null);
			set(HB_Feed.class, "persistentFeeds", null);
			// Destroyed only when initialised, so the next test starts with a loader that has not
			// been initialised.
			if (ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().destroy();
			}
			// Every test begins online; a test that needs no network calls online(false) after
			// setUp.
			online(true);
		}

		/**
		 * Needs a declared no-arg constructor on the class; without one getDeclaredConstructor
		 * throws NoSuchMethodException and setUp fails.
		 */
		private static void fresh(Class<?> c, String field) throws Exception {
			Constructor<?> k = c.getDeclaredConstructor();
			k.setAccessible(true);
			set(c, field, k.newInstance());
		}

		private static void set(Class<?> c, String field, Object value) throws Exception {
			Field f = c.getDeclaredField(field);
			f.setAccessible(true);
			// The null target limits this helper to static fields: Field.set on an instance field
			// with a null object throws NullPointerException.
			f.set(null, value);
		}

		static void online(boolean on) {
			Application app = RuntimeEnvironment.getApplication();
			// Offline is modelled as having no active network at all (null), not as a disconnected
			// one.
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
					? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
					: null);
		}

		static void idle() {
			// Runs only the main looper tasks already due; it does not move the looper's clock
			// forward.
			shadowOf(Looper.getMainLooper()).idle();
		}

		/** Runs every started service (IntentService.onHandleIntent) until none is left; gives "Class action" of each. */
		static List<String> runServices() throws Exception {
			Application app = RuntimeEnvironment.getApplication();
			List<String> ran = new ArrayList<String>();
			// onHandleIntent is protected, so it is reached by reflection. Invoking the
			// IntentService declaration still dispatches to each subclass's override.
			Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
			handle.setAccessible(true);
			// Each round idles first, so broadcasts and service starts posted by the previous
			// service are handled before the next intent is taken. Services started by services
			// therefore run in later rounds, in start order, and the loop ends once the queue is
			// empty.
			for (Intent i; ; ) {
				idle();
				if ((i = shadowOf(app).getNextStartedService()) == null) {
					return ran;
				}
				// asSubclass throws ClassCastException if the component is not a Service. A
				// started Service that is not an IntentService makes the invoke below throw
				// IllegalArgumentException.
				Class<? extends Service> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
				ran.add(cls.getSimpleName() + (i.getAction() == null ? "" : " " + i.getAction()));
				// onStartCommand is bypassed: the service is created, its intent is handled
				// synchronously on this thread, and it is then destroyed.
				ServiceController<? extends Service> c = Robolectric.buildService(cls, i).create();
				handle.invoke(c.get(), i);
				c.destroy();
			}
		}

		/** The station's config and abbreviations, and the named feeds, loaded as the start-up loads them. */
		static void initialize(String... feeds) {
			// The server is started before parsing so that feed loads have something to fetch
			// from. With no names given, only config and abbreviations are loaded.
			StationServer.start();
			new JsonConfigurationParser().parse(R.raw.config);
			new JsonAbbreviationsParser().parse(R.raw.abbrevation);
			for (String feed : feeds) {
				HB_Feed.loadDataForFeed(feed, RuntimeEnvironment.getApplication());
			}
		}

		static MainActivity mainScreen() {
			// setup() takes the activity through create, start, postCreate, resume and visible.
			// The idle afterwards runs work those steps posted, such as fragment transactions.
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			idle();
			return main;
		}

		static boolean shows(MainActivity main, String tag) {
			Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
			// An absent tag and a fragment that is added but hidden both count as not shown.
			return f != null && f.isVisible();
		}

		static String text(Activity a, int id) {
			return ((TextView) a.findViewById(id)).getText().toString();
		}

		static String nextActivity(Activity a) {
			Intent i = shadowOf(a).getNextStartedActivity();
			// Each call pops one started-activity intent, so a second call sees the next start, or
			// null when none is left.
			return i == null ? null : i.getComponent().getClassName();
		}

		/** Runs the view's running animation to its end, as the screen's frames would. */
		static void endAnimation(View v) {
			Animation a = v.getAnimation();
			// The first call at time 0 fixes the animation's start time. The call at 60000 ms lies
			// past its end, so the animation finishes and its end listener runs; each call of
			// endAnimation thus advances the bar by one animation.
			a.getTransformation(0, new Transformation());
			a.getTransformation(60000, new Transformation());
		}

		/** The alert bar's items, "text | url". */
		static List<String> alerts(AlertBar bar) {
			List<String> items = new ArrayList<String>();
			for (AlertBarItem item : bar.getAlertBarItems()) {
				items.add(item.getText() + " | " + item.getUrl());
			}
			return items;
		}

		static int drawableId(View v) {
			// The drawable resource id the background was inflated from, which lets tests compare
			// it with R.drawable values.
			return shadowOf(v.getBackground()).getCreatedFromResId();
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private static HB_StationApp_Description desc() {
		// Read from the current AppMgr instance, so after the reset it reflects whatever config
		// the test has loaded.
		return AppMgr.instance().getAppDescription();
	}

	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	// start

	@Test
	public void startChainReachesTheMainScreen() throws Exception {
		// Started before the splash screen so the start-up services can fetch config and feeds.
		StationServer.start();
		// Left and brought back before the config is read: each service still starts once.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().restart().start().resume().get();

		// The service names come back in start order, each followed by its action when the intent
		// has one.
		assertEquals(Arrays.asList("InitializeApplicationService", "FeedParsingService FEED_PARSER_GET_PERSISTENT",
				"InitializeAbbreviationService", "SyncSoundService"), Host.runServices());
		assertEquals(MainActivity.class.getName(), Host.nextActivity(splash));
		assertTrue(splash.isFinishing());
		assertTrue(AppMgr.instance().hasbeenInitialized());
		assertFalse(HB_Feed.arrayOfElementsForFeed("weatherCurrentConditions").isEmpty());
		assertEquals("P. Cloudy", AlarmAppMgr.instance().getWeatherAbbreviation("Partly Cloudy"));

		MainActivity main = Host.mainScreen();
		assertFalse(main.isFinishing());
		assertTrue(Host.shows(main, desc().getClockhomeFragmentIdentifier()));
	}

	@Test
	@Config(application = DeadStationApp.class)
	public void stationDownTheBundledConfigStillOpensTheMainScreen() throws Exception {
		// Checks the precondition first: the redirected config URL yields no stream, so the values
		// asserted below ("Springfield") must come from the bundled config.
		assertNull(Global_Static_Methods.getInputStream(HTVApplication.appResources().getString(R.string.station_config_file_url)));
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Host.runServices();

		assertEquals(MainActivity.class.getName(), Host.nextActivity(splash));
		assertTrue(AppMgr.instance().hasbeenInitialized());
		assertEquals("Springfield", desc().getCityname());
		assertEquals("P. Cloudy", AlarmAppMgr.instance().getWeatherAbbreviation("Partly Cloudy"));
		assertTrue(Host.shows(Host.mainScreen(), desc().getClockhomeFragmentIdentifier()));
	}

	// clock home

	@Test
	public void clockHomeShowsTimeCityWeatherAlarmAndLiveBar() throws Exception {
		Host.initialize("weatherCurrentConditions", "weatherForecastHourly", "liveBar");
		HTV_AlarmManager.instance().createDefaultAlarms();
		// Activating the first default alarm is what makes the clock's alarm button use the "on"
		// drawable.
		HTV_AlarmManager.instance().getAllAlarms().get(0).setActive(true);
		MainActivity main = Host.mainScreen();

		Date now = new Date();
		assertEquals(new SimpleDateFormat("EEEE", Locale.US).format(now), Host.text(main, R.id.clockDayTextView));
		assertEquals(new SimpleDateFormat("MMMM d", Locale.US).format(now), Host.text(main, R.id.clockMonthDayTextView));
		// Zero-padded 12-hour hours (01 to 12), so the check holds at any time of day.
		assertTrue(Host.text(main, R.id.clockHoursTextView).matches("0[1-9]|1[0-2]"));
		assertEquals("Springfield", Host.text(main, R.id.clockCityTextView));
		assertEquals("P. Cloudy", Host.text(main, R.id.clockConditionsTextView));
		assertEquals("51\u00B0", Host.text(main, R.id.clockTempTextView));
		// The feels-like and precipitation texts carry a leading space; the temperature does not.
		assertEquals(" 50\u00B0", Host.text(main, R.id.clockFeelsLikeTextView));
		assertEquals(" 10%", Host.text(main, R.id.clockPrecipTextView));
		assertEquals(R.drawable.button_alarm_on, Host.drawableId(main.findViewById(R.id.clockAlarmButton)));
		assertEquals(R.drawable.partlycloudy_background, Host.drawableId(main.findViewById(R.id.mainLayout)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.clockLiveBarLayout).getVisibility());
		assertEquals("LIVE: WXYZ Morning News", Host.text(main, R.id.liveBarDynamicTextView));

		main.findViewById(R.id.clockLiveBarLayout).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://localhost:8765/pages/live.html", open.getDataString());
	}

	// navigation

	@Test
	public void navigationOpensTabsBackReturnsToClockAndOfflineToasts() throws Exception {
		Host.initialize();
		MainActivity main = Host.mainScreen();
		String clock = desc().getClockhomeFragmentIdentifier();

		main.findViewById(R.id.navBarTrafficButton).performClick();
		Host.idle();
		assertTrue(Host.shows(main, desc().getTrafficFragmentIdentifier()));
		assertFalse(Host.shows(main, clock));
		main.onBackPressed();
		Host.idle();
		assertTrue(Host.shows(main, clock));
		assertTrue(main.findViewById(R.id.navBarClockButton).isSelected());

		// Cleared so the next started service read below is the one caused by the weather tap.
		shadowOf(app).clearStartedServices();
		main.findViewById(R.id.navBarWeatherButton).performClick();
		Host.idle();
		assertEquals("There is currently no online content to display", ShadowToast.getTextOfLatestToast());
		// With no weather data yet, the tap shows a toast, asks FeedParsingService for
		// Weather_Data and keeps the clock shown.
		assertEquals("Weather_Data", shadowOf(app).getNextStartedService().getAction());
		assertTrue(Host.shows(main, clock));

		main.findViewById(R.id.navBarSettingsButton).performClick();
		assertEquals(MainSettingsActivity.class.getName(), Host.nextActivity(main));

		// Offline, the news tap is refused with a different toast, and the clock tab stays
		// selected.
		Host.online(false);
		main.findViewById(R.id.navBarNewsButton).performClick();
		Host.idle();
		assertEquals("You must be connected to the internet to see online content", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.shows(main, clock));
		assertTrue(main.findViewById(R.id.navBarClockButton).isSelected());
	}

	// alert bar

	@Test
	public void alertBarCyclesTheConfigsAlerts() throws Exception {
		Host.initialize("newsTopBreaking", "weatherAlerts");
		MainActivity main = Host.mainScreen();
		AlertBar bar = (AlertBar) main.findViewById(R.id.alertBarTextView);
		assertEquals(Arrays.asList("WXYZ Channel 7 - Springfield's news, weather and traffic | http://localhost:8765/pages/about.html",
				"BREAKING NEWS - tap for the latest story | http://localhost:8765/pages/story.html?id=1001",
				"Weather alert in effect for Lincoln County - tap for details | http://localhost:8765/pages/weather_alerts.html"),
				Host.alerts(bar));

		// Each endAnimation call ends one fade. The text changes at the end of a fade out, so the
		// second alert appears only after fade out, fade in and another fade out.
		Host.endAnimation(bar); // fade out: the first alert
		assertEquals("WXYZ Channel 7 - Springfield's news, weather and traffic", bar.getText().toString());
		Host.endAnimation(bar); // fade in
		Host.endAnimation(bar); // fade out: the next one
		assertEquals("BREAKING NEWS - tap for the latest story", bar.getText().toString());
	}

	@Test
	public void aTapOnTheAlertBarOpensTheShownAlert() throws Exception {
		Host.initialize();
		MainActivity main = Host.mainScreen();
		AlertBar bar = (AlertBar) main.findViewById(R.id.alertBarTextView); // one alert: shown at once

		bar.performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertNotNull("a tap on the alert bar opens nothing", open);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://localhost:8765/pages/about.html", open.getDataString());
	}

	// dark mode

	@Test
	public void idleMainScreenGoesDarkShowsTheClockAndATouchReturns() throws Exception {
		Host.initialize("weatherCurrentConditions", "weatherForecastHourly");
		MainActivity main = Host.mainScreen();

		// Sixty-one seconds is past the full idle minute, so the tick below must start dark mode.
		lastTouchSecondsAgo(61);
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		Host.idle();
		Intent dark = shadowOf(main).getNextStartedActivity();
		assertEquals(DarkModeActivity.class.getName(), dark.getComponent().getClassName());

		DarkModeActivity d = Robolectric.buildActivity(DarkModeActivity.class, dark).setup().get();
		assertEquals(new SimpleDateFormat("EEEE", Locale.US).format(new Date()), Host.text(d, R.id.darkDayTextView));
		assertEquals("Springfield", Host.text(d, R.id.darkCityTextView));
		assertEquals("P. Cloudy", Host.text(d, R.id.darkConditionsTextView));
		assertEquals("51\u00B0", Host.text(d, R.id.darkTempTextView));
		assertEquals(" 50\u00B0", Host.text(d, R.id.darkFeelsLikeTextView));
		assertEquals(" 10%", Host.text(d, R.id.darkPrecipTextView));

		shadowOf(d).setIsTaskRoot(false); // the main screen is under it
		d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(d.isFinishing());
		// After the touch has closed dark mode, the manager still reports that dark mode is due.
		assertTrue(AppMgr.instance().shouldGoDark());

		// The clock's settings button opens dark mode directly, without any idle wait.
		main.findViewById(R.id.clockSettingsButton).performClick();
		assertEquals(DarkModeActivity.class.getName(), Host.nextActivity(main));
	}

	// feeds refresh the screen

	@Test
	public void everyExtractorLoadsItsFeedFromTheStation() {
		Host.initialize();
		for (String extractor : Host.EXTRACTORS) {
			// Each extractor must map to at least one feed description; the extractor name becomes
			// the failure message.
			List<String> feeds = HB_Feed.feedDescriptionNamesForExtractorName(extractor);
			assertFalse(extractor, feeds.isEmpty());
			for (String feed : feeds) {
				HB_Feed.loadDataForFeed(feed, app);
				List<Object> items = HB_Feed.arrayOfElementsForFeed(feed);
				assertTrue(feed, items != null && !items.isEmpty());
			}
		}
	}

	@Test
	public void finishedBroadcastRefreshesTheClockAndTheAlertBar() throws Exception {
		Host.initialize();
		MainActivity main = Host.mainScreen();
		// Before the services run, the conditions text is empty and the bar holds only its one
		// config alert. Once the Weather_Data parse has run, the same views show the weather, and
		// the two feed alerts bring the bar to 3 items.
		assertEquals("", Host.text(main, R.id.clockConditionsTextView));
		assertEquals(1, ((AlertBar) main.findViewById(R.id.alertBarTextView)).getAlertBarItems().size());

		assertTrue(Host.runServices().contains("FeedParsingService Weather_Data"));
		assertEquals("P. Cloudy", Host.text(main, R.id.clockConditionsTextView));
		assertEquals("51\u00B0", Host.text(main, R.id.clockTempTextView));
		assertEquals(3, ((AlertBar) main.findViewById(R.id.alertBarTextView)).getAlertBarItems().size());
	}

	@Test
	public void feedNameBroadcastsRefreshTheShownNewsList() throws Exception {
		Host.initialize();
		MainActivity main = Host.mainScreen();
		main.findViewById(R.id.navBarNewsButton).performClick();
		Host.idle();
		assertTrue(Host.shows(main, desc().getNewslistFragmentIdentifier()));
		ListView list = (ListView) main.findViewById(R.id.newsListView);
		// The row count is taken before any feed parse has run, so the growth checked below comes
		// from the News_Data broadcast.
		int before = list.getAdapter().getCount();

		assertTrue(Host.runServices().contains("FeedParsingService News_Data"));
		// More than 8 new rows are required; the message gives both counts when this fails.
		assertTrue(before + " rows before, " + list.getAdapter().getCount() + " after", list.getAdapter().getCount() > before + 8);
	}

	// rule: dark mode after a full idle minute

	@Test
	public void darkModeWaitsForAFullIdleMinuteSinceTheLastTouchAndGoesOnce() throws Exception {
		Host.initialize();
		MainActivity main = Host.mainScreen();

		// Trace: 59 s gives no dark mode; 61 s followed by a touch resets the last action, so
		// again none; exactly 60 s counts as a full minute and starts it; afterwards even 61 s
		// must not start it again.
		lastTouchSecondsAgo(59);
		assertFalse(tickStartsDarkMode(main));
		lastTouchSecondsAgo(61);
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertFalse(tickStartsDarkMode(main));
		lastTouchSecondsAgo(60);
		assertTrue(tickStartsDarkMode(main));
		lastTouchSecondsAgo(61);
		assertFalse(tickStartsDarkMode(main));
	}

	/** The app times idleness on the wall clock, which the test cannot move: the last action is put back instead. */
	private static void lastTouchSecondsAgo(int seconds) {
		// The 1000L keeps the product in long arithmetic before it is subtracted from the
		// wall-clock milliseconds.
		AppMgr.instance().setLastActionforDarkMode(System.currentTimeMillis() - seconds * 1000L);
	}

	private boolean tickStartsDarkMode(MainActivity main) {
		// A time tick triggers the idle check; idle delivers it to receivers. nextActivity
		// consumes the started intent, so each call judges only its own tick.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		Host.idle();
		return DarkModeActivity.class.getName().equals(Host.nextActivity(main));
	}
}
