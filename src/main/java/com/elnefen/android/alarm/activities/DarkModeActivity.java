/*
 * Shows a full-screen clock with the current 12-hour time, weekday, month and day, plus the city
 * name. It also shows current weather from the first weather-overview feed that has published
 * items, and feels-like and precipitation from the first hourly-forecast feed that has items. An
 * alarm icon switches on when any alarm is active. A receiver for the system time tick is
 * registered in onCreate to refresh the clock each minute, and it is unregistered in onDestroy. A
 * touch or a back press records the time and sets the should-go-dark flag in the app manager
 * before the screen leaves.
 */
package com.elnefen.android.alarm.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.bo.HB_Weather_Forecast_Hourly_Element;
import com.elnefen.android.alarm.bo.HB_Weather_Overview_Element;
import com.elnefen.android.alarm.bo.HTV_Alarm;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.feed.HB_Feed;
import com.elnefen.android.alarm.mgrs.AlarmAppMgr;
import com.elnefen.android.alarm.mgrs.AlarmSharedPreferences;
import com.elnefen.android.alarm.mgrs.HTV_AlarmManager;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DarkModeActivity extends Activity {

	private TextView darkModeDayTextView, darkModeMonthDayTextView,
			darkModeHoursTextView, darkModeMinutesTextView, darkModeAmPmTextView,
			darkModeCityTextView, darkModeConditionsTextView,
			darkModeTempTextView, darkModePrecipTextView,darkModeFeelsLikeTextView,
			darkModeFeelsLikeLabelTextView, darkModePrecipLabelTextView;
	private ImageView darkAlarmButton;

	/**
	 * This flag lets a single instance launch the splash activity at most once, even if more touch
	 * events arrive before finish() takes effect.
	 */
	private boolean doLaunch = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_darkmode_layout);



        if (AlarmSharedPreferences.getKeepScreenOn()) {
			Log.i("alarm","keep screen on");
	        this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		} else {
	        this.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		darkModeHoursTextView = (TextView) findViewById(R.id.darkHoursTextView);
		darkModeMinutesTextView = (TextView) findViewById(R.id.darkMinutesTextView);
		darkModeAmPmTextView = (TextView) findViewById(R.id.darkAmPmTextView);
		darkModeCityTextView = (TextView) findViewById(R.id.darkCityTextView);
		darkModeDayTextView = (TextView) findViewById(R.id.darkDayTextView);
		darkModeMonthDayTextView = (TextView) findViewById(R.id.darkMonthDayTextView);
		darkModeConditionsTextView = (TextView) findViewById(R.id.darkConditionsTextView);
		darkModeFeelsLikeTextView = (TextView) findViewById(R.id.darkFeelsLikeTextView);
		darkModePrecipTextView = (TextView) findViewById(R.id.darkPrecipTextView);
		darkModeTempTextView = (TextView) findViewById(R.id.darkTempTextView);

		darkModeCityTextView.setText(
				AppMgr.instance().getAppDescription().getCityname());

		darkModeFeelsLikeLabelTextView = (TextView) findViewById(R.id.darkFeelsLikeLabelTextView);
		darkModePrecipLabelTextView = (TextView) findViewById(R.id.darkPrecipLabelTextView);

		darkAlarmButton = (ImageView) findViewById(R.id.darkAlarmButton);
		// ImageView.setAlpha(int) takes values from 0 to 255, so 127 draws the button at about
		// half opacity.
		darkAlarmButton.setAlpha(127);

		List<Object> clockWeather = null;


		try {
			// The loop walks the feeds for this extractor and stops at the first one with
			// published items. If every feed is empty, the variable keeps the last null or empty
			// result, and the display block below skips it.
			Iterator<String> iterator = HB_Feed.feedDescriptionNamesForExtractorName("HB_Weather_Overview_ElementExtractor").iterator();

			while(iterator.hasNext()){
				String fdName = iterator.next();
				clockWeather = HB_Feed.feedDescriptionForName(fdName).getPublishedItems();
				if (clockWeather == null || clockWeather.size() == 0){
					continue;
				}
				break;
			}

			List<Object> hourlyForecast = null;

			iterator = HB_Feed.feedDescriptionNamesForExtractorName(
					"HB_Weather_Forecast_Hourly_ElementExtractor").iterator();

			while(iterator.hasNext()){
				String fdName = iterator.next();
				hourlyForecast = HB_Feed.feedDescriptionForName(fdName).getPublishedItems();
				if (hourlyForecast == null || hourlyForecast.size() == 0){
					continue;
				}
				break;
			}


			// Only the first item is used. The cast assumes this extractor's feeds publish
			// overview elements.
			if (clockWeather != null && clockWeather.size() > 0){
				HB_Weather_Overview_Element over = (HB_Weather_Overview_Element)clockWeather.get(0);

				darkModeConditionsTextView.setText(AlarmAppMgr.instance().getWeatherAbbreviation(over.getCurrentConditionAsString()));
				darkModeTempTextView.setText(over.getCurrentTemperatureAsString() + "°");
			}
			// The feels-like and precipitation labels are shown only when forecast data exists.
			// INVISIBLE hides them but keeps their layout space.
			if (hourlyForecast != null && hourlyForecast.size() > 0){
				HB_Weather_Forecast_Hourly_Element weather = (HB_Weather_Forecast_Hourly_Element)hourlyForecast.get(0);


				darkModeFeelsLikeLabelTextView.setVisibility(View.VISIBLE);
				darkModePrecipLabelTextView.setVisibility(View.VISIBLE);

				darkModeFeelsLikeTextView.setText(" " + weather.getFeelsLike() + "°");
				darkModePrecipTextView.setText(" " + weather.getPrecipPercent() + "%");

			} else {
				darkModeFeelsLikeLabelTextView.setVisibility(View.INVISIBLE);
				darkModePrecipLabelTextView.setVisibility(View.INVISIBLE);

			}
		} catch (Exception e) {
			// If any step of the feed lookup throws, the remaining weather views keep their layout
			// defaults.
			e.printStackTrace();
		}

		// The icon starts in the off state and switches to on at the first active alarm found,
		// after which the loop stops.
		darkAlarmButton.setImageDrawable(HTVApplication.appResources().getDrawable(R.drawable.button_alarm_off));



		for (HTV_Alarm alarm : HTV_AlarmManager.instance().getAllAlarms()){
			if (alarm.isActive()){

				darkAlarmButton.setImageDrawable(HTVApplication.appResources().getDrawable(R.drawable.button_alarm_on));
				break;
			}
		}





		// The time tick fires only when the minute changes, so the clock is filled once here to
		// avoid showing an empty clock until the first tick.
		setTime();
		this.registerReceiver(this.tickReceiver,
	            new IntentFilter(Intent.ACTION_TIME_TICK));

	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		try {
			// If unregistering throws, the error is only logged, so destroying the activity still
			// completes.
			this.unregisterReceiver(this.tickReceiver);
		} catch(Exception e) {
			Log.e("onStop","error = " + e.getMessage());
		}
	}
	
	private BroadcastReceiver tickReceiver = new BroadcastReceiver() {

	  @Override
	  public void onReceive(Context context, Intent intent) {
		  Log.i("tickReceiver","received tick");

		  setTime();
	    }

	};

	 private void setTime() {
			try {

		      	Calendar cal = Calendar.getInstance();

				Date date = new Date(cal.getTimeInMillis());

		      	// The AM/PM text comes from the default locale's symbols, indexed by
		      	// Calendar.AM_PM (0 for AM, 1 for PM). The month and weekday names are always
		      	// formatted in US English.
		      	String AmPm = new DateFormatSymbols().getAmPmStrings()[cal.get(Calendar.AM_PM)];

				String monthString = new SimpleDateFormat("MMMM", Locale.US).format(date);
				String dayString = new SimpleDateFormat("EEEE", Locale.US).format(date);

				int intDay = cal.get(Calendar.DAY_OF_MONTH);


			int intMinutes = cal.get(Calendar.MINUTE);
			int intHours = cal.get(Calendar.HOUR_OF_DAY);
			  // This converts 24-hour time to 12-hour time. Hours 13 to 23 become 1 to 11, hour 0
			  // becomes 12, and hour 12 stays 12. For example, 00:07 gives 12 and 15:04 gives 3.
			  if (intHours > 12) {
				  intHours = intHours - 12;
			  }
			  if (intHours == 0) {
				  intHours = 12;
			  }

				// Values are padded to two digits, so hour 3 shows "03" and minute 5 shows "05".
				darkModeHoursTextView.setText((intHours < 10 ? "0"+intHours:intHours) + "");
				darkModeMinutesTextView.setText((intMinutes < 10 ? "0"+intMinutes:intMinutes) + "");
				darkModeAmPmTextView.setText(AmPm);
				darkModeDayTextView.setText(dayString);
				// This shows the month name, a space and the unpadded day of the month.
				darkModeMonthDayTextView.setText(monthString + " " + intDay);
			} catch (Exception e) {
				Log.e("setTime","error: " + e.getMessage());
			}
		}



	 /**
	  * Any touch that reaches the activity is consumed. It records the time of the action and sets
	  * the should-go-dark flag before the screen finishes.
	  */
	 @Override
	    public boolean onTouchEvent(MotionEvent event) {
		 	AppMgr.instance().setLastActionforDarkMode(System.currentTimeMillis());
	        AppMgr.instance().setShouldGoDark(true);
	        // The splash activity is brought forward only when this screen is the root of its
	        // task, so leaving does not end on an empty task.
	        if (this.isTaskRoot() && doLaunch) {
	        	doLaunch = false;
	        	Intent launch = new Intent(Intent.ACTION_MAIN);
	        	launch.setClass(HTVApplication.appContext(), SplashActivity.class);
	        	launch.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        	startActivity(launch);
	        }

	        finish();

	        return true;
	    }

	 /**
	  * Back does the same bookkeeping as a touch but leaves navigation to the default handling.
	  */
	 @Override
		public void onBackPressed() {
		 AppMgr.instance().setLastActionforDarkMode(System.currentTimeMillis());
	        AppMgr.instance().setShouldGoDark(true);
	        super.onBackPressed();
		}

}
