/*
 * Runs the alarm clock's main screen: a content container that switches among clock, news,
 * weather, traffic, story, slideshow and Facebook fragments, plus a navigation bar, an alert bar
 * and a bottom ad. When the app manager has not been initialized, onCreate sends the user to
 * SplashActivity and finishes. Otherwise navigation and item callbacks swap fragments by tag,
 * reusing a fragment already held by the manager, while refreshData starts FeedParsingService for
 * each feed whose "returned" flag is set and the broadcast receivers set those flags again on
 * "finished". Every touch, click and back press stamps a last-action time, and the once-a-minute
 * tick receiver opens DarkModeActivity after a minute without one while dark mode is armed.
 */
package com.elnefen.android.alarm.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.activities.helpers.MainActivityHelper;
import com.elnefen.android.alarm.bo.HB_Videos_Element;
import com.elnefen.android.alarm.controls.AlertBar;
import com.elnefen.android.alarm.core.AnalyticsFacade;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.core.HB_StationApp_Description;
import com.elnefen.android.alarm.feed.HB_Feed;
import com.elnefen.android.alarm.feed.HB_Feed_Description;
import com.elnefen.android.alarm.fragments.ClockHomeFragment;
import com.elnefen.android.alarm.fragments.FacebookFragment;
import com.elnefen.android.alarm.fragments.NavigationBarFragment;
import com.elnefen.android.alarm.fragments.NewsListFragment;
import com.elnefen.android.alarm.fragments.NewsStoryFragment;
import com.elnefen.android.alarm.fragments.SlideShowFragment;
import com.elnefen.android.alarm.fragments.TrafficFragment;
import com.elnefen.android.alarm.fragments.WeatherListFragment;
import com.elnefen.android.alarm.global.FragmentApprover;
import com.elnefen.android.alarm.global.Global_Static_Methods;
import com.elnefen.android.alarm.interfaces.AdRefreshListener;
import com.elnefen.android.alarm.interfaces.OnFragmentClickedListener;
import com.elnefen.android.alarm.interfaces.OnNewsItemClickedListener;
import com.elnefen.android.alarm.interfaces.OnWeatherItemClickedListener;
import com.elnefen.android.alarm.mgrs.AlarmAppMgr;
import com.elnefen.android.alarm.mgrs.AlarmSharedPreferences;
import com.elnefen.android.alarm.mgrs.HTV_AlarmManager;
import com.elnefen.android.alarm.services.FeedParsingService;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Locale;

