/*
 * Lets the user pick an alarm snooze interval from a fixed list and hands the chosen number of
 * minutes back to the caller. The caller's current value arrives as "currentTarget" and is marked
 * when the list is built. A tap records its position and re-marks that row by swapping in a fresh
 * adapter. saveAlarm returns the tapped value as "target" only if a tap happened, and cancel
 * returns RESULT_CANCELED. All touches update the dark-mode activity time in AppMgr.
 */
package com.elnefen.android.alarm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.adapters.KeyValueChooserAdapter;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.mgrs.AlarmSharedPreferences;

import java.util.ArrayList;

public class ChooseSnoozeActivity extends Activity {
	private ArrayAdapter<Pair> listAdapter;
	private ListView mainListView;
	ArrayList<Pair> snoozeList;
	/**
	 * Stays -1 until a row is tapped; saveAlarm uses that to choose between RESULT_CANCELED and
	 * RESULT_OK.
	 */
	private int clickedPosition = -1;
	
    RelativeLayout mainLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without an initialized AppMgr the screen is not built; control goes to SplashActivity in
		// a new task and this activity finishes.
		if (!AppMgr.instance().hasbeenInitialized()) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClass(HTVApplication.appContext(), SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.activity_choose_from_list);
			
			// Find the ListView resource.
			mainListView = (ListView) findViewById(R.id.mainListView);

			// Create and populate the snooze choices (label, minutes).
			snoozeList = new ArrayList<Pair>();
			// Positions follow insertion order, e.g. position 3 is 15 minutes; "Never" carries 0.
			snoozeList.add(Pair.create("2 Minutes", 2));
			snoozeList.add(Pair.create("5 Minutes", 5));
			snoozeList.add(Pair.create("10 Minutes", 10));
			snoozeList.add(Pair.create("15 Minutes", 15));
			snoozeList.add(Pair.create("30 Minutes", 30));
			snoozeList.add(Pair.create("Never", 0));

			// The adapter is given a minutes value, not an index; a missing extra gives -1.
			int defaultChoice = getIntent().getIntExtra("currentTarget", -1);
			listAdapter = new KeyValueChooserAdapter(this,
					R.layout.simple_row, snoozeList, defaultChoice);

			// Assign adapter to ListView
			mainListView.setAdapter(listAdapter);

			mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					clickedPosition = position;

					// The new adapter marks the tapped value; getItem is called on the previous
					// adapter, which holds the same snoozeList, before the field is overwritten.
					listAdapter = new KeyValueChooserAdapter(
							ChooseSnoozeActivity.this, R.layout.simple_row,
							snoozeList, (Integer) listAdapter.getItem(
									clickedPosition).second);
					mainListView.setAdapter(listAdapter);

				}
			});
			
			mainLayout = (RelativeLayout) findViewById(R.id.chooseFromAlarmMainLayout);
			
			// The window flag is set or cleared each time from the saved preference.
			if (AlarmSharedPreferences.getKeepScreenOn()) {
				Log.i("alarm", "keep screen on");
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}

	public void saveAlarm(View v) {
		if (clickedPosition == -1) {
			Intent data = new Intent();
			setResult(RESULT_CANCELED, data);
		} else {

			Intent data = new Intent();
			// E.g. tapping "30 Minutes" at position 4 returns 30; tapping "Never" returns 0.
			data.putExtra("target",
					(Integer) listAdapter.getItem(clickedPosition).second);
			setResult(RESULT_OK, data);
		}
		finish();
	}

	public void cancel(View v) {
		Intent data = new Intent();
		setResult(RESULT_CANCELED, data);
		finish();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Log.d("dispatchTouchEvent", "ChooseSnoozeActivity");
		// Records the touch time first, then dispatches as usual, so every touch resets the
		// dark-mode timer.
		AppMgr.instance().setLastActionforDarkMode(System.currentTimeMillis());
		return super.dispatchTouchEvent(ev);
	}
}
