/*
 * Rings an alarm and handles how it ends. onCreate looks up the alarm by the "id" intent extra and
 * falls back to a built-in default alarm, with Snooze hidden, when the lookup fails. onResume
 * wakes the screen, takes a wake lock, suspends dark mode and calls playSound, which picks a sound
 * file and either fades the alarm stream volume up with a CountDownTimer or sets it directly. The
 * stop button, back key, leaving the app and snooze each stop the player and finish. onDestroy
 * then reads the restartApp and isSnoozed flags those paths set, disables or reschedules the
 * alarm, optionally relaunches the splash screen, and frees the player and wake lock.
 */
package com.elnefen.android.alarm.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.bo.HTV_Alarm;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.core.FileSystemUtility;
import com.elnefen.android.alarm.global.Global_Static_Methods;
import com.elnefen.android.alarm.mgrs.AlarmAppMgr;
import com.elnefen.android.alarm.mgrs.HTV_AlarmManager;

import java.io.File;
import java.io.FileInputStream;

public class AlarmReceiverActivity extends Activity {

	/**
	 * Also used as the wake lock's tag.
	 */
	public final String TAG = this.getClass().getSimpleName();
	private HTV_Alarm alarm;
	/**
	 * One player serves the whole activity: playSound resets it before each use, and onDestroy
	 * resets and releases it, so it is unusable afterwards.
	 */
	private final MediaPlayer mMediaPlayer = new MediaPlayer();
	RelativeLayout mainLayout;
	/**
	 * Stays 0 when the intent has no "id" extra; the lookup is then skipped and the default alarm
	 * is built.
	 */
	long alarmId;

	private PowerManager.WakeLock mWakeLock;
	/**
	 * The running volume fade-in, if any; cancelled before a new one starts and when the activity
	 * is destroyed.
	 */
	private CountDownTimer fadeTimer;
	/**
	 * Cleared by back, leave-hint and snooze so that onDestroy does not relaunch SplashActivity;
	 * only the stop button or a destroy the system starts leave it true.
	 */
	private boolean restartApp = true;
	/**
	 * Set only by snoozeAlarm; when true, onDestroy neither disables a one-shot alarm family nor
	 * asks for DST rescheduling.
	 */
	private boolean isSnoozed = false;

	public void onCreate(Bundle savedInstanceState) {
		Log.i("alarm","alarmreceiveractivity on create");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.alarm);
		mainLayout = (RelativeLayout)findViewById(R.id.alarmReceiveMainLayout);

		try {
			// An id of 0 is treated as missing.
			alarmId = getIntent().getLongExtra("id", 0);
			if (alarmId == 0) {
				Log.e("alarm", "error: id is 0");
			} else {
				alarm = HTV_AlarmManager.instance().getAlarm(alarmId);
			}
		} catch (Exception e) {
		}

