/*
 * Shows a home screen with the current time, the day and date, the city name, current weather, an
 * alarm indicator and an optional live-bar banner, and forwards taps to the hosting activity.
 * onAttach keeps the activity as both listener and context. onCreateView then binds the views,
 * registers for the system minute tick and draws the time once. Each tick redraws the time through
 * setTime. Weather, alarm state and banner are drawn by setConditions, which runs as a Runnable
 * posted to mHandler from onResume or refreshConditions. Taps become command strings such as
 * "alarm" or "weather" for the activity to act on.
 */
package com.elnefen.android.alarm.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.bo.HB_Livebar_Element;
import com.elnefen.android.alarm.bo.HB_Weather_Forecast_Hourly_Element;
import com.elnefen.android.alarm.bo.HB_Weather_Overview_Element;
import com.elnefen.android.alarm.bo.HTV_Alarm;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.feed.HB_Feed;
import com.elnefen.android.alarm.global.Global_Static_Methods;
import com.elnefen.android.alarm.interfaces.OnFragmentClickedListener;
import com.elnefen.android.alarm.mgrs.AlarmAppMgr;
import com.elnefen.android.alarm.mgrs.HTV_AlarmManager;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ClockHomeFragment extends Fragment implements View.OnClickListener {
	
	private Button clockAlarmButton;
	private Button clockSettings;
	/**
	 * Set in onAttach to the hosting activity and used both to register and to unregister
	 * tickReceiver, so the same context does both.
	 */
	private Context activityContext;
	/**
	 * The hosting activity, cast in onAttach; onResume and onClick call it without a null check,
	 * so they must only run while the fragment is attached.
	 */
	private OnFragmentClickedListener mCallBack = null;
	private TextView clockHoursTextView;
	private TextView clockMinutesTextView;
	private TextView clockAmPmTextView;
	private TextView clockCityTextView;
	private TextView clockDayTextView;
	private TextView clockMonthDayTextView;
	private TextView clockConditionsTextView;
	private TextView clockFeelsLikeTextView;
	private TextView clockPrecipTextView;
	private TextView clockTempTextView;
	private RelativeLayout clockLiveBarLayout;
	private TextView liveBarDynamicTextView;
	private RelativeLayout clockNoLiveBarLayout;
	/**
	 * Trimmed link of the first live-bar item, filled by setConditions and opened by onClick; it
	 * stays set from the last banner shown even after the banner is hidden.
	 */
	private String livebarTargetURL;
	
	private TextView clockPrecipLabelTextView;
	private TextView clockFeelsLikeLabelTextView;
	
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that constructs the
	 * fragment; setConditions touches views, so it runs there rather than directly in callers of
	 * refreshConditions.
	 */
	private final Handler mHandler = new Handler();
    private final Runnable mSetConditions = new Runnable() {
        public void run() {
        	setConditions();
        }
    };

	/**
	 * Receives ACTION_TIME_TICK, which the system sends once a minute, so the clock digits stay
	 * current without a timer of the fragment's own.
	 */
	private BroadcastReceiver tickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	Log.i("tickReceiver","received tick");
        	setTime();
        }
    };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.clockhome_fragment, container, false);
		

		clockLiveBarLayout = (RelativeLayout) v.findViewById(R.id.clockLiveBarLayout);
		clockLiveBarLayout.setOnClickListener(this);
		clockNoLiveBarLayout = (RelativeLayout) v.findViewById(R.id.clockNoLiveBarLayout);
		liveBarDynamicTextView = (TextView) v.findViewById(R.id.liveBarDynamicTextView);
		clockHoursTextView = (TextView) v.findViewById(R.id.clockHoursTextView);
		clockMinutesTextView = (TextView) v.findViewById(R.id.clockMinutesTextView);
		clockAmPmTextView = (TextView) v.findViewById(R.id.clockAmPmTextView);
		clockCityTextView = (TextView) v.findViewById(R.id.clockCityTextView);
		clockDayTextView = (TextView) v.findViewById(R.id.clockDayTextView);
		clockMonthDayTextView = (TextView) v.findViewById(R.id.clockMonthDayTextView);
		clockConditionsTextView = (TextView) v.findViewById(R.id.clockConditionsTextView);
		clockFeelsLikeTextView = (TextView) v.findViewById(R.id.clockFeelsLikeTextView);
		clockPrecipTextView = (TextView) v.findViewById(R.id.clockPrecipTextView);
		clockTempTextView = (TextView) v.findViewById(R.id.clockTempTextView);
		
		// The city name is set once here; neither setTime nor setConditions changes it later.
		clockCityTextView.setText(AppMgr.instance().getAppDescription().getCityname());
		
		clockFeelsLikeLabelTextView = (TextView) v.findViewById(R.id.clockFeelsLikeLabelTextView);
		clockPrecipLabelTextView = (TextView) v.findViewById(R.id.clockPrecipLabelTextView);
		
		clockSettings = (Button) v.findViewById(R.id.clockSettingsButton);
		clockAlarmButton = (Button) v.findViewById(R.id.clockAlarmButton);
		clockSettings.setOnClickListener(this);
		clockAlarmButton.setOnClickListener(this);
		// Registered with the activity context set in onAttach, so onAttach must run before this.
		// It is unregistered with the view in onDestroyView, so a recreated view registers it once.
		activityContext.registerReceiver(tickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		
		clockConditionsTextView.setOnClickListener(this);
		clockFeelsLikeLabelTextView.setOnClickListener(this);
		clockFeelsLikeTextView.setOnClickListener(this);
		clockPrecipLabelTextView.setOnClickListener(this);
		clockPrecipTextView.setOnClickListener(this);
		clockTempTextView.setOnClickListener(this);
		
		// Draws the time at once, since the first tick can be up to a minute away.
		setTime();	
				
		return v;
	}

	@Override
	public void onResume() {
		Log.i("alarm","clock resume");
		super.onResume();
		// Posting defers the weather and banner drawing until after the resume returns; the
		// activity is then asked with "refreshData" to reload its data.
		mHandler.post(mSetConditions);
		mCallBack.onFragmentClicked("refreshData");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Drops a pending setConditions so it does not run while stopped; onResume posts it again.
		mHandler.removeCallbacks(mSetConditions);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Guarded because unregisterReceiver throws if the receiver is not registered; the error
		// is logged and ignored.
		try {
			activityContext.unregisterReceiver(tickReceiver);
		} catch (Exception e) {
			Log.e("onDestroyView", "error = " + e.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// A second removal for any post queued by refreshConditions after onStop.
			mHandler.removeCallbacks(mSetConditions);
		} catch (Exception e) {
			Log.e("onStop", "error = " + e.getMessage());
		}
	}
	
	/**
	 * Lets the activity redraw weather, alarm icon and banner, for example after new feed data;
	 * repeated calls queue repeated runs.
	 */
	public void refreshConditions(){
		mHandler.post(mSetConditions);
	}
	
	/**
	 * Draws three independent sections, each in its own try block. If one fails, for example when
	 * a feed item fails its cast, the error is logged and the other sections still draw.
	 */
	private void setConditions(){
		
		//------------------------------------------------------------------------------//
		//------------  Show Alarm Button Custom Icon ----------------------------------//
		//------------------------------------------------------------------------------//
		try {
			// Starts from the off icon and switches to the on icon at the first active alarm, so
			// with no alarms or none active the off icon stays.
			clockAlarmButton.setBackgroundDrawable(HTVApplication.appResources().getDrawable(R.drawable.button_alarm_off));
			for (HTV_Alarm alarm : HTV_AlarmManager.instance().getAllAlarms()) {
				if(alarm.isActive()){
					clockAlarmButton.setBackgroundDrawable(HTVApplication.appResources().getDrawable(R.drawable.button_alarm_on));
					break;
				}
			}
		} catch (Exception e) {
			Log.e("ClockHome setAlarmButton", "error = " + e.getMessage());
		}
		//------------------------------------------------------------------------------//
		//------------  Show current weather -------------------------------------------//
		//------------------------------------------------------------------------------//
		try {
			List<Object> clockWeather = null;
			// Takes the published items of the first feed for this extractor that has any. If no
			// feed has items, clockWeather ends as the last feed's list, null or empty, and the
			// check below leaves the old text in place.
			for (String fdName : HB_Feed.feedDescriptionNamesForExtractorName("HB_Weather_Overview_ElementExtractor") ) {
				clockWeather = HB_Feed.feedDescriptionForName(fdName).getPublishedItems();
				if ((clockWeather != null) && (clockWeather.size() != 0))
					break;
			}
			List<Object> clockHourlyForecast = null;
			for (String fdName : HB_Feed.feedDescriptionNamesForExtractorName("HB_Weather_Forecast_Hourly_ElementExtractor") ) {
				clockHourlyForecast = HB_Feed.feedDescriptionForName(fdName).getPublishedItems();
				if ((clockHourlyForecast != null) && (clockHourlyForecast.size() != 0))
					break;
			}
			 
			 
			 if ((clockWeather != null) && (clockWeather.size() > 0)) {
					// Only the first item is shown, and its condition text is mapped through
					// getWeatherAbbreviation before display.
					HB_Weather_Overview_Element over = (HB_Weather_Overview_Element) clockWeather.get(0);
					clockConditionsTextView.setText(AlarmAppMgr.instance().getWeatherAbbreviation(over.getCurrentConditionAsString()));
					clockTempTextView.setText(over.getCurrentTemperatureAsString()+"\u00B0");
			}
			// With no hourly forecast the two labels are hidden, but the value views keep their
			// previous text.
			if ((clockHourlyForecast != null) && (clockHourlyForecast.size() > 0)) {
					HB_Weather_Forecast_Hourly_Element weather = (HB_Weather_Forecast_Hourly_Element) clockHourlyForecast.get(0);
					clockFeelsLikeLabelTextView.setVisibility(View.VISIBLE);
					clockPrecipLabelTextView.setVisibility(View.VISIBLE);
					
					clockFeelsLikeTextView.setText(" "+weather.getFeelsLike()+"\u00B0");
					clockPrecipTextView.setText(" "+weather.getPrecipPercent()+"%");
			}else{
				clockFeelsLikeLabelTextView.setVisibility(View.INVISIBLE);
				clockPrecipLabelTextView.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			Log.e("ClockHome setWeather", "error = " + e.getMessage());
		}
		//------------------------------------------------------------------------------//
		//------------  Show or hide LiveBar content -----------------------------------//
		//------------------------------------------------------------------------------//
		try {
			List<Object> clockLiveBar = null;
			for (String fdName : HB_Feed.feedDescriptionNamesForExtractorName("HB_Livebar_ElementExtractor") ) {
				clockLiveBar = HB_Feed.feedDescriptionForName(fdName).getPublishedItems();
				if ((clockLiveBar != null) && (clockLiveBar.size() != 0))
					break;
			}
			//Live Bar
			if ((clockLiveBar != null) ) {
			if(clockLiveBar.size() > 0){
				HB_Livebar_Element livebaritem = (HB_Livebar_Element) clockLiveBar.get(0);
				liveBarDynamicTextView.setText(livebaritem.getTitle());
				livebarTargetURL = livebaritem.getLink(); 
				// Trimmed so that whitespace around the feed link does not reach the URL check and
				// Uri.parse in onClick.
				if(livebarTargetURL != null)livebarTargetURL = livebarTargetURL.trim();
				
				clockLiveBarLayout.setVisibility(View.VISIBLE);
				clockNoLiveBarLayout.setVisibility(View.GONE);
			}else{
				clockNoLiveBarLayout.setVisibility(View.VISIBLE);
				clockLiveBarLayout.setVisibility(View.GONE);
			}
			}else{
				clockNoLiveBarLayout.setVisibility(View.VISIBLE);
				clockLiveBarLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e("ClockHome setLivebar", "error = " + e.getMessage());
			// On failure the banner is hidden so that a partly filled banner is not left visible.
			clockNoLiveBarLayout.setVisibility(View.VISIBLE);
			clockLiveBarLayout.setVisibility(View.GONE);
		}
	
	}
	
	/**
	 * Formats the current local time as a 12-hour clock. For example, 21:05 on 3 June gives hours
	 * "09", minutes "05", the PM string, "June 3" and the weekday name.
	 */
	private void setTime() {
		try {
			Calendar cal = Calendar.getInstance();
			Date date = new Date(cal.getTimeInMillis());
			// The am/pm marker comes from the default locale, while the month and weekday names
			// below are fixed to US English, so the two can differ in language.
			String AmPm = new DateFormatSymbols().getAmPmStrings()[cal
					.get(Calendar.AM_PM)]; // 0 = AM, 1 = PM
			String monthString = new SimpleDateFormat("MMMM", Locale.US)
					.format(date); // June - use MMM for Jun
			String dayString = new SimpleDateFormat("EEEE", Locale.US)
					.format(date); // Tuesday - use EEE for Tue
			int intDay = cal.get(Calendar.DAY_OF_MONTH);
			int intMinutes = cal.get(Calendar.MINUTE);
			int intHours = cal.get(Calendar.HOUR_OF_DAY);

			// Maps HOUR_OF_DAY 0–23 to 1–12: hours 13–23 drop by 12, 0 becomes 12, and 12 stays 12
			// for noon.
			if (intHours > 12) {
				intHours = intHours - 12;
			}
			if (intHours == 0) {
				intHours = 12;
			}

			// Zero-padded to two digits, e.g. 7 gives "07"; minutes are padded the same way below.
			if (intHours < 10) {
				clockHoursTextView.setText("0" + intHours + "");
			} else {
				clockHoursTextView.setText(intHours + "");
			}

			if (intMinutes < 10) {
				clockMinutesTextView.setText("0" + intMinutes + "");
			} else {
				clockMinutesTextView.setText(intMinutes + "");
			}

			clockAmPmTextView.setText(AmPm);
			clockDayTextView.setText(dayString);
			
			clockMonthDayTextView.setText(monthString + " " + intDay);
		} catch (Exception e) {
			Log.e("setTime", "error: " + e.getMessage());
		}
	}

	/**
	 * Each check is a separate if on a distinct id, so one tap sends at most one command string.
	 * The settings button sends "dark".
	 */
	public void onClick(View v) {
		if(v.getId() == R.id.clockAlarmButton){			
			mCallBack.onFragmentClicked("alarm");
		}
		if(v.getId() == R.id.clockSettingsButton){			
			mCallBack.onFragmentClicked("dark");
		}
		
		// Any of the weather views sends "weather", so the whole weather area acts as one tap
		// target.
		if((v.getId() == R.id.clockConditionsTextView)||
		   (v.getId() == R.id.clockTempRelativeLayout)||
		   (v.getId() == R.id.clockFeelsLikeLabelTextView)||
		   (v.getId() == R.id.clockFeelsLikeTextView)||
		   (v.getId() == R.id.clockPrecipLabelTextView)||
		   (v.getId() == R.id.clockPrecipTextView)||
		   (v.getId() == R.id.clockTempTextView)
		   ){
			mCallBack.onFragmentClicked("weather");
		}
		
		if(v.getId() == R.id.clockLiveBarLayout){	
			try {
			 
			 // Opens the banner link only when the URL check returns false; otherwise the tap does
			 // nothing.
			 if(! Global_Static_Methods.IsMalformedURLException(livebarTargetURL)){
				 
					AlarmAppMgr.instance().getAnalyticsMgr().writePageView("LiveVidBanner","");
					Intent adIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(livebarTargetURL) );
					// NEW_TASK is required because the activity is started from the application
					// context rather than from an activity.
					adIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					HTVApplication.appContext().startActivity(adIntent);
					
				}
				
			} catch (Exception e) {
				Log.e("ClockFragment","error launching web: " + e.getMessage());
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity lacks the listener, a ClassCastException with a clearer message is
			// thrown. activityContext is assigned only after the cast succeeds.
			mCallBack = (OnFragmentClickedListener) activity;
			activityContext = activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnClockClickedListener");
		}
	}
}