public class MainActivity extends FragmentActivity implements
		NavigationBarFragment.OnNavigationClickedListener,
		OnNewsItemClickedListener, OnWeatherItemClickedListener,
		OnFragmentClickedListener, AdRefreshListener {

	/**
	 * Analytics facade taken from AlarmAppMgr in onCreate; it stays null when onCreate redirects
	 * to the splash screen.
	 */
	private AnalyticsFacade ga;
	private RelativeLayout mainLayout;
	private LinearLayout adLayout;
	/**
	 * App description that supplies every fragment tag and ad identifier used below; it is set
	 * only on the initialized path of onCreate.
	 */
	private HB_StationApp_Description app;
	private AlertBar alertBar;

	/**
	 * Taken when the activity object is constructed; every tag and id lookup below goes through
	 * this one manager.
	 */
	private FragmentManager manager = getSupportFragmentManager();

	private MainActivityHelper helper = new MainActivityHelper();

	/**
	 * Each of these four flags is true while no fetch of its feed is outstanding: refreshData
	 * clears a flag when it starts FeedParsingService and the matching receiver sets it again on
	 * "finished". Every receiver's filter includes "finished", so one such broadcast marks all
	 * four feeds returned.
	 */
	private boolean weatherReturned = true;
	private boolean trafficReturned = true;
	private boolean newsReturned = true;
	private boolean alertReturned = true;

	/**
	 * Handler on the main looper; mSetBackground is posted to it from onStart and after a weather
	 * fetch, and removed in onStop and onDestroy.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Guards initImageLoader so onStart calls it at most once until onDestroy destroys the loader
	 * and clears the flag.
	 */
	private boolean imageLoaderInit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the app manager is not ready, the splash screen is launched and this activity
		// finishes; Android then skips onStart, onResume and onPause and goes straight to
		// onDestroy, whose try blocks absorb failures from the fields that were never set.
		if (!AppMgr.instance().hasbeenInitialized()) {
			Intent launch = new Intent(Intent.ACTION_MAIN);
			launch.setClass(HTVApplication.appContext(), SplashActivity.class);
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(launch);
			finish();
		} else {

			ga = AlarmAppMgr.instance().getAnalyticsMgr();

			// The clock is the first content shown, so its page view is recorded here instead of
			// by onNavigationClicked.
			ga.writePageView("Clock", "");

			// Window features must be requested before setContentView adds content, otherwise
			// Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.main_activity);

			mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
			adLayout = (LinearLayout) findViewById(R.id.googleAdLayout);

			app = AppMgr.instance().getAppDescription();

			alertBar = (AlertBar) findViewById(R.id.alertBarTextView);

			// Use the tab button color as the alert bar text color
			String stationHexColor = AlarmAppMgr.instance()
					.getStationTabButtonColor();
			// A string Color.parseColor cannot read throws IllegalArgumentException, which nothing
			// in onCreate catches.
			alertBar.setTextColor(Color.parseColor(stationHexColor));

			// The helper resets the fragments only when the inflated layout contains the content
			// container.
			if (findViewById(R.id.mainContentContainer) != null) {
				helper.resetFragments(manager);
			}

			// Runs on each creation of this activity, so the alarm manager receives this call
			// every time the screen is rebuilt.
			HTV_AlarmManager.instance().createDefaultAlarms();

			refreshBottomAd("clock");

			// Being offline only shows a notice; setup continues and the receivers are still
			// registered.
			if (!Global_Static_Methods.isConnected(HTVApplication.appContext())) {
				Toast.makeText(
						this,
						"You must be connected to the internet to see online content",
						Toast.LENGTH_SHORT).show();
			}

			// Registered here and unregistered only in onDestroy, so the receivers keep running
			// while the activity is stopped.
			registerReceivers();
		}

	}

	protected void onPause() {
		// Ads for this screen are paused by the main activity identifier before the superclass
		// handles the pause.
		AlarmAppMgr.instance().getAdManager()
				.doAdPause(app.getMainActivityIdentifier());
		super.onPause();
	}

	protected void onResume() {
		// Resumes the same ad identifier that onPause paused.
		AlarmAppMgr.instance().getAdManager()
				.doAdResume(app.getMainActivityIdentifier());
		super.onResume();
	}

	protected void onStart() {
		super.onStart();

		// The clock fragment is looked up twice: first to check that it exists, then to check that
		// it is visible, since isVisible on a null result would throw.
		if (manager.findFragmentByTag(app.getClockhomeFragmentIdentifier()) != null
				&& manager.findFragmentByTag(
						app.getClockhomeFragmentIdentifier()).isVisible()) {
			// Make sure the clock button is highlighted
			if (manager.findFragmentById(R.id.navigationFragment) != null) {
				NavigationBarFragment nvb = (NavigationBarFragment) manager
						.findFragmentById(R.id.navigationFragment);
				nvb.resetButtons();
			}
		}

		// Read on every start, so a change made in the settings screen takes effect when the user
		// returns here.
		if (AlarmSharedPreferences.getKeepScreenOn()) {
			Log.i("alarm", "keep screen on");
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Restarting the idle clock and arming dark mode here undoes the disarming done by goDark,
		// onUserLeaveHint and the video launches when the user comes back.
		AppMgr.instance().setLastActionforDarkMode(System.currentTimeMillis());
		Log.i("alarm", "setShouldGoDark(true)");
		AppMgr.instance().setShouldGoDark(true);
		mHandler.post(mSetBackground);

		// startUp is paired with the shutDown call in onStop.
		alertBar.updateAlerts();
		alertBar.startUp();

		// Called on every start; the returned flags keep a feed from being fetched again while a
		// fetch for it is still running.
		refreshData();
		Log.i("alarm", "application on create init image loader");
		// Initialize the image loader only once per activity lifetime
		if (imageLoaderInit == false) {
			try {
				// The flag is set before the call, so a failed initialization is not retried on
				// the next start; only onDestroy clears it.
				imageLoaderInit = true;
				initImageLoader(HTVApplication.appContext());
			} catch (Exception e) {
				Log.e("initImageLoader", "error initializing");
			}
		}

	}

	/**
	 * Builds the Universal Image Loader singleton: worker threads run at NORM_PRIORITY - 2 (5 - 2
	 * = 3), one size per image is kept in memory, disc cache files get MD5 names and LIFO order
	 * loads the most recently requested image first. Any exception is logged and the loader stays
	 * uninitialized.
	 */
	public static void initImageLoader(Context context) {
		try {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context).threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			// Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(config);
		} catch (Exception e) {
			Log.e("ImageLoaderConfiguration",
					"error ImageLoaderConfiguration");
		}
	}

	protected void onStop() {
		super.onStop();

		// Each shutdown step has its own try so a failure in the alert bar does not keep the
		// background runnable queued.
		try {
			alertBar.shutDown();
		} catch (Exception e) {
			Log.e("alarm", "error = " + e.getMessage());
		}

		try {
			mHandler.removeCallbacks(mSetBackground);
		} catch (Exception e) {
			Log.e("alarm", "error = " + e.getMessage());
		}

	}

	/**
	 * Dark mode is disarmed before the launch so later ticks do not start DarkModeActivity again;
	 * REORDER_TO_FRONT brings an existing DarkModeActivity instance forward instead of stacking a
	 * new one.
	 */
	public void goDark() {
		Log.i("alarm", "setShouldGoDark(false)");
		AppMgr.instance().setShouldGoDark(false);
		Intent intent = new Intent(this, DarkModeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	/**
	 * Wrapped as a Runnable so onStart and the weather receiver can queue the background update on
	 * the main looper and onStop can cancel it.
	 */
	private final Runnable mSetBackground = new Runnable() {

		@Override
		public void run() {
			setMainLayoutBackground();
		}

	};

	private void setMainLayoutBackground() {
		helper.setMainLayoutBackground(mainLayout);
	}

	/**
	 * Handles navigation bar actions. Each tab follows one pattern: if no fragment has the tab's
	 * tag, a new one replaces the content; if one exists but is hidden, that same instance is put
	 * back and keeps its state; if it is already visible nothing happens, so no ad refresh or page
	 * view is written. For example, tapping News while the news list is showing does nothing.
	 */
	@Override
	public void onNavigationClicked(String action) {

		// Any navigation tap counts as user activity and postpones dark mode.
		AppMgr.instance().setLastActionforDarkMode(System.currentTimeMillis());

		if (action.equals("Configure")) {

			// Settings opens as a separate activity; the content fragment is left as it is.
			Intent intent = new Intent(this, MainSettingsActivity.class);
			startActivity(intent);
			ga.writePageView("Settings", "");
		}

		if (action.equals("Clock_Data")) {
			if (manager
					.findFragmentByTag(app.getClockhomeFragmentIdentifier()) == null) {
				refreshBottomAd("clock");
				ga.writePageView("Clock", "");
				FragmentTransaction transaction = manager.beginTransaction();

				ClockHomeFragment clockFragment = new ClockHomeFragment();
				transaction.replace(R.id.mainContentContainer, clockFragment,
						app.getClockhomeFragmentIdentifier());
				transaction.commit();
			} else {
				if (!manager.findFragmentByTag(
						app.getClockhomeFragmentIdentifier()).isVisible()) {
					refreshBottomAd("clock");
					ga.writePageView("Clock", "");
					FragmentTransaction transaction = manager
							.beginTransaction();
					transaction.replace(
							R.id.mainContentContainer,
							manager.findFragmentByTag(app
									.getClockhomeFragmentIdentifier()), app
									.getClockhomeFragmentIdentifier());
					transaction.commit();
				}
			}
		}

		if (action.equals("News_Data")) {

			if (!Global_Static_Methods.isConnected(HTVApplication.appContext())) {
				Toast.makeText(
						this,
						"You must be connected to the internet to see online content",
						Toast.LENGTH_SHORT).show();

				// Reset the navigation bar
				if (manager.findFragmentById(R.id.navigationFragment) != null) {
					NavigationBarFragment nvb = (NavigationBarFragment) manager
							.findFragmentById(R.id.navigationFragment);
					nvb.resetButtons();
				}

			} else {

				// The news list is shown only when FragmentApprover reports content for News_Data;
				// otherwise a news fetch is started at once.
				if (FragmentApprover.somethingToShow("News_Data")) {

					if (manager.findFragmentByTag(app
							.getNewslistFragmentIdentifier()) == null) {
						refreshBottomAd("news");
						ga.writePageView("News", "");

						FragmentTransaction transaction = manager
								.beginTransaction();

						NewsListFragment newsFragment = new NewsListFragment();
						transaction.replace(R.id.mainContentContainer,
								newsFragment, app.getNewslistFragmentIdentifier());

						transaction.commit();
					} else {
						if (!manager.findFragmentByTag(
								app.getNewslistFragmentIdentifier()).isVisible()) {
							refreshBottomAd("news");
							ga.writePageView("News", "");
							FragmentTransaction transaction = manager
									.beginTransaction();
							transaction
									.replace(
											R.id.mainContentContainer,
											manager.findFragmentByTag(app
													.getNewslistFragmentIdentifier()),
											app.getNewslistFragmentIdentifier());
							transaction.commit();
						}
					}

				} else {
					
					Toast.makeText(
							this,
							"There is currently no online content to display",
							Toast.LENGTH_SHORT).show();

					// Clearing the flag before starting the service keeps refreshData from
					// starting a second news fetch until "finished" arrives.
					newsReturned = false;

					Intent feedIntent = new Intent(this, FeedParsingService.class);
					feedIntent.setAction("News_Data");
					startService(feedIntent);
				}
			}
		}

		if (action.equals("Traffic_Data")) {

			if (!Global_Static_Methods.isConnected(HTVApplication.appContext())) {
				Toast.makeText(
						this,
						"You must be connected to the internet to see online content",
						Toast.LENGTH_SHORT).show();

				// Reset the navigation bar
				if (manager.findFragmentById(R.id.navigationFragment) != null) {
					NavigationBarFragment nvb = (NavigationBarFragment) manager
							.findFragmentById(R.id.navigationFragment);
					nvb.resetButtons();
				}

			} else {

				// Traffic is shown only when its feed description exists and has a non-blank
				// original URL; unlike news and weather, no fetch is started when there is nothing
				// to show.
				HB_Feed_Description feed = HB_Feed
						.feedDescriptionForName("Traffic_Data");
				if (feed != null) {
					if (feed.getDataService_URLString_original() != null
							&& !feed.getDataService_URLString_original().trim()
									.equals("")) {

						if (manager.findFragmentByTag(app
								.getTrafficFragmentIdentifier()) == null) {
							refreshBottomAd("traffic");
							ga.writePageView("Traffic", "");

							FragmentTransaction transaction = manager
									.beginTransaction();

							TrafficFragment trafficFragment = new TrafficFragment();

							Bundle bundle = new Bundle();
							// The URL reaches the fragment only through the arguments of a newly
							// created instance; a reused fragment keeps the arguments it was
							// created with.
							bundle.putString("trafficURL",
									feed.getDataService_URLString_original());
							trafficFragment.setArguments(bundle);

							transaction.replace(R.id.mainContentContainer,
									trafficFragment, app
											.getTrafficFragmentIdentifier());
							transaction.commit();
						} else {
							if (!manager.findFragmentByTag(
									app.getTrafficFragmentIdentifier())
									.isVisible()) {
								refreshBottomAd("traffic");
								ga.writePageView("Traffic", "");
								FragmentTransaction transaction = manager
										.beginTransaction();
								transaction
										.replace(
												R.id.mainContentContainer,
												manager.findFragmentByTag(app
														.getTrafficFragmentIdentifier()),
												app.getTrafficFragmentIdentifier());
								transaction.commit();
							}
						}

					} else {
						Toast.makeText(
								this,
								"There is currently no online content to display",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(
							this,
							"There is currently no online content to display",
							Toast.LENGTH_SHORT).show();
				}

			}
		}

		if (action.equals("Weather_Data")) {
			
			if (!Global_Static_Methods.isConnected(HTVApplication.appContext())) {
				Toast.makeText(
						this,
						"You must be connected to the internet to see online content",
						Toast.LENGTH_SHORT).show();

				// Reset the navigation bar
				if (manager.findFragmentById(R.id.navigationFragment) != null) {
					NavigationBarFragment nvb = (NavigationBarFragment) manager
							.findFragmentById(R.id.navigationFragment);
					nvb.resetButtons();
				}

			} else {
				// Weather opens when either the daily or the hourly forecast feed has something to
				// show.
				if (FragmentApprover.somethingToShow("Weather_Data")
						|| FragmentApprover
								.somethingToShow("weatherForecastHourly")) {

					if (manager.findFragmentByTag(app
							.getWeatherlistFragmentIdentifier()) == null) {
						refreshBottomAd("weather");
						ga.writePageView("Weather", "");

						FragmentTransaction transaction = manager
								.beginTransaction();

						WeatherListFragment weatherFragment = new WeatherListFragment();

						transaction.replace(R.id.mainContentContainer,
								weatherFragment, app.getWeatherlistFragmentIdentifier());

						transaction.commit();
					} else {
						if (!manager.findFragmentByTag(
								app.getWeatherlistFragmentIdentifier()).isVisible()) {
							refreshBottomAd("weather");
							ga.writePageView("Weather", "");
							FragmentTransaction transaction = manager
									.beginTransaction();
							transaction
									.replace(
											R.id.mainContentContainer,
											manager.findFragmentByTag(app
													.getWeatherlistFragmentIdentifier()),
											app.getWeatherlistFragmentIdentifier());
							transaction.commit();
						}
					}

					// Make sure the correct button is highlighted
					NavigationBarFragment nvb = (NavigationBarFragment) manager
							.findFragmentById(R.id.navigationFragment);
					nvb.setButtons(R.id.navBarWeatherButton);
					
				} else {
					Toast.makeText(
							this,
							"There is currently no online content to display",
							Toast.LENGTH_SHORT).show();

					// As for news, the flag is cleared so refreshData does not start a second
					// weather fetch while this one runs.
					weatherReturned = false;

					Intent feedIntent = new Intent(this, FeedParsingService.class);
					feedIntent.setAction("Weather_Data");
					startService(feedIntent);
				}
			}
		}

	}

	/**
	 * Opens a news item. Empty sourceFeed and target do nothing, and "refreshData" with an empty
	 * target only refreshes feeds. With isTargetFragment the item opens as a story, slideshow or
	 * Facebook fragment on the back stack; otherwise a video plays in VideoActivity or an html
	 * feed opens as an external link.
	 */
	@Override
	public void onNewsItemClicked(String sourceFeed, String target,
			int sourceIndex, boolean isTargetFragment) {

		// Stamped before any check, so even an ignored click postpones dark mode.
		AppMgr.instance().setLastActionforDarkMode(System.currentTimeMillis());

		if (sourceFeed.equals("") && target.equals("")) {
			return;
		} else {

			if (sourceFeed.equals("refreshData") && target.equals("")) {
				refreshData();
			} else {
				// Any exception escaping the inner steps, for example from get(sourceIndex) or
				// from a null schema, lands in the outer catch, which shows the "temporarily not
				// available" toast.
				try {

					if (!Global_Static_Methods
							.isConnected(HTVApplication.appContext())) {
						Toast.makeText(
								this,
								"You must be connected to the internet to see online content",
								Toast.LENGTH_SHORT).show();
					} else {

						if (isTargetFragment) {

							HB_Feed_Description feed = HB_Feed
									.feedDescriptionForName(sourceFeed);

							if (feed != null) {

								// If the schema is not web view, display the
								// story as a fragment
								if (!feed.getSchema().trim()
										.toLowerCase(Locale.US).equals("html")) {

									if (feed.getPublishedItems().get(
											sourceIndex) != null) {

										// Only the story and slideshow tags open anything here;
										// any other target returns silently.
										if (target.equals(AppMgr.instance()
												.getAppDescription()
												.getNewsstoryFragmentIdentifier())) {

											NewsStoryFragment storyFragment = new NewsStoryFragment();
											FragmentTransaction transaction = manager
													.beginTransaction();

											// Hide the navigation fragment, if
											// it is visible
											if (manager
													.findFragmentById(R.id.navigationFragment) != null
													&& manager
															.findFragmentById(
																	R.id.navigationFragment)
															.isVisible()) {
												transaction
														.hide(getSupportFragmentManager()
																.findFragmentById(
																		R.id.navigationFragment));
											}

											// Only the feed name and index are passed, so the
											// fragment looks the item up itself from the feed.
											Bundle bundle = new Bundle();
											bundle.putString("sourceFeed",
													sourceFeed);
											bundle.putInt("sourceIndex",
													sourceIndex);
											storyFragment.setArguments(bundle);
											transaction
													.replace(
															R.id.mainContentContainer,
															storyFragment,
															AppMgr.instance()
																	.getAppDescription()
																	.getNewsstoryFragmentIdentifier());
											// Adding the transaction to the back stack lets the
											// default back press reverse it, which restores the
											// previous fragment and shows the navigation bar
											// again.
											transaction.addToBackStack(null);

											transaction.commit();
										} else if (target
												.equals(AppMgr.instance()
														.getAppDescription()
														.getSlideshowFragmentIdentifier())) {
											SlideShowFragment slideFragment = new SlideShowFragment();
											FragmentTransaction transaction = manager
													.beginTransaction();

											// Hide the navigation fragment, if
											// it is visible
											if (manager
													.findFragmentById(R.id.navigationFragment) != null
													&& manager
															.findFragmentById(
																	R.id.navigationFragment)
															.isVisible()) {
												transaction
														.hide(getSupportFragmentManager()
																.findFragmentById(
																		R.id.navigationFragment));
											}

											Bundle bundle = new Bundle();
											bundle.putString("sourceFeed",
													sourceFeed);
											bundle.putInt("sourceIndex",
													sourceIndex);
											slideFragment.setArguments(bundle);
											transaction
													.replace(
															R.id.mainContentContainer,
															slideFragment,
															AppMgr.instance()
																	.getAppDescription()
																	.getSlideshowFragmentIdentifier());
											transaction.addToBackStack(null);

											transaction.commit();
										}

									} else {
										Toast.makeText(
												this,
												"Sorry. This online content is temporarily not available.",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									// For html feeds only the Facebook target is handled; its
									// original URL is passed to the fragment as "facebookURL".
									if (target.equals(AppMgr.instance()
											.getAppDescription()
											.getFacebookFragmentIdentifier())) {

										if (feed.getDataService_URLString_original() != null
												&& !feed.getDataService_URLString_original()
														.trim().equals("")) {

											FragmentTransaction transaction = manager
													.beginTransaction();

											// Hide the navigation fragment, if
											// it is visible
											if (manager
													.findFragmentById(R.id.navigationFragment) != null
													&& manager
															.findFragmentById(
																	R.id.navigationFragment)
															.isVisible()) {
												transaction
														.hide(getSupportFragmentManager()
																.findFragmentById(
																		R.id.navigationFragment));
											}

											FacebookFragment facebookFragment = new FacebookFragment();

											Bundle bundle = new Bundle();
											bundle.putString(
													"facebookURL",
													feed.getDataService_URLString_original());
											facebookFragment
													.setArguments(bundle);
											transaction
													.replace(
															R.id.mainContentContainer,
															facebookFragment,
															app.getFacebookFragmentIdentifier());
											transaction.addToBackStack(null);

											transaction.commit();

										} else {
											Toast.makeText(
													this,
													"There is currently no online content to display",
													Toast.LENGTH_SHORT).show();
										}

									} else {
										Toast.makeText(
												this,
												"There is currently no online content to display",
												Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								Toast.makeText(
										this,
										"Sorry. This online content is temporarily not available.",
										Toast.LENGTH_SHORT).show();
							}

						} else {
							// The non-fragment path has its own try, so its failures show the
							// toast without reaching the outer catch.
							try {
								HB_Feed_Description feed = HB_Feed
										.feedDescriptionForName(sourceFeed);

								if (feed != null) {

									// If the schema is not web view, play
									// the item as a video
									if (!feed.getSchema().trim()
											.toLowerCase(Locale.US)
											.equals("html")) {

										if (feed.getPublishedItems().get(
												sourceIndex) != null) {

											// For non-html feeds only the "VideoActivity" target
											// is acted on; other targets return silently.
											if (target
													.equals("VideoActivity")) {

												// An element of another type makes this cast throw
												// ClassCastException, which the surrounding catch
												// turns into the toast.
												HB_Videos_Element video = (HB_Videos_Element) feed
														.getPublishedItems()
														.get(sourceIndex);

												if (video
														.getVideo_URLString() != null
														&& !video
																.getVideo_URLString()
																.trim()
																.equals("")) {

													AlarmAppMgr
															.instance()
															.getAnalyticsMgr()
															.writePageView(
																	"Trending Videos/"
																			+ video.getTitle(),
																	"");
													Log.i("alarm",
															"setShouldGoDark(false)");
													// Disarmed before launching so the tick receiver,
													// still registered here, does not start
													// DarkModeActivity over the playing video; onStart
													// re-arms it when the user returns.
													AppMgr.instance()
															.setShouldGoDark(false);

													Intent intent = new Intent(
															this,
															VideoActivity.class);
													intent.putExtra(
															"videoURL",
															video.getVideo_URLString());
													startActivity(intent);

												} else {
													// If we get to here, the
													// video URL is missing
													Toast.makeText(
															this,
															"Sorry. This online content is temporarily not available.",
															Toast.LENGTH_SHORT)
															.show();
												}

											}
										} else {
											// If we get to here, the story is
											// null
											Toast.makeText(
													this,
													"Sorry. This online content is temporarily not available.",
													Toast.LENGTH_SHORT).show();
										}
									} else {

										// Launch the url as an external link
										try {

											// The URL is looked up by the source feed name; a
											// blank or null value shows the toast instead of
											// launching.
											if (feed.getDataService_URLString(sourceFeed) != null
													&& !feed.getDataService_URLString(
															sourceFeed).trim()
															.equals("")) {

												Intent linkIntent = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse(feed
																.getDataService_URLString(sourceFeed)));

												// With NO_HISTORY the viewer activity is not kept in
												// the history stack once the user leaves it; if no
												// app can handle the URL, startActivity throws and
												// the catch shows the toast.
												linkIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
												startActivity(linkIntent);

											} else {
												Toast.makeText(
														this,
														"Sorry. This online content is temporarily not available.",
														Toast.LENGTH_SHORT)
														.show();
											}
										} catch (Exception e) {
											Toast.makeText(
													this,
													"Sorry. This online content is temporarily not available.",
													Toast.LENGTH_SHORT).show();
										}
									}
								} else {
									// If we get to here, the feed is null
									Toast.makeText(
											this,
											"Sorry. This online content is temporarily not available.",
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								Log.i("alarm", "inner exception");
								e.printStackTrace();
								Toast.makeText(
										this,
										"Sorry. This online content is temporarily not available.",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					Log.i("alarm", "outer exception");
					e.printStackTrace();
					Toast.makeText(
							this,
							"Sorry. This online content is temporarily not available.",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Receives News_Data subfeed actions and "finished". For each known subfeed action the news
	 * list is refreshed only when that feed now has at least one element and the list fragment
	 * exists and is visible; actions not matched by the chain are ignored.
	 */
	private BroadcastReceiver newsAlarmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("finished")) {
				newsReturned = true;
			} else if (intent.getAction().equals("newsTopBreaking")) {
				Log.d("NewsFragment", "newsTopBreaking returned");
				if (HB_Feed.arrayOfElementsForFeed("newsTopBreaking") != null
						&& HB_Feed.arrayOfElementsForFeed("newsTopBreaking")
								.size() > 0
						&& manager.findFragmentByTag(app
								.getNewslistFragmentIdentifier()) != null
						&& manager.findFragmentByTag(
								app.getNewslistFragmentIdentifier())
								.isVisible()) {
					NewsListFragment nlf = (NewsListFragment) manager
							.findFragmentByTag(app
									.getNewslistFragmentIdentifier());
					nlf.refreshList();
				}
			} else if (intent.getAction().equals("News_Trending")) {
				Log.d("NewsFragment", "News_Trending returned");
				if (HB_Feed.arrayOfElementsForFeed("News_Trending") != null
						&& HB_Feed.arrayOfElementsForFeed("News_Trending")
								.size() > 0
						&& manager.findFragmentByTag(app
								.getNewslistFragmentIdentifier()) != null
						&& manager.findFragmentByTag(
								app.getNewslistFragmentIdentifier())
								.isVisible()) {
					NewsListFragment nlf = (NewsListFragment) manager
							.findFragmentByTag(app
									.getNewslistFragmentIdentifier());
					nlf.refreshList();
				}
			} else if (intent.getAction().equals("Videos_Trending")) {
				Log.d("NewsFragment", "Videos_Trending returned");
				if (HB_Feed.arrayOfElementsForFeed("Videos_Trending") != null
						&& HB_Feed.arrayOfElementsForFeed("Videos_Trending")
								.size() > 0
						&& manager.findFragmentByTag(app
								.getNewslistFragmentIdentifier()) != null
						&& manager.findFragmentByTag(
								app.getNewslistFragmentIdentifier())
								.isVisible()) {
					NewsListFragment nlf = (NewsListFragment) manager
							.findFragmentByTag(app
									.getNewslistFragmentIdentifier());
					nlf.refreshList();
				}
			} else if (intent.getAction().equals("Slideshows_Trending")) {
				Log.d("NewsFragment", "Slideshows_Trending returned");
				if (HB_Feed.arrayOfElementsForFeed("Slideshows_Trending") != null
						&& HB_Feed.arrayOfElementsForFeed("Slideshows_Trending")
								.size() > 0
						&& manager.findFragmentByTag(app
								.getNewslistFragmentIdentifier()) != null
						&& manager.findFragmentByTag(
								app.getNewslistFragmentIdentifier())
								.isVisible()) {
					NewsListFragment nlf = (NewsListFragment) manager
							.findFragmentByTag(app
									.getNewslistFragmentIdentifier());
					nlf.refreshList();
				}
			} else if (intent.getAction().equals("Slideshows_uLocal")) {
				Log.d("NewsFragment", "Slideshows_uLocal returned");
				if (HB_Feed.arrayOfElementsForFeed("Slideshows_uLocal") != null
						&& HB_Feed.arrayOfElementsForFeed("Slideshows_uLocal")
								.size() > 0
						&& manager.findFragmentByTag(app
								.getNewslistFragmentIdentifier()) != null
						&& manager.findFragmentByTag(
								app.getNewslistFragmentIdentifier())
								.isVisible()) {
					NewsListFragment nlf = (NewsListFragment) manager
							.findFragmentByTag(app
									.getNewslistFragmentIdentifier());
					nlf.refreshList();
				}
			} else if (intent.getAction().toLowerCase(Locale.US)
					.equals("facebook")) {
				Log.d("NewsFrag", "Facebook returned");
				if (HB_Feed.feedDescriptionForName("Facebook")
						.getDataService_URLString_original() != null
						&& !HB_Feed.feedDescriptionForName("Facebook")
								.getDataService_URLString_original().equals("")
						&& manager.findFragmentByTag(app
								.getNewslistFragmentIdentifier()) != null
						&& manager.findFragmentByTag(
								app.getNewslistFragmentIdentifier())
								.isVisible()) {
					NewsListFragment nlf = (NewsListFragment) manager
							.findFragmentByTag(app
									.getNewslistFragmentIdentifier());
					nlf.refreshList();
				}
			}
		}
	};

	/**
	 * Receives Weather_Data subfeed actions and "finished"; radar and videocast thumbnail actions
	 * refresh the weather list only when their feed has elements and the list is visible.
	 */
	private BroadcastReceiver weatherAlarmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("finished")) {
				// After a weather fetch the clock's conditions are refreshed if the clock is
				// visible, and the background update is queued again.
				weatherReturned = true;

				if (manager.findFragmentByTag(app
						.getClockhomeFragmentIdentifier()) != null
						&& manager.findFragmentByTag(
								app.getClockhomeFragmentIdentifier())
								.isVisible()) {
					ClockHomeFragment chf = (ClockHomeFragment) manager
							.findFragmentByTag(app
									.getClockhomeFragmentIdentifier());
					chf.refreshConditions();
				}

				mHandler.post(mSetBackground);
			} else if (intent.getAction().equals("mapThumbnailForRadar")) {
				Log.d("WeatherFragment", "mapThumbnailForRadar returned");
				if (HB_Feed.arrayOfElementsForFeed("mapThumbnailForRadar") != null
						&& HB_Feed.arrayOfElementsForFeed("mapThumbnailForRadar")
								.size() > 0
						&& manager.findFragmentByTag(app
								.getWeatherlistFragmentIdentifier()) != null
						&& manager.findFragmentByTag(
								app.getWeatherlistFragmentIdentifier())
								.isVisible()) {
					WeatherListFragment wlf = (WeatherListFragment) manager
							.findFragmentByTag(app
									.getWeatherlistFragmentIdentifier());
					wlf.refreshList();
				}
			} else if (intent.getAction().equals("videocastThumbnailData")) {
				
				Log.d("WeatherFragment", "mapThumbnailForRadar returned");
				if (HB_Feed.arrayOfElementsForFeed("videocastThumbnailData") != null
						&& HB_Feed.arrayOfElementsForFeed("videocastThumbnailData").size() > 0
						&& manager.findFragmentByTag(
								app.getWeatherlistFragmentIdentifier()) != null
						&& manager.findFragmentByTag(
								app.getWeatherlistFragmentIdentifier())
								.isVisible()) {
					WeatherListFragment wlf = (WeatherListFragment) manager
							.findFragmentByTag(app
									.getWeatherlistFragmentIdentifier());
					wlf.refreshList();
				}
				
			} 
		}
	};

	/**
	 * Its filter also lists "Traffic_Data", but only "finished" changes anything: it marks traffic
	 * as returned.
	 */
	private BroadcastReceiver trafficReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("finished")) {
				trafficReturned = true;
			}
		}
	};

	/**
	 * Subfeed actions from alert_data are delivered here but ignored; "finished" marks alerts
	 * returned and reloads the alert bar.
	 */
	private BroadcastReceiver alertAlarmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("finished")) {
				alertReturned = true;
				alertBar.updateAlerts();
			}
		}
	};
	
	
	/**
	 * ACTION_TIME_TICK arrives once a minute. Dark mode starts when it is armed and the last
	 * action is older than now - 60000 + 1 ms, that is at least 60 s ago. Example: last action at
	 * T; the tick at T + 59999 compares T < T, false; the tick at T + 60000 compares T < T + 1,
	 * true. With one tick per minute the idle time before going dark lies between 60 and 120
	 * seconds.
	 */
	private BroadcastReceiver tickReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("tickReceiver", "main received tick");

			if (AppMgr.instance().shouldGoDark() == true
					&& AppMgr.instance().getLastActionforDarkMode() < System
							.currentTimeMillis() - (60 * 1000) + 1) {
				goDark();
			}

		}

	};

	/**
	 * Each receiver is registered in its own try, so a missing feed description, which makes
	 * getSubfeedNames throw on null, skips only that receiver. A receiver left unregistered makes
	 * the matching unregisterReceiver in onDestroy throw, which is swallowed there.
	 */
	private void registerReceivers() {

		try {
			IntentFilter newsFilter = new IntentFilter();
			for (String feedname : HB_Feed
					.feedDescriptionForName("News_Data").getSubfeedNames()) {
				newsFilter.addAction(feedname);
			}
			newsFilter.addAction("finished");
			registerReceiver(newsAlarmReceiver, newsFilter);
		} catch (Exception e) {
			Log.e("registerReceivers", "news error: " + e.getMessage());
		}

		try {
			// The time tick is registered from code, the way Android requires for
			// ACTION_TIME_TICK.
			registerReceiver(tickReceiver, new IntentFilter(
					Intent.ACTION_TIME_TICK));
		} catch (Exception e) {
			Log.e("registerReceivers", "tick error: " + e.getMessage());
		}

		try {
			IntentFilter alertFilter = new IntentFilter();
			for (String feedname : HB_Feed.feedDescriptionForName("alert_data")
					.getSubfeedNames()) {
				alertFilter.addAction(feedname);
			}
			alertFilter.addAction("finished");
			registerReceiver(alertAlarmReceiver, alertFilter);
		} catch (Exception e) {
			Log.e("registerReceivers", "news error: " + e.getMessage());
		}

		try {
			IntentFilter weatherFilter = new IntentFilter();
			for (String feedname : HB_Feed.feedDescriptionForName(
					"Weather_Data").getSubfeedNames()) {
				weatherFilter.addAction(feedname);
			}
			weatherFilter.addAction("finished");
			registerReceiver(weatherAlarmReceiver, weatherFilter);
		} catch (Exception e) {
			Log.e("registerReceivers", "weather error: " + e.getMessage());
		}

		try {
			IntentFilter trafficFilter = new IntentFilter();
			// Traffic listens to the fixed "Traffic_Data" action rather than to subfeed names.
			trafficFilter.addAction("Traffic_Data");
			trafficFilter.addAction("finished");
			registerReceiver(trafficReceiver, trafficFilter);
		} catch (Exception e) {
			Log.e("registerReceivers", "traffic error: " + e.getMessage());
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// All these steps share one try, so the first failure, such as a null app after the splash
		// redirect, skips the rest of the block.
		try {
			Log.i("alarm", "mainActivity onDestroy");
			AlarmAppMgr.instance().getAdManager()
					.doAdDestroy(app.getMainActivityIdentifier());
			AlarmAppMgr
					.instance()
					.getAdManager()
					.doAdDestroy(
							AppMgr.instance().getAppDescription()
									.getWeatherlistFragmentIdentifier());
			AlarmAppMgr
					.instance()
					.getAdManager()
					.doAdDestroy(
							AppMgr.instance().getAppDescription()
									.getNewslistFragmentIdentifier());
			// Ads for the main activity and both list fragments are destroyed by identifier before
			// the ad manager itself is destroyed.
			AlarmAppMgr.instance().getAdManager().destroy();

			Log.i("alarm", "setShouldGoDark(false)");
			AppMgr.instance().setShouldGoDark(false);

			alertBar.shutDown();
			mHandler.removeCallbacks(mSetBackground);
		} catch (Exception e) {
		}

		// Each receiver is unregistered in its own try, since unregistering one that was never
		// registered throws and must not stop the others.
		try {
			unregisterReceiver(newsAlarmReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(tickReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(trafficReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(weatherAlarmReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(alertAlarmReceiver);
		} catch (Exception e) {
		}

		try {
			Log.i("alarm", "clear cache");
			// The loader is a singleton, so it is cleared and destroyed here and the flag reset,
			// letting a later start initialize it again.
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().destroy();
			imageLoaderInit = false;
		} catch (Exception e) {
			Log.e("alarm", "error clear cache = " + e.getMessage());

		}

	}

	/**
	 * Leaving by Home or a task switch disarms dark mode, so the still-registered tick receiver
	 * does not bring DarkModeActivity over another app; onStart re-arms it.
	 */
	protected void onUserLeaveHint() {
		Log.i("alarm", "setShouldGoDark(false)");
		AppMgr.instance().setShouldGoDark(false);
		super.onUserLeaveHint();
	}

	/**
	 * Opens a weather item. Empty arguments do nothing and "refreshData" only refreshes feeds.
	 * "VideoActivity" plays the element at sourceIndex of sourceFeed, "radarURL" opens the feed's
	 * URL externally, and any other target shows the toast.
	 */
	@Override
	public void onWeatherItemClicked(String sourceFeed, String target,
			int sourceIndex, boolean isFragment) {

		AppMgr.instance().setLastActionforDarkMode(System.currentTimeMillis());

		if (sourceFeed.equals("") && target.equals("")) {
			return;
		} else {

			if (sourceFeed.equals("refreshData") && target.equals("")) {
				refreshData();
			} else {

				try {

					if (!Global_Static_Methods
							.isConnected(HTVApplication.appContext())) {
						Toast.makeText(
								this,
								"You must be connected to the internet to see online content",
								Toast.LENGTH_SHORT).show();
					} else {

						if (target.equals("VideoActivity")) {

							if (HB_Feed.arrayOfElementsForFeed(sourceFeed) != null
									&& HB_Feed.arrayOfElementsForFeed(
											sourceFeed).size() > 0) {

								// An index beyond the list makes get throw; the method's catch
								// turns that into the toast.
								HB_Videos_Element video = (HB_Videos_Element) HB_Feed
										.arrayOfElementsForFeed(sourceFeed).get(
												sourceIndex);
								if (video.getVideo_URLString() != null
										&& !video.getVideo_URLString().trim()
												.equals("")) {

									AlarmAppMgr
											.instance()
											.getAnalyticsMgr()
											.writePageView(
													"Weather/Video/"
															+ video.getTitle(),
													"");
									Log.i("alarm", "setShouldGoDark(false)");
									AppMgr.instance().setShouldGoDark(false);

									Intent intent = new Intent(this,
											VideoActivity.class);
									intent.putExtra("videoURL",
											video.getVideo_URLString());
									startActivity(intent);

								} else {
									// If we get to here, the video URL is
									// missing
									Toast.makeText(
											this,
											"Sorry. This online content is temporarily not available.",
											Toast.LENGTH_SHORT).show();
								}

							} else {
								// If we get to here, the array of videos is
								// null or empty
								Toast.makeText(
										this,
										"Sorry. This online content is temporarily not available.",
										Toast.LENGTH_SHORT).show();
							}

						} else if (target.equals("radarURL")) {
							// Open the radar feed URL in an external viewer

							HB_Feed_Description feed = HB_Feed
									.feedDescriptionForName(sourceFeed);
							// A missing feed description opens nothing and shows no toast, yet the
							// radar page view below is still recorded.
							if (feed != null) {
								try {
									// The link opens only when the URL is non-null, non-blank and
									// IsMalformedURLException returns false for it.
									if (feed.getDataService_URLString(sourceFeed) != null
											&& !feed.getDataService_URLString(
													sourceFeed).trim().equals("")
											&& !Global_Static_Methods
													.IsMalformedURLException(feed
															.getDataService_URLString(sourceFeed))) {

										Log.i("alarm",
												"radar url = "
														+ feed.getDataService_URLString(sourceFeed));
										
										Intent linkIntent = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse(feed
														.getDataService_URLString(sourceFeed)));

										linkIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
										startActivity(linkIntent);

									} else {
										Toast.makeText(
												this,
												"Sorry. This online content is temporarily not available.",
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									Toast.makeText(
											this,
											"Sorry. This online content is temporarily not available.",
											Toast.LENGTH_SHORT).show();
								}
							}

							// Recorded after the attempt whether or not a link actually opened.
							AlarmAppMgr.instance().getAnalyticsMgr()
									.writePageView("Weather/Radar Link", "");

						} else {
							// If we get to here, the target is not handled
							Toast.makeText(
									this,
									"Sorry. This online content is temporarily not available.",
									Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e) {
					// If we get to here, something failed while opening the
					// content
					Toast.makeText(
							this,
							"Sorry. This online content is temporarily not available.",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * When the news, weather or traffic list is visible, back returns to the clock (reusing the
	 * tagged clock fragment or creating one), resets the navigation bar and refreshes the clock
	 * ad, instead of leaving the app. Unlike tapping Clock, no page view is written. Anything
	 * else, such as a story on the back stack or the clock itself, goes to the default handling.
	 */
	public void onBackPressed() {

		AppMgr.instance().setLastActionforDarkMode(System.currentTimeMillis());

		// If the news list is visible, let's go back to the clock page
		if (manager.findFragmentByTag(app.getNewslistFragmentIdentifier()) != null
				&& manager.findFragmentByTag(
						app.getNewslistFragmentIdentifier()).isVisible()) {

			FragmentTransaction transaction = manager.beginTransaction();

			// Reset the navigation bar
			if (manager.findFragmentById(R.id.navigationFragment) != null) {
				NavigationBarFragment nvb = (NavigationBarFragment) manager
						.findFragmentById(R.id.navigationFragment);
				nvb.resetButtons();
			}

			if (manager.findFragmentByTag(app.getClockhomeFragmentIdentifier()) == null) {
				ClockHomeFragment clockFragment = new ClockHomeFragment();
				transaction.replace(R.id.mainContentContainer, clockFragment,
						app.getClockhomeFragmentIdentifier());
			} else {
				transaction
						.replace(R.id.mainContentContainer,
								manager.findFragmentByTag(app
										.getClockhomeFragmentIdentifier()), app
										.getClockhomeFragmentIdentifier());
			}

			transaction.commit();
			// The ad is refreshed right after commit; commit itself is carried out later on the
			// main thread.
			refreshBottomAd("clock");

		} else if (manager.findFragmentByTag(app
				.getWeatherlistFragmentIdentifier()) != null
				&& manager.findFragmentByTag(
						app.getWeatherlistFragmentIdentifier()).isVisible()) {

			FragmentTransaction transaction = manager.beginTransaction();

			// Reset the navigation bar
			if (manager.findFragmentById(R.id.navigationFragment) != null) {
				NavigationBarFragment nvb = (NavigationBarFragment) manager
						.findFragmentById(R.id.navigationFragment);
				nvb.resetButtons();
			}

			if (manager.findFragmentByTag(app.getClockhomeFragmentIdentifier()) == null) {
				ClockHomeFragment clockFragment = new ClockHomeFragment();
				transaction.replace(R.id.mainContentContainer, clockFragment,
						app.getClockhomeFragmentIdentifier());
			} else {
				transaction
				.replace(R.id.mainContentContainer,
						manager.findFragmentByTag(app
								.getClockhomeFragmentIdentifier()), app
								.getClockhomeFragmentIdentifier());
			}

			transaction.commit();
			refreshBottomAd("clock");

		} else if (manager.findFragmentByTag(app.getTrafficFragmentIdentifier()) != null
				&& manager.findFragmentByTag(app.getTrafficFragmentIdentifier())
						.isVisible()) {

			FragmentTransaction transaction = manager.beginTransaction();

			// Reset the navigation bar
			if (manager.findFragmentById(R.id.navigationFragment) != null) {
				NavigationBarFragment nvb = (NavigationBarFragment) manager
						.findFragmentById(R.id.navigationFragment);
				nvb.resetButtons();
			}

			if (manager.findFragmentByTag(app.getClockhomeFragmentIdentifier()) == null) {
				ClockHomeFragment clockFragment = new ClockHomeFragment();
				transaction.replace(R.id.mainContentContainer, clockFragment,
						app.getClockhomeFragmentIdentifier());
			} else {
				transaction.replace(R.id.mainContentContainer,
						manager.findFragmentByTag(app
								.getClockhomeFragmentIdentifier()), app
								.getClockhomeFragmentIdentifier());
			}

			transaction.commit();
			refreshBottomAd("clock");

		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Every touch on the screen stamps the last-action time before the views receive it, so any
	 * touch postpones dark mode.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Log.d("dispatchTouchEvent", "MainActivity");
		AppMgr.instance().setLastActionforDarkMode(System.currentTimeMillis());
		return super.dispatchTouchEvent(ev);
	}

	public void onFragmentClicked(String argument) {
		// Handling is delegated to the helper, which gets this activity as its first two
		// arguments.
		helper.onFragmentClicked(this, this, argument);
	}

	/**
	 * Starts one FeedParsingService fetch per feed whose flag is set while the device is
	 * connected, clearing that flag. Example: two calls in a row start news, traffic, weather and
	 * alerts once and then nothing, until "finished" broadcasts set the flags again. Offline
	 * nothing starts and the flags stay true.
	 */
	public void refreshData() {

		if (newsReturned
				&& Global_Static_Methods
						.isConnected(HTVApplication.appContext())) {
			newsReturned = false;

			Intent feedIntent = new Intent(this, FeedParsingService.class);
			feedIntent.setAction("News_Data");
			startService(feedIntent);
		}

		if (trafficReturned
				&& Global_Static_Methods
						.isConnected(HTVApplication.appContext())) {
			trafficReturned = false;

			Intent feedIntent = new Intent(this, FeedParsingService.class);
			feedIntent.setAction("Traffic_Data");
			startService(feedIntent);
		}

		if (weatherReturned
				&& Global_Static_Methods
						.isConnected(HTVApplication.appContext())) {

			// Here the flag is cleared after startService rather than before; both steps run on
			// the main thread, so no broadcast can arrive between them.
			Intent feedIntent = new Intent(this, FeedParsingService.class);
			feedIntent.setAction("Weather_Data");
			startService(feedIntent);
			weatherReturned = false;
		}

		if (alertReturned
				&& Global_Static_Methods
						.isConnected(HTVApplication.appContext())) {

			Intent feedIntent = new Intent(this, FeedParsingService.class);
			feedIntent.setAction("alert_data");
			startService(feedIntent);
			alertReturned = false;
		}
	}

	@Override
	public void refreshBottomAd(String context) {
		Log.i("adrefresh", "Refreshing bottom ad with context " + context);
		helper.refreshAd(adLayout, context, "bot_banner");
	}

}