		// Lookup exceptions above are swallowed, so a failed lookup reaches this point with alarm
		// still null and takes the default branch.
		try {
			if (alarm == null) {
				Log.e("alarm", "error: alarm is null");

				// The maximum alarm-stream volume becomes the default alarm's target volume.
				AudioManager audioManager = (AudioManager) HTVApplication.appContext().getSystemService(Context.AUDIO_SERVICE);
				int maxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);


				// use default values
				alarm = new HTV_Alarm(0, 0);

				// set some default values
				alarm.setName("Alarm");
				alarm.setSoundName(AlarmAppMgr.instance().getDefaultSoundName());
				alarm.setSoundFile(AlarmAppMgr.instance().getDefaultSoundFileName());
				alarm.setDownloadableSound(false);
				alarm.setActive(false);
				alarm.setSnoozeAlarm(true);
				// A snooze duration of 0 means snoozing is not offered, so the Snooze button is
				// hidden below.
				alarm.setSnoozeDuration(0);
				alarm.setFadeDuration(10);
				// The id may be 0 or an id whose lookup failed; onDestroy later passes this alarm
				// to getParentAlarm.
				alarm.setId(alarmId);
				alarm.setFamilyId(alarmId);
				alarm.setVolumeSetting(maxStreamVolume);
				findViewById(R.id.btnSnooze).setVisibility(View.GONE);
			} else {
				TextView txtAlarmName = (TextView)findViewById(R.id.txtAlarmName);
				txtAlarmName.setText(alarm.getName());

				Log.i("alarm","snooze = " + alarm.getSnoozeDuration());
				if (alarm.getSnoozeDuration()==0) {
					// Hide the Snooze button
					Button btnSnooze = (Button)findViewById(R.id.btnSnooze);
					btnSnooze.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {
			Log.e("alarm", "alarm error = " + e.getMessage());
		}

	}


	@Override
	protected void onResume() {
		super.onResume();

		// These flags are re-added on every resume so the alarm turns the screen on and shows over
		// the lock screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);


		PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
		// The lock is created once and acquired only if not held, so repeated resumes don't stack
		// acquisitions that a single release in onDestroy would not undo.
		if (mWakeLock == null) {
			mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
		}
		if (!mWakeLock.isHeld()) {
			mWakeLock.acquire();
			Log.i(TAG, "Wakelock aquired!!");
		}

		mainLayout.setBackgroundDrawable(HTVApplication.appResources().getDrawable(R.drawable.splash_background));
		// Dark mode is held off while the alarm rings; onDestroy turns it back on and restarts its
		// timer.
		AppMgr.instance().setLastActionforDarkMode(System.currentTimeMillis());		
		AppMgr.instance().setShouldGoDark(false);

		// Because this runs on every resume, returning to the activity restarts the sound and the
		// fade from silence.
		playSound();
	}


	public void stopAlarm(View v) {
		try {
			Log.i("alarm", "stop media player");
			// If playback never started, pause and stop may throw; the error is only printed, and
			// finish still runs.
			mMediaPlayer.pause();
			mMediaPlayer.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Saving, rescheduling and cleanup happen in onDestroy, which finish triggers.
		finish();
	}

	@SuppressLint("Wakelock")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("alarm", "alarm receiver activiy on destroy");
		try {
			Log.i("alarm", "stop media player");
			mMediaPlayer.pause();
			mMediaPlayer.stop();
		} catch (Exception e) {

			e.printStackTrace();
		}

		try {
			// If no parent alarm is found, neither the disable branch nor the DST branch runs.
			HTV_Alarm parentAlarm = HTV_AlarmManager.instance().getParentAlarm(alarm);

			if(parentAlarm != null) {
				// A dismissed alarm whose parent passes isNeverSet, logged as one-shot, has its
				// whole family disabled and saved; snoozed alarms are left active.
				if (Global_Static_Methods.isNeverSet(parentAlarm) && !isSnoozed) {
					try {
						Log.i("alarm", "disable one shot alarm");

						HTV_AlarmManager.instance().disableAlarmFamily(alarm.getFamilyId());
						HTV_AlarmManager.instance().saveAlarms(true);
					} catch (Exception e) {
						Log.e("AlarmReceiverActivity", "error saving: " + e.getMessage());
					}
				} else if (!Global_Static_Methods.isNeverSet(parentAlarm) && !isSnoozed) {
					Log.i("alarm", "check if we need to reschedule for DST");
					HTV_AlarmManager.instance().rescheduleForDST();
				}
			}
			// Relaunches the splash screen in a new task only when this activity is its task's
			// root and no exit path cleared restartApp.
			if (isTaskRoot() && restartApp) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClass(HTVApplication.appContext(), SplashActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Log.i("alarm", "release wakelock");
			// The isHeld guard makes the second release in the finally block a no-op once this one
			// succeeds.
			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Cancelling the fade stops its pending ticks from changing the stream volume after
			// the activity is gone.
			if (fadeTimer != null)
				fadeTimer.cancel();
			// restart the dark mode timer now that the alarm has been shut off
			AppMgr.instance().setShouldGoDark(true);
			AppMgr.instance().setLastActionforDarkMode(System.currentTimeMillis());
			try {
				mMediaPlayer.reset();
				mMediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				Log.i("alarm", "release wakelock");
				if(mWakeLock != null && mWakeLock.isHeld()) {
					mWakeLock.release();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Leaving the app, for example with Home, stops the sound and finishes without relaunching the
	 * splash screen.
	 */
	protected void onUserLeaveHint() {
		Log.i("alarm","onUserLeaveHint");
		restartApp = false;

		try {
			Log.i("alarm", "stop media player");
			mMediaPlayer.pause();
			mMediaPlayer.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}

		finish();
	}

	public void onBackPressed() {
		Log.i("alarm","onBackPressed");
		restartApp = false;
		try {
			Log.i("alarm", "stop media player");
			mMediaPlayer.pause();
			mMediaPlayer.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}

		finish();
	}


	/**
	 * The flags are set before finish so that onDestroy sees them. If snoozeAlarm throws, every
	 * later step is skipped, including finish, and the sound keeps playing.
	 */
	public void snoozeAlarm(View v) {
		try {
			isSnoozed = true;
			restartApp = false;
			HTV_AlarmManager.instance().snoozeAlarm(alarm);
			// DarkModeActivity is brought to the front only on Honeycomb or later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
				Intent darkModeActivity = new Intent(this, DarkModeActivity.class);
				darkModeActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(darkModeActivity);
			}

			try {
				Log.i("alarm", "stop media player");
				mMediaPlayer.pause();
				mMediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}


			finish();
		} catch (Exception ex) {
			Log.e("snoozeAlarm","error = " + ex.getMessage());
		}
	}


	/**
	 * The file is chosen in stages. A null name uses the default. A downloadable sound is reduced
	 * to a file name and uses the default if that name is blank or the file is missing from the
	 * data path. Any other blank name uses the default, and any exception also falls back to the
	 * default.
	 */
	private void playSound() {
		Log.i("alarm","play sound");

		FileInputStream fileInputStream = null;
		String soundFile ="";
		try {
			Log.i("alarm","getSoundFile");
			soundFile = alarm.getSoundFile();
			Log.i("alarm","sound file = " + soundFile);
			if(soundFile == null){
				Log.i("alarm","sound file = null");
				soundFile = AlarmAppMgr.instance().getDefaultSoundFileName();
				Log.i("alarm","sound file = " + soundFile);
			}
			if (alarm.isDownloadableSound()) {
				Log.i("alarm","sound file isDownloadableSound = " + alarm.isDownloadableSound());
				soundFile = FileSystemUtility.getFileNameFromUrl(soundFile);
				Log.i("alarm","soundFile name = " + soundFile);
				if(soundFile.equals("")) {
					Log.i("alarm","sound file = blank");
					soundFile = AlarmAppMgr.instance().getDefaultSoundFileName();
					Log.i("alarm", "sound file = " + soundFile);
				} else {
					File newFile = new File(HTV_AlarmManager.instance().getDataPath(), soundFile);
					if(newFile.exists() == false) {
						soundFile = AlarmAppMgr.instance().getDefaultSoundFileName();
					}
				}

			} else {
				if(soundFile.equals("")) {
					soundFile = AlarmAppMgr.instance().getDefaultSoundFileName();
				}
			}

		} catch (Exception e) {
			Log.i("alarm","sound file error =  " + e.getMessage());
			soundFile = AlarmAppMgr.instance().getDefaultSoundFileName();
			Log.i("alarm","sound file = " + soundFile);
		}

		try {

			Log.i("alarm", "path = " +HTV_AlarmManager.instance().getDataPath() + "/" + soundFile );


			try {
				// If the chosen file cannot be opened, the default is tried once. If that also
				// fails, the outer catch logs the error and nothing plays.
				fileInputStream = new FileInputStream(HTV_AlarmManager.instance().getDataPath() + "/" + soundFile);
			} catch (Exception ex) {
				fileInputStream = new FileInputStream(HTV_AlarmManager.instance().getDataPath() + "/" + AlarmAppMgr.instance().getDefaultSoundFileName());
			}


			final AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			try {
				mMediaPlayer.reset();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mMediaPlayer.setDataSource(fileInputStream.getFD());

			// set the volume to 0 first
			mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);

			// Fades only when both the duration and the target volume are positive; otherwise the
			// target is set at once, and a target of 0 leaves the alarm silent.
			if (alarm.getFadeDuration() > 0  && alarm.getVolumeSetting() > 0)  {

				//calculate volumes
				double timeInterval = (double)alarm.getFadeDuration() / alarm.getVolumeSetting();
				Log.i("alarm","alarm volume = " + alarm.getVolumeSetting());
				Log.i("alarm","time interval = " + timeInterval);

				//set initial volume to zero
				mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);


				//get fade time in milliseconds
				long timeToRun = alarm.getFadeDuration() * 1000;

				//calculate timer tick
				double dbltickTime = timeInterval * 1000;
				// The cast truncates: 1428.57 ms becomes a 1428 ms tick, giving a timer of 10000
				// ms with a tick every 1428 ms.
				long tickTime = (long)dbltickTime;

				Log.i("alarm","time to run = " + timeToRun);
				Log.i("alarm","tick time = " + tickTime);

				if (fadeTimer != null)
					fadeTimer.cancel();
				fadeTimer = new CountDownTimer(timeToRun , tickTime){
					// Each tick raises the volume by one starting at 1, so the first tick is
					// already audible; in the example the steps run 1 to 6 and then hold at 7.
					int volumeStep = 1;
					public void onTick(long millisUntilFinished) {
						//adjust volume
						Log.i("alarm","millisUntilFinished: " + millisUntilFinished);
						// Steps are capped at the target, so extra ticks never exceed the chosen
						// volume.
						if (volumeStep < alarm.getVolumeSetting()) {
							Log.i("alarm", "Alarm volume value: " + alarm.getVolumeSetting() + ".  Setting alarm volume to " + volumeStep);
							mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, volumeStep, 0);
						} else {
							Log.i("alarm", "Alarm volume value: " + alarm.getVolumeSetting() + ".  Setting alarm volume to " + alarm.getVolumeSetting());
							mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, alarm.getVolumeSetting(), 0);
						}


						//increment volume step
						volumeStep++;
					}
					// Guarantees the stream ends at exactly the target volume even if the ticks
					// fell short.
					public void onFinish() {
						Log.i("alarm", "Alarm volume value: " + alarm.getVolumeSetting() + ".  Setting alarm volume to " + alarm.getVolumeSetting());
						mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, alarm.getVolumeSetting(), 0);
					}
				}.start();

			} else {
				//just set the volume, we aren't fading it up
				Log.i("alarm","no fade: alarm volume = " + alarm.getVolumeSetting());
				mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, alarm.getVolumeSetting(), 0);
			}

			// The player is prepared synchronously after the stream type and data source are set,
			// then loops until one of the exit paths stops it.
			mMediaPlayer.prepare();
			mMediaPlayer.setLooping(true);
			Log.i("alarm","start play");

			mMediaPlayer.start();
		} catch (Exception e) {
			Log.e("alarm", "error playing sound = " + e.getMessage());
			e.printStackTrace();
		} finally {
			// The input stream is closed whether or not playback started.
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Any touch counts as activity for the dark-mode timer.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Log.d("dispatchTouchEvent", "AlarmReceiverActivity" );	    
		AppMgr.instance().setLastActionforDarkMode(System.currentTimeMillis());
		return super.dispatchTouchEvent(ev);
	}
}
