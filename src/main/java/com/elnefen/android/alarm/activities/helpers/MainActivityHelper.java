/*
 * Supports the main screen with four independent jobs. It returns the content area to the clock
 * home fragment, refreshes the ad banner, sets the background from the first published weather
 * overview item, and turns fragment commands into activity actions. The constructor reads the app
 * description and ad manager from their singletons once, so those singletons must be ready before
 * a helper is built. Every method reads its fragment tags or activity identifier from that
 * description, and no field changes after construction.
 */
package com.elnefen.android.alarm.activities.helpers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.activities.MainActivity;
import com.elnefen.android.alarm.activities.MainSettingsActivity;
import com.elnefen.android.alarm.bo.HB_Weather_Overview_Element;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.core.FileSystemUtility;
import com.elnefen.android.alarm.core.HB_StationApp_Description;
import com.elnefen.android.alarm.feed.HB_Feed;
import com.elnefen.android.alarm.fragments.ClockHomeFragment;
import com.elnefen.android.alarm.mgrs.AlarmAdManager;
import com.elnefen.android.alarm.mgrs.AlarmAppMgr;

import java.util.List;
import java.util.Locale;

public class MainActivityHelper {

	/**
	 * Source of every fragment tag and of the main activity identifier that is passed with ad
	 * refreshes.
	 */
	private HB_StationApp_Description app;
	private AlarmAdManager ads;
	
	public MainActivityHelper() {
		app = AppMgr.instance().getAppDescription();
		ads = AlarmAppMgr.instance().getAdManager();
	}
	
	
    /**
     * Removes whichever of the six tagged fragments are present, then puts a new clock home
     * fragment in the main container under its own tag. All of this happens in one transaction, so
     * the swap is committed as a unit. A tag that is not found is skipped, so with none present
     * this only installs the clock.
     */
    public void resetFragments(FragmentManager fm)  {
    	FragmentTransaction ft = fm.beginTransaction();
    	
		if (fm.findFragmentByTag(app.getFacebookFragmentIdentifier()) != null) {
			ft.remove(fm.findFragmentByTag(app.getFacebookFragmentIdentifier()));
		}
		if (fm.findFragmentByTag(app.getNewslistFragmentIdentifier()) !=  null) {
			ft.remove(fm.findFragmentByTag(app.getNewslistFragmentIdentifier()));
		}	
		if (fm.findFragmentByTag(app.getNewsstoryFragmentIdentifier()) != null) {
			ft.remove(fm.findFragmentByTag(app.getNewsstoryFragmentIdentifier()));
		}
		if (fm.findFragmentByTag(app.getSlideshowFragmentIdentifier()) != null) {
			ft.remove(fm.findFragmentByTag(app.getSlideshowFragmentIdentifier()));
		}
		if (fm.findFragmentByTag(app.getTrafficFragmentIdentifier()) != null) {
			ft.remove(fm.findFragmentByTag(app.getTrafficFragmentIdentifier()));
		}
		if (fm.findFragmentByTag(app.getWeatherlistFragmentIdentifier()) != null) {
			ft.remove(fm.findFragmentByTag(app.getWeatherlistFragmentIdentifier()));
		}
		
		ClockHomeFragment nextFragment = new ClockHomeFragment();
		ft.replace(R.id.mainContentContainer, nextFragment, app.getClockhomeFragmentIdentifier());	
		ft.commit();
		
    }
	
	/**
	 * Any exception from the ad manager is logged and swallowed, so a failed ad never reaches the
	 * caller.
	 */
	public void refreshAd(LinearLayout adLayout, String addToBanner,
			String kw) {
		try {
			ads.refreshAd(adLayout, addToBanner, kw, app.getMainActivityIdentifier());
		} catch (Exception e) {
			Log.e("alarm", "error refreshing ad: " + e.getMessage());
		}
	}

	public void setMainLayoutBackground(RelativeLayout mainLayout) {
		
		List<Object> feedItems = null;
		try {
			// Checks each feed using the weather overview extractor and stops at the first one
			// with published items. If every feed is empty, feedItems keeps the last list seen,
			// which may be empty or null and leads to the fallback background.
			for (String extractorName : HB_Feed.feedDescriptionNamesForExtractorName("HB_Weather_Overview_ElementExtractor")) {
				feedItems = HB_Feed.feedDescriptionForName(extractorName).getPublishedItems();
				if ((feedItems != null) && (feedItems.size()  != 0)) {
					break;
				}
				
			}
			
			if ((feedItems != null) && (feedItems.size() > 0)) {
				// Only the first item is used. If the cast or the icon lookup fails, control goes
				// to the catch, which falls back to na_background.
				HB_Weather_Overview_Element wov = (HB_Weather_Overview_Element) feedItems.get(0);
				String icon = FileSystemUtility.getDrawableNameFromUrl(wov.getAssociatedImageURL()).toLowerCase(Locale.US).trim();
				Log.d("icon", "icon = " + icon);
				
				
				if (icon == null) {
					mainLayout.setBackgroundDrawable(HTVApplication.appResources().getDrawable(R.drawable.na_background));
					return;
				}
				// The icon name is mapped to an image name, and that image name is then mapped to
				// a drawable resource id.
				String imageName = AlarmAppMgr.instance().getImageNameforIcon(icon);
				int resourceID = AlarmAppMgr.instance().getResourceIDforImageName(imageName);
				mainLayout.setBackgroundDrawable(HTVApplication.appResources().getDrawable(resourceID));
			} else {
				mainLayout.setBackgroundDrawable(HTVApplication.appResources().getDrawable(R.drawable.na_background));
				return;
			}
		} catch (Exception e) {
			try {
				mainLayout.setBackgroundDrawable(HTVApplication.appResources().getDrawable(R.drawable.na_background));
			} catch (Exception e1) {
			}
		}
		
		
	}


	/**
	 * Each command is tested separately, so an unknown command does nothing and a null command
	 * throws. "alarm" starts the settings screen through the given context, not through parent.
	 */
	public void onFragmentClicked(MainActivity parent, Context context, String command) {
		if (command.equals("back")) {
			parent.onBackPressed();
		}
		if (command.equals("dark")) {
			parent.goDark();
		}
		if (command.equals("alarm")) {
			Intent intent = new Intent(context, MainSettingsActivity.class);
			context.startActivity(intent);
		}
		if (command.equals("refreshData")) {
			parent.refreshData();
		}
		if (command.equals("weather")) {
			parent.onNavigationClicked("Weather_Data");
		}
	}
	
	
	
	
	/**
	 * Walks the view tree recursively and gives every WebView a touch listener. Views that are
	 * neither WebViews nor groups are left unchanged.
	 */
	private void disableScrollingOfChildren(View v) {
		if (v instanceof WebView) {
			WebView wv = (WebView)v;
			// swallow move events so the web view does not scroll
			wv.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// Returning true only for ACTION_MOVE consumes the drag, while down and up
					// events still pass through, so taps keep working.
					return (event.getAction() == MotionEvent.ACTION_MOVE);
				}
			});
		} else if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				View child = vg.getChildAt(i);
				disableScrollingOfChildren(child);
			}
		}
	}


}
