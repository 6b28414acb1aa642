/*
 * Edits an alarm's hour and minute with a TimePicker, as a screen opened for a result. The picker
 * is preset from the "hour" and "minute" extras. Save returns those two keys with RESULT_OK, and
 * cancel returns RESULT_CANCELED. Like the repeat editor, it redirects to SplashActivity when the
 * app has not been initialized and follows the keep-screen-on preference.
 */
package com.elnefen.android.alarm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.mgrs.AlarmSharedPreferences;

public class AlarmTimeActivity extends Activity {
	RelativeLayout mainLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    if (!AppMgr.instance().hasbeenInitialized()) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClass(HTVApplication.appContext(), SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} else {

			setContentView(R.layout.activity_alarm_time);    

			TimePicker pkr = (TimePicker)findViewById(R.id.pkrAlarmTime);
			// Missing extras default to 0, so the picker shows 00:00.
			pkr.setCurrentHour(getIntent().getIntExtra("hour", 0));
			pkr.setCurrentMinute(getIntent().getIntExtra("minute", 0));
			mainLayout = (RelativeLayout)findViewById(R.id.timeAlarmMainLayout);
			if (AlarmSharedPreferences.getKeepScreenOn()) {
				Log.i("alarm","keep screen on");
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	    
	}
	
	public void saveAlarm(View v) {
	    Intent resultIntent = new Intent();
	    
	    TimePicker pkr = (TimePicker)findViewById(R.id.pkrAlarmTime);

		// Clearing focus commits any value still being typed into the picker, so the getters below
		// read the edited time.
		pkr.clearFocus();

	    
	    // The hour is in 24-hour form (0–23).
	    resultIntent.putExtra("hour", pkr.getCurrentHour());
	    resultIntent.putExtra("minute", pkr.getCurrentMinute());
	    
	    setResult(Activity.RESULT_OK, resultIntent);
	    finish();
	}
	
	/**
	 * No time is returned, so the caller keeps its old value.
	 */
	public void cancel(View v) {
	    Intent resultIntent = new Intent();
    	setResult(Activity.RESULT_CANCELED, resultIntent);
	    finish();
	}

	/**
	 * Any touch counts as activity for the dark-mode timer.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Log.d("dispatchTouchEvent", "AlarmTimeActivity" );	    
		AppMgr.instance().setLastActionforDarkMode(System.currentTimeMillis());
		return super.dispatchTouchEvent(ev);
	}

}
