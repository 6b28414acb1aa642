/*
 * Edits which weekdays an alarm repeats on, as a screen opened for a result. It reads seven
 * boolean extras ("isMondaySet" through "isSundaySet") into checkboxes. Save returns the same
 * seven keys with RESULT_OK, and cancel returns RESULT_CANCELED with no extras. If the app has not
 * been initialized, it starts SplashActivity in a new task and finishes without showing its
 * layout. Whether the screen stays on follows the keep-screen-on preference.
 */
package com.elnefen.android.alarm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.mgrs.AlarmSharedPreferences;

public class AlarmRepeatActivity extends Activity {

	RelativeLayout mainLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// In this branch finish runs without setResult, so the caller receives RESULT_CANCELED.
		if (!AppMgr.instance().hasbeenInitialized()) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClass(HTVApplication.appContext(), SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} else {

			setContentView(R.layout.activity_alarm_repeat);

			// A missing extra leaves that day unchecked.
			getCheckBox(R.id.chkMonday).setChecked(getIntent().getBooleanExtra("isMondaySet", false));
			getCheckBox(R.id.chkTuesday).setChecked(getIntent().getBooleanExtra("isTuesdaySet", false));
			getCheckBox(R.id.chkWednesday).setChecked(getIntent().getBooleanExtra("isWednesdaySet", false));
			getCheckBox(R.id.chkThursday).setChecked(getIntent().getBooleanExtra("isThursdaySet", false));
			getCheckBox(R.id.chkFriday).setChecked(getIntent().getBooleanExtra("isFridaySet", false));
			getCheckBox(R.id.chkSaturday).setChecked(getIntent().getBooleanExtra("isSaturdaySet", false));
			getCheckBox(R.id.chkSunday).setChecked(getIntent().getBooleanExtra("isSundaySet", false));
			mainLayout = (RelativeLayout)findViewById(R.id.repeatAlarmMainLayout);
			// The preference is read once, at creation; changing it while this screen is open has
			// no effect here.
			if (AlarmSharedPreferences.getKeepScreenOn()) {
				Log.i("alarm","keep screen on");
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}

	private CheckBox getCheckBox(int id) {
		return (CheckBox) findViewById(id);
	}

	/**
	 * The result keys match the input keys, so the caller can read back exactly what it sent.
	 */
	public void saveAlarm(View v) {
		Intent resultIntent = new Intent();

		resultIntent.putExtra("isMondaySet", getCheckBox(R.id.chkMonday).isChecked());
		resultIntent.putExtra("isTuesdaySet", getCheckBox(R.id.chkTuesday).isChecked());
		resultIntent.putExtra("isWednesdaySet", getCheckBox(R.id.chkWednesday).isChecked());
		resultIntent.putExtra("isThursdaySet", getCheckBox(R.id.chkThursday).isChecked());
		resultIntent.putExtra("isFridaySet", getCheckBox(R.id.chkFriday).isChecked());
		resultIntent.putExtra("isSaturdaySet", getCheckBox(R.id.chkSaturday).isChecked());
		resultIntent.putExtra("isSundaySet", getCheckBox(R.id.chkSunday).isChecked());

		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	/**
	 * The result intent carries no day values; the caller has nothing to apply.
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
		Log.d("dispatchTouchEvent", "AlarmRepeatActivity" );	    
		AppMgr.instance().setLastActionforDarkMode(System.currentTimeMillis());
		return super.dispatchTouchEvent(ev);
	}
}
