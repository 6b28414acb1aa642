package com.elnefen.android.alarm.controls;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.bo.AlertBarItem;
import com.elnefen.android.alarm.bo.HB_Livebar_Element;
import com.elnefen.android.alarm.bo.HB_News_Element;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.core.HB_Alert;
import com.elnefen.android.alarm.feed.HB_Feed;
import com.elnefen.android.alarm.feed.HB_Feed_Description;
import com.elnefen.android.alarm.global.Global_Static_Methods;
import com.elnefen.android.alarm.mgrs.AlarmAppMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Text view that cycles through alert bar items with a fade out, text swap and fade in, and opens
 * the current item's URL when tapped.
 */
public class AlertBar extends TextView {
	
	/** The current index into the alert bar items list */
	private int currentIndex = -1;
	
	/**
	 * Swapped whole by setAlertBarItems; read on each fade, so a new list takes effect on the next
	 * cycle.
	 */
	private List<AlertBarItem> alertBarItems;

	/** Flag to determine if the animation can continue */
	private boolean doFade;

	/** Duration in milliseconds of the fade in and out */
	private int fadeDuration = 1;

	/** Used to stop/start the animation */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** The runnable that starts the fade in animation */
	private final Runnable mFadeIn = new Runnable() {

		@Override
		public void run() {
			fadeIn();
		}
	};

	public AlertBar(Context context) {
		super(context);
	}

