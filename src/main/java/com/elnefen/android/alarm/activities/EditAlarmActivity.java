/*
 * Edits an existing alarm, looked up by the long "id" extra of the launching intent. Before the
 * form is filled, the alarm's fields are copied into alarm_orig. The form then works directly on
 * the live alarm object. Cancel, and a confirmed back press, copy the snapshot back onto the live
 * alarm, which undoes the edits. Back compares the two objects and asks for confirmation only when
 * something differs. If the shared app state is not initialized, the screen goes to the splash
 * activity and finishes instead.
 */
package com.elnefen.android.alarm.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.bo.HTV_Alarm;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.global.Global_Static_Methods;
import com.elnefen.android.alarm.mgrs.AlarmAppMgr;
import com.elnefen.android.alarm.mgrs.AlarmSharedPreferences;
import com.elnefen.android.alarm.mgrs.HTV_AlarmManager;

public class EditAlarmActivity extends AbstractSaveAlarmActivity {
	
    
    /**
     * This holds the snapshot used for comparing and reverting. Its constructor values are
     * replaced by copyAlarmProperties in onCreate.
     */
    HTV_Alarm alarm_orig = new HTV_Alarm(0,0);
	RelativeLayout mainLayout;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppMgr.instance().hasbeenInitialized()) {
			Intent launch = new Intent(Intent.ACTION_MAIN);
			launch.setClass(HTVApplication.appContext(), SplashActivity.class);
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(launch);
			finish();
		} else {
	        setContentView(R.layout.activity_edit_alarm);

	        AlarmAppMgr.instance().getAnalyticsMgr().writePageView("Settings/Edit Alarm", "");
	        
	        setViewState("EditAlarm");

			setVolumeControlStream(AudioManager.STREAM_ALARM);	        
	        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

	        seekBar = (SeekBar) findViewById(R.id.skVolume);
	        seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
	        seekBar.incrementProgressBy(1);
	        	        
	        Intent intent = getIntent();
	        // When the extra is missing, the id defaults to 0.
	        long id = intent.getLongExtra("id", 0);
	        
	        alarm = HTV_AlarmManager.instance().getAlarm(id);             
	        // The snapshot is taken before any listener is attached, so it reflects the alarm as
	        // it was stored.
	        copyAlarmProperties(alarm,alarm_orig);         
	        Log.i("alarm","alarm_orig minute = " + alarm_orig.getAlarmMinute());
	
	        TextView alarmLabel = (TextView) findViewById(R.id.alarmLabelTextView);
	        alarmLabel.setText(alarm.getName());
	        
	        CheckBox toggle = (CheckBox)this.findViewById(R.id.tglAlarmActive);
	        toggle.setChecked(alarm.isActive());
	        
	        // The device stream is set to the alarm's saved volume. The listener is attached only
	        // after setProgress, so this initial value is not reported to it.
	        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, alarm.getVolumeSetting(), 0);
	        seekBar.setProgress(alarm.getVolumeSetting());
	    	seekBar.setOnSeekBarChangeListener(this);
	        
			TextView alarmTime = (TextView) findViewById(R.id.alarmTimeTextView);
	        alarmTime.setText(AlarmAppMgr.instance().makeTimeString(alarm.getAlarmHour(),alarm.getAlarmMinute()));

	        TextView alarmRepeat = (TextView) findViewById(R.id.alarmRepeatTextView);
	        alarmRepeat.setText(Global_Static_Methods.getScheduleString(alarm));
	        
	        TextView alarmSound = (TextView) findViewById(R.id.alarmSoundTextView);
	        alarmSound.setText(alarm.getSoundName());
	        
	        TextView alarmSnooze = (TextView) findViewById(R.id.alarmSnoozeTextView);
	        if (alarm.getSnoozeDuration() <= 0) {
	        	alarmSnooze.setText("Never");
	        } else {
	        	alarmSnooze.setText(alarm.getSnoozeDuration() + " Minutes");
	        }
	        
	        TextView alarmFade = (TextView) findViewById(R.id.alarmFadeTextView);
	        if (alarm.getFadeDuration() == 0) {
	        	alarmFade.setText("Never");
	        } else {
	        	alarmFade.setText(alarm.getFadeDuration() + " Seconds");
	        }
	
	        mainLayout = (RelativeLayout) findViewById(R.id.editAlarmMainLayout);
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
     * Copies only the fields listed here, from the source alarm onto the target. The family id is
     * not among them, so the target keeps its own. This method is used both to take the snapshot
     * and to revert to it.
     */
    private void copyAlarmProperties(HTV_Alarm from, HTV_Alarm to) {
        to.setActive(from.isActive());
    	to.setAlarmHour(from.getAlarmHour());
    	to.setAlarmMinute(from.getAlarmMinute());
    	to.setFadeDuration(from.getFadeDuration());
    	to.setId(from.getId());
    	to.setName(from.getName());
    	to.setSnoozeDuration(from.getSnoozeDuration());
    	to.setSoundName(from.getSoundName());
    	to.setVolumeSetting(from.getVolumeSetting());
    	to.setSoundFile(from.getSoundFile());
    	to.setDownloadableSound(from.isDownloadableSound());
    	
    	to.setMondaySet(from.isMondaySet());
    	to.setTuesdaySet(from.isTuesdaySet());
    	to.setWednesdaySet(from.isWednesdaySet());
    	to.setThursdaySet(from.isThursdaySet());
    	to.setFridaySet(from.isFridaySet());
    	to.setSaturdaySet(from.isSaturdaySet());
    	to.setSundaySet(from.isSundaySet());
    }
    
    /**
     * Compares the same fields that copyAlarmProperties copies. The names and sound names are
     * compared with TextUtils.equals, which treats two nulls as equal.
     */
    private boolean areAlarmsEqual(HTV_Alarm from, HTV_Alarm to) {
        return to.isActive() == from.isActive() &&
    	to.getAlarmHour() == from.getAlarmHour() &&
    	to.getAlarmMinute() == from.getAlarmMinute() &&
    	to.getFadeDuration() == from.getFadeDuration() &&
    	to.isMondaySet() == from.isMondaySet() &&
    	to.isTuesdaySet() == from.isTuesdaySet() &&
    	to.isWednesdaySet() == from.isWednesdaySet() &&
    	to.isThursdaySet() == from.isThursdaySet() &&
    	to.isFridaySet() == from.isFridaySet() &&
    	to.isSaturdaySet() == from.isSaturdaySet() &&
    	to.isSundaySet() == from.isSundaySet() &&

    	TextUtils.equals(to.getName(), from.getName()) &&
    	to.getSnoozeDuration() == from.getSnoozeDuration() &&
    	TextUtils.equals(to.getSoundName(), from.getSoundName()) &&
    	to.getVolumeSetting() == from.getVolumeSetting() &&
    	to.getSoundFile() == from.getSoundFile();
    }
    
    public void onBackPressed() {
    	// If nothing changed, the screen goes back at once without a dialog.
    	if (areAlarmsEqual(this.alarm,this.alarm_orig)) {
    		super.onBackPressed();
    	} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle("Please confirm.")
	    		.setMessage("You're about to exit without saving this alarm.")
	    		.setCancelable(false)
			   .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog, int id) {
			                try{
			               		// The live alarm is reverted before leaving, so discarded edits do
			               		// not stay on the object obtained from the manager. An exception
			               		// here is swallowed and the dialog is still dismissed.
			               		copyAlarmProperties(alarm_orig,alarm);
								EditAlarmActivity.super.onBackPressed();
			                }catch(Exception e){
			                	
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
    }
	
    public void cancel(View view) {
    	Log.i("alarm","revert alarm");
    	// Cancel always reverts to the snapshot, whether or not anything changed, and then the
    	// parent's cancel handling runs.
    	copyAlarmProperties(alarm_orig,alarm);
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
	       // Each step calls SeekBar.setProgress. When the value changes, that call notifies the
	       // listener attached in onCreate with fromUser false, so a key press has the same effect
	       // on the volume as moving the bar.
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
	           // Keys other than volume up and down take the normal dispatch path and report its
	           // result.
	           result = super.dispatchKeyEvent(event);
	           break;
	    }
	    return result;
	}  

}
