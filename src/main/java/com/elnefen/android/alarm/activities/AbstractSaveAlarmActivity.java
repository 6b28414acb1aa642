package com.elnefen.android.alarm.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnefen.android.alarm.HTV_AlarmException;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.bo.HTV_Alarm;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.global.Global_Static_Methods;
import com.elnefen.android.alarm.mgrs.AlarmAppMgr;
import com.elnefen.android.alarm.mgrs.HTV_AlarmManager;

/**
 * Shared part of the create and edit screens. It opens the time, repeat, sound, snooze and fade
 * pickers, applies what they return to the alarm and shows it, follows the volume bar and the
 * active checkbox, and saves or deletes the alarm through the alarm manager.
 */
public abstract class AbstractSaveAlarmActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

	/**
	 * onActivityResult tells the pickers apart only by these codes, so each must stay distinct.
	 */
	private static final int REQUEST_TIME = 1;
	private static final int REQUEST_REPEAT = 2;
	private static final int REQUEST_SOUND = 3;
	private static final int REQUEST_SNOOZE = 4;
	private static final int REQUEST_FADE = 5;

	HTV_Alarm alarm;
	AudioManager audioManager;
	SeekBar seekBar;

	/**
	 * "AddAlarm" or "EditAlarm". A new alarm is removed with Cancel, so the Delete button is only
	 * shown when editing. Called after setContentView.
	 */
	protected void setViewState(String viewState) {
		View deleteButton = findViewById(R.id.btnDeleteAlarm);
		// Any other value hides the button, including a misspelled one; a null view state throws
		// here.
		if (viewState.equals("EditAlarm")) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
		}
	}

	public void chooseTime(View view) {
		Intent intent = new Intent(this, AlarmTimeActivity.class);
		intent.putExtra("hour", alarm.getAlarmHour());
		intent.putExtra("minute", alarm.getAlarmMinute());
		startActivityForResult(intent, REQUEST_TIME);
	}

	public void chooseRepeat(View view) {
		Intent intent = new Intent(this, AlarmRepeatActivity.class);
		intent.putExtra("isMondaySet", alarm.isMondaySet());
		intent.putExtra("isTuesdaySet", alarm.isTuesdaySet());
		intent.putExtra("isWednesdaySet", alarm.isWednesdaySet());
		intent.putExtra("isThursdaySet", alarm.isThursdaySet());
		intent.putExtra("isFridaySet", alarm.isFridaySet());
		intent.putExtra("isSaturdaySet", alarm.isSaturdaySet());
		intent.putExtra("isSundaySet", alarm.isSundaySet());
		startActivityForResult(intent, REQUEST_REPEAT);
	}

	/**
	 * The sound picker marks the current sound by its file, so an alarm without one passes the
	 * default sound's file, which is also what it would ring with.
	 */
	public void chooseSound(View view) {
		Intent intent = new Intent(this, ChooseSoundActivity.class);
		intent.putExtra("currentVolume", alarm.getVolumeSetting());
		if (alarm.getSoundFile() == null) {
			intent.putExtra("currentTarget", AlarmAppMgr.instance().getDefaultSoundFileName());
		} else {
			intent.putExtra("currentTarget", alarm.getSoundFile());
		}
		startActivityForResult(intent, REQUEST_SOUND);
	}

	public void chooseSnooze(View view) {
		Intent intent = new Intent(this, ChooseSnoozeActivity.class);
		intent.putExtra("currentTarget", alarm.getSnoozeDuration());
		startActivityForResult(intent, REQUEST_SNOOZE);
	}

	public void chooseFade(View view) {
		Intent intent = new Intent(this, ChooseFadeActivity.class);
		intent.putExtra("currentTarget", alarm.getFadeDuration());
		startActivityForResult(intent, REQUEST_FADE);
	}

	/**
	 * Only a picker's Save (RESULT_OK) changes the alarm; the row it belongs to shows the new
	 * value at once.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
			case REQUEST_TIME:
				// A missing extra keeps the current hour or minute rather than resetting it.
				alarm.setAlarmHour(data.getIntExtra("hour", alarm.getAlarmHour()));
				alarm.setAlarmMinute(data.getIntExtra("minute", alarm.getAlarmMinute()));
				TextView alarmTime = (TextView) findViewById(R.id.alarmTimeTextView);
				alarmTime.setText(AlarmAppMgr.instance().makeTimeString(alarm.getAlarmHour(), alarm.getAlarmMinute()));
				break;
			case REQUEST_REPEAT:
				// Unlike the other pickers, a missing day extra clears that day instead of keeping
				// it, so the repeat picker must return all seven.
				alarm.setMondaySet(data.getBooleanExtra("isMondaySet", false));
				alarm.setTuesdaySet(data.getBooleanExtra("isTuesdaySet", false));
				alarm.setWednesdaySet(data.getBooleanExtra("isWednesdaySet", false));
				alarm.setThursdaySet(data.getBooleanExtra("isThursdaySet", false));
				alarm.setFridaySet(data.getBooleanExtra("isFridaySet", false));
				alarm.setSaturdaySet(data.getBooleanExtra("isSaturdaySet", false));
				alarm.setSundaySet(data.getBooleanExtra("isSundaySet", false));
				TextView alarmRepeat = (TextView) findViewById(R.id.alarmRepeatTextView);
				alarmRepeat.setText(Global_Static_Methods.getScheduleString(alarm));
				break;
			case REQUEST_SOUND:
				// Name and file are taken as returned, so a missing extra leaves them null.
				alarm.setSoundName(data.getStringExtra("target"));
				alarm.setSoundFile(data.getStringExtra("targetFile"));
				alarm.setVolumeSetting(data.getIntExtra("targetVolume", alarm.getVolumeSetting()));
				alarm.setDownloadableSound(data.getBooleanExtra("targetDownloadable", false));
				TextView alarmSound = (TextView) findViewById(R.id.alarmSoundTextView);
				alarmSound.setText(alarm.getSoundName());
				// The picker returns the alarm stream level, so the bar follows it.
				seekBar.setProgress(alarm.getVolumeSetting());
				break;
			case REQUEST_SNOOZE:
				alarm.setSnoozeDuration(data.getIntExtra("target", alarm.getSnoozeDuration()));
				TextView alarmSnooze = (TextView) findViewById(R.id.alarmSnoozeTextView);
				// Zero or any negative value shows as Never.
				if (alarm.getSnoozeDuration() <= 0) {
					alarmSnooze.setText("Never");
				} else {
					alarmSnooze.setText(alarm.getSnoozeDuration() + " Minutes");
				}
				break;
			case REQUEST_FADE:
				alarm.setFadeDuration(data.getIntExtra("target", alarm.getFadeDuration()));
				TextView alarmFade = (TextView) findViewById(R.id.alarmFadeTextView);
				// Only exactly zero reads as Never here; a negative fade would show as negative
				// seconds.
				if (alarm.getFadeDuration() == 0) {
					alarmFade.setText("Never");
				} else {
					alarmFade.setText(alarm.getFadeDuration() + " Seconds");
				}
				break;
			default:
				break;
		}
	}

	public void toggleAlarmActive(View view) {
		// The checkbox state after the click is the new value; nothing is stored until Save.
		alarm.setActive(((CheckBox) view).isChecked());
	}

	/**
	 * The alarm is already in the manager's list (added on create, or the stored one being
	 * edited), so saving stores the list and schedules every alarm again.
	 */
	public void saveAlarm(View view) {
		// A failed save is only logged; the screen still reports RESULT_OK and closes.
		try {
			HTV_AlarmManager.instance().saveAlarms(true);
		} catch (HTV_AlarmException e) {
			Log.e("alarm", "error saving alarm: " + e.getMessage());
		}
		setResult(RESULT_OK, new Intent());
		finish();
	}

	public void cancel(View view) {
		// Here Cancel only reports RESULT_CANCELED; it does not touch the alarm or the manager.
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	/**
	 * Removes the alarm and its snoozes and leaves the screen. Also called with null from the
	 * create screen's Cancel and Back.
	 */
	public void deleteAlarm(View view) {
		// No result is set, so the caller sees the default RESULT_CANCELED.
		HTV_AlarmManager.instance().deleteAlarm(alarm);
		finish();
	}

	/**
	 * Also called when the volume keys move the bar from code, so the alarm and the alarm
	 * stream follow the bar either way.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The progress is used as the alarm stream level itself, so the bar's range must match
		// that stream's range. Flags 0 shows no volume panel and plays no sound.
		alarm.setVolumeSetting(progress);
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress, 0);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch on this screen counts as user activity for dark mode, recorded before the
		// views handle it.
		Log.d("dispatchTouchEvent", getClass().getSimpleName());
		AppMgr.instance().setLastActionforDarkMode(System.currentTimeMillis());
		return super.dispatchTouchEvent(ev);
	}
}