	public AlertBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Load attributes
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.AlertBar, 0, 0);

		// The styled attributes are obtained but not read; the duration is fixed at 500 ms for
		// views inflated from layout, while the other constructors keep 1 ms.
		try {
			// Set fade duration to 500 milliseconds
			fadeDuration = 500;
		} finally {
			a.recycle();
		}
	}

	public AlertBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Starts the fading text animation */
	public void startUp() {
		doFade = true;
		
		//on touch, we need to launch the web URL if available
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// currentIndex stays -1 until the first fade completes or a single item is
					// shown, so an early tap throws and is caught below.
					boolean notnull = alertBarItems.get(currentIndex).getUrl() != null; //watch out for null URLs
					// With a null URL this call throws before the check above is used, and the
					// catch swallows it, so a null URL simply does nothing.
					boolean notnullstring = !alertBarItems.get(currentIndex).getUrl().trim().equals(""); //watch out for empty strings
					if (notnull & notnullstring && !Global_Static_Methods.IsMalformedURLException(alertBarItems.get(currentIndex).getUrl())) { //this string should not be null before proceeding
						AlarmAppMgr.instance().getAnalyticsMgr().writePageView("AlertBar/" + alertBarItems.get(currentIndex).getName(),"");
						
						
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(alertBarItems.get(currentIndex).getUrl()));
					    // The activity holding the bar starts the browser.
					    getContext().startActivity(browserIntent);
					   
					}
				}
				catch(Exception ex) {
					Log.e("startUp", "error: " + ex.getMessage());
				}		
			}

		});

		// Start the animation
		fadeOut();
	}

	/** Stops the animation */
	public void shutDown() {

		try {
			doFade = false;
			// Stops only a pending fade-in post; an animation already running still ends, but
			// doFade being false keeps fadeIn from chaining another fadeOut.
			mHandler.removeCallbacks(mFadeIn);
		} catch (Exception ex) {
			Log.e("alertBar","error = " + ex.getMessage());
		}
	}

	/** Performs fade out animation and increments index */
	private void fadeOut() {
		Animation animation = new AlphaAnimation(1, 0);
		animation.setDuration(fadeDuration);
		// Each item stays fully visible for 4 seconds before the fade out begins.
		animation.setStartOffset(4000);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				try {
				// Get the next item to display

					if (alertBarItems != null && alertBarItems.size() > 0)
					{
						
						// Wraps around the list, for example with 3 items the index goes 0, 1, 2,
						// 0; from -1 it starts at 0.
						currentIndex = (currentIndex + 1) % alertBarItems.size();
						setText(alertBarItems.get(currentIndex)
							.getText());
					}
				}
				catch(Exception ex)
				{
					Log.e("fadeOut", "error: " + ex.getMessage());
				}
				
				// Continue animation
				fadeIn();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		

		// With no items the default station text is shown and the check runs again after 60
		// seconds, so a list set later gets picked up.
		if (alertBarItems == null || alertBarItems.size() == 0) {

			
			setText(HTVApplication.appContext().getString(R.string.stationScrollingText));
			// No animation is started here; the text holds until the posted fade-in, whose end
			// calls fadeOut again.
			mHandler.postDelayed(mFadeIn, 60000);


		} else if (alertBarItems.size() == 1) {
			// The single item is the one shown, so clicks must resolve to it
			currentIndex = 0;
			setText(alertBarItems.get(0).getText());
			// Start fade in
			mHandler.postDelayed(mFadeIn, 30000);
			
		} else {
		
			this.startAnimation(animation);
		}

	}

	/** Performs fade in animation */
	private void fadeIn() {
		Animation animation = new AlphaAnimation(0, 1);
		animation.setDuration(fadeDuration);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// Continue animation
				if (doFade) {
					fadeOut();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		this.startAnimation(animation);
	}
	
	/**
	 * Rebuilds the item list from the app description's alerts; with no alerts, or on any
	 * exception, the list holds one item with the default station text.
	 */
	public void updateAlerts()
	{
		
		try {
			
			Log.i("alarm alerts","update alerts");
			
			// The second null check in this condition is redundant after the first.
			if (AppMgr.instance().getAppDescription().getAlerts() == null || (AppMgr.instance().getAppDescription().getAlerts() != null && AppMgr.instance().getAppDescription().getAlerts().size() == 0)) { //no active alerts, so we display the default
				List<AlertBarItem> abi = new ArrayList<AlertBarItem>();
				AlertBarItem alert = new AlertBarItem();
				alert.setText(HTVApplication.appContext().getString(R.string.stationScrollingText));
				abi.add(alert);	
				this.setAlertBarItems(abi); //set the items for display	
			}
			else {
				
				Log.i("alarm alerts", "there are " + AppMgr.instance().getAppDescription().getAlerts().size() + " alert(s)");
				
				//if there are alerts, we need to add them to the list view. if the alert has a feed source, we might need to grab items from its feed and include them with the alerts list
				
							
				List<HB_Alert> alerts = AppMgr.instance().getAppDescription().getAlerts();
				
				AlertBarItem abItem;
				
				List<AlertBarItem> abi = new ArrayList<AlertBarItem>();
				
				for (HB_Alert alert : alerts) {
					
					//does this alert have a source feed (indicating that it should be connected with items in that source feed)?
					
					if (alert.getSourceFeed() != null && !alert.getSourceFeed().equals("")) {
					
							// Alerts tied to a feed are added only when that feed resolves and has
							// published items; otherwise the alert is dropped entirely.
							HB_Feed_Description feed = HB_Feed.feedDescriptionForName(alert.getSourceFeed()); //grab the item that is associated with the feed
							
							if (feed != null) {
							
								Log.i("alarm alerts","feed = " + feed.getName());
								
								if ( feed.getPublishedItems() != null && feed.getPublishedItems().size() > 0) { //does this feed have items to add as alerts?
									
									Log.i("alarm alerts","there are items in feed");
								
									abItem = new AlertBarItem();
									abItem.setText(alert.getText()); //set the text to the alert box (whatever's grabbed from the admin)
									abItem.setName(alert.getName()); //if this alert is user-generated from the admin, its name that was set when created will be included in the alerts feed
									
									//is this alert a one-item/row source from the alert to a source from the source feed? if so, we need to set the url as the url for the named item in the feed, not the static alert url
									if (alert.isBreakoutURLfromSourceFeed()) {
										
										// Only these two schemas set a URL from the feed; any
										// other schema leaves the item without a URL, so taps on
										// it do nothing.
										if (feed.getSchema().equals("HB_News_ElementExtractor")) {
											
											// The alert's element index must be within the
											// published items, or the exception falls to the catch
											// and the whole list is replaced by the default.
											HB_News_Element feedalert = (HB_News_Element) feed.getPublishedItems().get(alert.getIndexOfElementWithinFeed()); 
												
											abItem.setUrl(feedalert.getWebURLForElement()); //set the url of the alert
			
										}
										
										//if the schema is a livebar type, we also want to set the url for the alert to whatever was grabbed from the feed
										else if (feed.getSchema().equals("HB_Livebar_ElementExtractor")) {
											
											HB_Livebar_Element feedalert = (HB_Livebar_Element) feed.getPublishedItems().get(alert.getIndexOfElementWithinFeed()); 
												
											abItem.setUrl(feedalert.getLink()); //set the url of the alert
											
										}
										
									}
									else {
										abItem.setUrl(alert.getBreakoutURL()); //set the url of the alert
									}
									
									
									Log.i("alarm alerts","adding an alert");
									abi.add(abItem);
									
								} //published items is greater than 0
							
							} //if null
							
					} //does a source feed exist for the alert?
					else {
						// Alerts without a source feed carry no name, so their analytics page view
						// ends in the null name.
						abItem = new AlertBarItem();
						abItem.setText(alert.getText());
						abItem.setUrl(alert.getBreakoutURL()); //set the url of the alert
						
						abi.add(abItem);
					}
					
									
				} //alerts list
				
				
				this.setAlertBarItems(abi); //set the items for display

			}
		
		}
		catch(Exception ex) {
			Log.e("updateAlerts", "error = " + ex.getMessage());
			List<AlertBarItem> abi = new ArrayList<AlertBarItem>();
			AlertBarItem alert = new AlertBarItem();
			alert.setText(HTVApplication.appContext().getString(R.string.stationScrollingText));
			abi.add(alert);
			this.setAlertBarItems(abi); //set the items for display
		}
	}

	public List<AlertBarItem> getAlertBarItems() {
		return alertBarItems;
	}

	public void setAlertBarItems(List<AlertBarItem> alertBarItems) {
		this.alertBarItems = alertBarItems;
	}

	
	
}
