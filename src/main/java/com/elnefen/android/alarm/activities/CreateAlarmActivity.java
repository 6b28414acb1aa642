/*
 * Creates a new alarm as soon as the screen opens and fills the form views from it. The alarm gets
 * the current hour and minute, the first downloaded sound or the app default, full alarm-stream
 * volume, a 10-minute snooze and a 10-second fade. It is added to the alarm manager straight away,
 * before the user saves anything. For that reason, both leaving through a confirmed back press and
 * cancel remove it again through deleteAlarm. If the shared app state is not initialized, the
 * screen goes to the splash activity and finishes instead.
 */
package com.elnefen.android.alarm.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.HTV_AlarmException;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.bo.HTV_Alarm;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.global.Global_Static_Methods;
import com.elnefen.android.alarm.mgrs.AlarmAppMgr;
import com.elnefen.android.alarm.mgrs.AlarmSharedPreferences;
import com.elnefen.android.alarm.mgrs.HTV_AlarmManager;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CreateAlarmActivity extends AbstractSaveAlarmActivity {


	RelativeLayout mainLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the shared app state is not yet initialized, the screen starts the splash activity
        // in a new task and finishes before any layout or alarm is built.
        if (!AppMgr.instance().hasbeenInitialized()) {
			Intent launch = new Intent(Intent.ACTION_MAIN);
			launch.setClass(HTVApplication.appContext(), SplashActivity.class);
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(launch);
			finish();
		} else {
			setContentView(R.layout.activity_create_alarm);
			setViewState("AddAlarm");
			AlarmAppMgr.instance().getAnalyticsMgr().writePageView("Settings/Add Alarm", "");
			setVolumeControlStream(AudioManager.STREAM_ALARM);
	        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			Date date = new Date();
	        Calendar calendar = GregorianCalendar.getInstance(); // creates a new calendar instance
	        calendar.setTime(date);   // assigns calendar to given date
	        // The alarm starts at the current wall-clock time. For example, opening the screen at
	        // 14:05 gives hour 14 and minute 5.
	        alarm = new HTV_Alarm(calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
	        alarm.setName("New Alarm");



	        // The first downloaded sound is used and the alarm is marked downloadable. If the list
	        // is null or empty, the app's default sound is used and the alarm is marked not
	        // downloadable.
	        if (HTV_AlarmManager.instance().getDownloadedSoundList() != null && HTV_AlarmManager.instance().getDownloadedSoundList().size() > 0) {
	        	alarm.setSoundName(HTV_AlarmManager.instance().getDownloadedSoundList().get(0).getName());
	        	alarm.setSoundFile(HTV_AlarmManager.instance().getDownloadedSoundList().get(0).getFilename());
	        	alarm.setDownloadableSound(true);
	        } else {
	        	alarm.setSoundName(AlarmAppMgr.instance().getDefaultSoundName());
	        	alarm.setSoundFile(AlarmAppMgr.instance().getDefaultSoundFileName());
	        	alarm.setDownloadableSound(false);
	        }
	        alarm.setActive(true);
	        // The id is the creation time in milliseconds, and the family id is set to that same
	        // value, so a new alarm starts as its own family.
	        alarm.setId(System.currentTimeMillis());
	        alarm.setFamilyId(alarm.getId());
	        alarm.setSnoozeDuration(10);
	        alarm.setFadeDuration(10);
	        // The bar's range runs from 0 to the alarm stream's maximum step count. The device
	        // stream is raised to that maximum and the alarm stores it too, so the bar, the device
	        // and the alarm all start at the same value.
	        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
			seekBar = (SeekBar) findViewById(R.id.skVolume);
			seekBar.setMax(maxVolume);
	    	seekBar.incrementProgressBy(1);
	    	seekBar.setOnSeekBarChangeListener(this);
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxVolume, 0);
	        alarm.setVolumeSetting(maxVolume);

	        // The alarm is stored before the user confirms anything, so every path that leaves
	        // without saving must delete it. A failed add is only printed, and the form is still
	        // filled from the in-memory alarm.
	        try {
				HTV_AlarmManager.instance().addNewAlarm(alarm);
			} catch (HTV_AlarmException e) {
				e.printStackTrace();
			}

	        TextView alarmLabel = (TextView) findViewById(R.id.alarmLabelTextView);
	        alarmLabel.setText(alarm.getName());

	        CheckBox toggle = (CheckBox)this.findViewById(R.id.tglAlarmActive);
	        toggle.setChecked(alarm.isActive());
	        seekBar.setProgress(alarm.getVolumeSetting());

			TextView alarmTime = (TextView) findViewById(R.id.alarmTimeTextView);
	        alarmTime.setText(AlarmAppMgr.instance().makeTimeString(alarm.getAlarmHour(),alarm.getAlarmMinute()));


	        TextView alarmRepeat = (TextView) findViewById(R.id.alarmRepeatTextView);
	        alarmRepeat.setText(Global_Static_Methods.getScheduleString(alarm));


	        TextView alarmSound = (TextView) findViewById(R.id.alarmSoundTextView);
	        alarmSound.setText(alarm.getSoundName());


	        TextView alarmSnooze = (TextView) findViewById(R.id.alarmSnoozeTextView);
	        // A snooze of zero or less shows "Never". The default of 10 shows "10 Minutes".
	        if (alarm.getSnoozeDuration() <= 0) {
	        	alarmSnooze.setText("Never");
	        } else {
	        	alarmSnooze.setText(alarm.getSnoozeDuration() + " Minutes");
	        }

	        TextView alarmFade = (TextView) findViewById(R.id.alarmFadeTextView);
	        // Only a fade of exactly zero shows "Never". The default of 10 shows "10 Seconds".
	        if (alarm.getFadeDuration() == 0) {
	        	alarmFade.setText("Never");
	        } else {
	        	alarmFade.setText(alarm.getFadeDuration() + " Seconds");
	        }

	        mainLayout = (RelativeLayout) findViewById(R.id.createAlarmMainLayout);
			// The keep-screen-on preference is applied to this window in both directions. The flag
			// is added when the preference is on and cleared explicitly when it is off.
			if (AlarmSharedPreferences.getKeepScreenOn()) {
				Log.i("alarm","keep screen on");
				this.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			} else {
				this.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
    }

    /**
     * Back always asks for confirmation, because the alarm already exists in the manager.
     * setCancelable(false) means the dialog closes only through one of its two buttons.
     */
    public void onBackPressed() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Please confirm.")
    		.setMessage("You're about to exit without saving this alarm.")
    		.setCancelable(false)
		   .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int id) {

		                try{
		                	// Exit removes the provisionally added alarm and then goes back. If
		                	// deleting throws, the screen still goes back, so the user is never
		                	// stuck on it.
		                	deleteAlarm(null);
		                	// Calling through CreateAlarmActivity.super runs the parent's back
		                	// handling rather than this override, so the dialog is not shown a
		                	// second time.
		                	CreateAlarmActivity.super.onBackPressed();

		                }catch(Exception e){
		                	CreateAlarmActivity.super.onBackPressed();
		                }
		                dialog.dismiss();
		     }
		   })
		   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int id) {

		          dialog.dismiss();

		     }
		   });
    	AlertDialog ad = builder.create();
    	ad.show();
    }

    /**
     * The provisional alarm is deleted first, and then the parent's cancel handling runs.
     */
    public void cancel(View view) {
    	deleteAlarm(view);
    	super.cancel(view);
    }






	// Volume keys move the volume seek bar instead of going to the default handling
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
	    // Handled volume keys report true, or the window's fallback handling moves the volume too.
	    boolean result = true;
	    int action = event.getAction();
	    switch (event.getKeyCode())
	    {
	       // Volume down acts on key press but volume up acts on key release, so each press moves
	       // the bar by one step only. Both stop at the bar's limits. Both keys return true, so
	       // their events are not passed on to the default volume handling.
	       case KeyEvent.KEYCODE_VOLUME_DOWN:
	           if (action == KeyEvent.ACTION_DOWN) {
	        	   if (seekBar.getProgress() > 0) {
	        		   seekBar.setProgress(seekBar.getProgress() - 1);
	        	   }
	           }
	           break;
	       case KeyEvent.KEYCODE_VOLUME_UP:
	    	   if (action == KeyEvent.ACTION_UP) {
	    		   if (seekBar.getProgress() < seekBar.getMax()) {
	    			   seekBar.setProgress(seekBar.getProgress() + 1);
	    		   }
	         }
	           break;
	       default:
	           // Every key other than the two volume keys takes the normal dispatch path and
	           // returns its result.
	           result = super.dispatchKeyEvent(event);
	           break;
	    }
	    return result;
	}

}
