/*
 * Lets the user pick an alarm fade duration from a fixed list and returns the chosen number of
 * seconds to the calling activity. onCreate builds the label/seconds pairs and marks the value
 * passed in as "currentTarget". Each tap rebuilds the adapter to mark the tapped row and stores
 * its position in clickedPosition. saveAlarm reads that position back to return the value under
 * "target", while cancel always returns RESULT_CANCELED. Every touch first records the time with
 * AppMgr for dark mode.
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

public class ChooseFadeActivity extends Activity {
	private ArrayAdapter<Pair> listAdapter;
	private ListView mainListView;
	private ArrayList<Pair> fadeList;
	/**
	 * -1 means no row was tapped during this visit; saveAlarm then cancels rather than returning
	 * the preselected value.
	 */
	private int clickedPosition = -1;
	RelativeLayout mainLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the app core is not set up, restarts from SplashActivity and closes this screen
		// instead of building the list.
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

			// Create and populate the fade choices (label, seconds).
			fadeList = new ArrayList<Pair>();
			// List order fixes the row positions, e.g. position 4 maps to 60 seconds; "Never" is
			// stored as 0.
			fadeList.add(Pair.create("5 Seconds", 5));
			fadeList.add(Pair.create("10 Seconds", 10));
			fadeList.add(Pair.create("20 Seconds", 20));
			fadeList.add(Pair.create("30 Seconds", 30));
			fadeList.add(Pair.create("1 Minute", 60));
			fadeList.add(Pair.create("Never", 0));

			// Preselection is by value in seconds, not by row position; it is -1 when the caller
			// sent no extra.
			int defaultChoice = getIntent().getIntExtra("currentTarget", -1);
			listAdapter = new KeyValueChooserAdapter(this,
					R.layout.simple_row, fadeList, defaultChoice);

			// Assign adapter to ListView
			mainListView.setAdapter(listAdapter);

			mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					clickedPosition = position;

					// Rebuilds the adapter with the tapped row's value so the mark moves to that
					// row; the value is read from the old adapter before it is replaced, and both
					// wrap the same list.
					listAdapter = new KeyValueChooserAdapter(
							ChooseFadeActivity.this, R.layout.simple_row,
							fadeList, (Integer) listAdapter.getItem(
									clickedPosition).second);
					mainListView.setAdapter(listAdapter);

				}
			});
			
			mainLayout = (RelativeLayout) findViewById(R.id.chooseFromAlarmMainLayout);
			
			// Applies the stored preference on each creation, clearing the flag explicitly when it
			// is off.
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
			// E.g. tapping "20 Seconds" (position 2) returns 20.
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
		Log.d("dispatchTouchEvent", "ChooseFadeActivity");
		// Stamps the time before normal dispatch, so dark-mode timing sees every touch, including
		// ones that child views consume.
		AppMgr.instance().setLastActionforDarkMode(System.currentTimeMillis());
		return super.dispatchTouchEvent(ev);
	}
}
