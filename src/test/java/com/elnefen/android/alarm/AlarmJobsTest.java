/*
 * Runs each alarm job end to end under Robolectric: it drives the real activities, fires the
 * alarms held by the shadow AlarmManager, sends broadcasts and runs services, then checks the
 * stored alarms, the scheduled alarms, the views and the alarm audio stream. Scheduled alarms are
 * filtered by receiver class and alarm id (1000 and 2000 for the defaults, 10000 for the daily
 * sound download), and trigger times are compared with next(hour, minute). Downloaded sounds come
 * from a local station stub and are compared byte for byte with the files under
 * stubs/station/www/sounds. newProcess() begins the later start that several tests check.
 */
package com.elnefen.android.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.elnefen.android.alarm.activities.AlarmReceiverActivity;
import com.elnefen.android.alarm.activities.AlarmRepeatActivity;
import com.elnefen.android.alarm.activities.AlarmTimeActivity;
import com.elnefen.android.alarm.activities.ChooseFadeActivity;
import com.elnefen.android.alarm.activities.ChooseSnoozeActivity;
import com.elnefen.android.alarm.activities.ChooseSoundActivity;
import com.elnefen.android.alarm.activities.CreateAlarmActivity;
import com.elnefen.android.alarm.activities.DarkModeActivity;
import com.elnefen.android.alarm.activities.EditAlarmActivity;
import com.elnefen.android.alarm.activities.MainSettingsActivity;
import com.elnefen.android.alarm.bo.HTV_Alarm;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.core.HB_Sound;
import com.elnefen.android.alarm.global.Global_Static_Methods;
import com.elnefen.android.alarm.mgrs.AlarmSharedPreferences;
import com.elnefen.android.alarm.receivers.HTVAlarmReceiver;
import com.elnefen.android.alarm.receivers.HTVDownloadReceiver;
import com.elnefen.android.alarm.services.ScheduledSyncSoundService;
import com.elnefen.android.alarm.services.SyncSoundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alarm jobs, each as a user (or the system) starts it, through the app's own screens,
 * receivers and services.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest extends AlarmTestSupport {

	// ------------------------------------------------------------------ settings

	@Test
	public void settingsListsTheAlarmsAndTheirCheckboxSavesAndSchedulesWithAOneTimeWarning() throws Exception {
		// The defaults are the weekday alarm with id 1000 and the weekend alarm with id 2000, both
		// inactive, as the defaults test below shows.
		mgr().createDefaultAlarms();
		// setup() takes the screen through create, start and resume, so the alarm list adapter is
		// filled before it is read.
		MainSettingsActivity s = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
		ListView list = (ListView) s.findViewById(R.id.alarmSettingsAlarmsListView);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// A row's top line joins the formatted time and the alarm name; its bottom line is the
		// schedule string.
		assertEquals("06:00 AM - Weekday Alarm", text(row, R.id.alarmListTopTextView));
		assertEquals("Weekdays", text(row, R.id.alarmListBottomTextView));
		CheckBox enable = (CheckBox) row.findViewById(R.id.alarmListEnabledCheckbox);
		assertFalse(enable.isChecked());

		// The list checkbox stores and schedules at once; no Save step follows.
		enable.performClick();
		assertTrue(stored(1000).isActive());
		ScheduledAlarm due = only(scheduled(HTVAlarmReceiver.class, 1000));
		// A repeating alarm is scheduled with a daily interval, first due at the next 6:00.
		assertEquals(next(6, 0), due.triggerAtTime);
		assertEquals(AlarmManager.INTERVAL_DAY, due.interval);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		// Enabling an alarm shows a warning dialog whose message contains the force-close text.
		assertTrue(shadowOf(warning).getMessage().toString().contains("Do not force close"));

		View weekend = list.getAdapter().getView(1, null, list);
		((CheckBox) weekend.findViewById(R.id.alarmListEnabledCheckbox)).performClick();
		assertEquals(next(7, 0), only(scheduled(HTVAlarmReceiver.class, 2000)).triggerAtTime);
		// The latest dialog is still the first one, so enabling a second alarm shows no new
		// warning.
		assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void settingsKeepScreenOnReportMailLongPressDeleteAndClose() throws Exception {
		mgr().createDefaultAlarms();
		MainSettingsActivity s = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
		CheckBox keepOn = (CheckBox) s.findViewById(R.id.tglAutoLock);
		// Keep-screen-on starts checked; one click clears the preference.
		assertTrue(keepOn.isChecked());
		keepOn.performClick();
		assertFalse(AlarmSharedPreferences.getKeepScreenOn());
		// Masking the window flags with FLAG_KEEP_SCREEN_ON gives 0 only when the flag is gone
		// from the window.
		assertEquals(0, s.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		s.findViewById(R.id.alarmSettingsEmailButton).performClick();
		// The feedback button starts a chooser that wraps an ACTION_SEND mail intent.
		Intent chooser = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		// The subject is the station's call letters followed by a fixed feedback title.
		assertEquals(AppMgr.instance().getAppDescription().getCallLetters() + " Android Alarm Clock Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		ListView list = (ListView) s.findViewById(R.id.alarmSettingsAlarmsListView);
		// The long-click listener is called directly with position 1, the weekend alarm; true
		// means the long click was taken, and a confirm dialog follows.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the queued main-looper work, so the delete and the list refresh are done before the
		// count is read.
		idle();
		assertEquals(1, list.getAdapter().getCount());
		// Only the weekday alarm is left in storage after the confirmed delete.
		assertEquals(Collections.singletonList("Weekday Alarm"), names(stored()));

		// The null view works because cancel does not read it.
		s.cancel(null);
		assertTrue(s.isFinishing());
	}

	// ------------------------------------------------------------------ create

	@Test
	public void createAlarmThroughThePickersSaveStoresAndSchedulesCancelAndBackDelete() throws Exception {
		// The clock is read before the screen opens, so the new alarm's default time can be at
		// most one minute later.
		Calendar before = Calendar.getInstance();
		CreateAlarmActivity c = Robolectric.buildActivity(CreateAlarmActivity.class).setup().get();
		// Opening the create screen already puts one new alarm in the manager's list.
		HTV_Alarm a = only(mgr().getAllAlarms());
		assertEquals("New Alarm", text(c, R.id.alarmLabelTextView));
		// Compares minutes of the day: a clock read at 09:59 and an alarm at 10:00 give 600 - 599
		// = 1, which passes.
		assertTrue(a.getAlarmHour() * 60 + a.getAlarmMinute() - before.get(Calendar.HOUR_OF_DAY) * 60 - before.get(Calendar.MINUTE) <= 1);

		// pick starts the picker through the given chooser call and runs the block on it; the
		// picker's result then reaches the create screen, as the row texts checked below show.
		pick(c, () -> c.chooseTime(null), AlarmTimeActivity.class, t -> {
			TimePicker p = (TimePicker) t.findViewById(R.id.pkrAlarmTime);
			// The picker takes a 24-hour hour, so 7 and 30 come back as 07:30 AM.
			p.setHour(7);
			p.setMinute(30);
			t.saveAlarm(null);
		});
		pick(c, () -> c.chooseRepeat(null), AlarmRepeatActivity.class, r -> {
			// Checking Monday through Friday is what makes the schedule string read Weekdays.
			for (int id : new int[] { R.id.chkMonday, R.id.chkTuesday, R.id.chkWednesday, R.id.chkThursday, R.id.chkFriday }) {
				((CheckBox) r.findViewById(id)).setChecked(true);
			}
			r.saveAlarm(null);
		});
		pick(c, () -> c.chooseSnooze(null), ChooseSnoozeActivity.class, p -> {
			// tapRow selects the list row by its shown text.
			tapRow(p, R.id.mainListView, "5 Minutes");
			p.saveAlarm(null);
		});
		((SeekBar) c.findViewById(R.id.skVolume)).setProgress(3);
		assertEquals("07:30 AM", text(c, R.id.alarmTimeTextView));
		assertEquals("Weekdays", text(c, R.id.alarmRepeatTextView));
		assertEquals("5 Minutes", text(c, R.id.alarmSnoozeTextView));
		// Moving the volume bar to 3 also sets the alarm stream to 3, because the progress handler
		// writes both the alarm and the stream.
		assertEquals(3, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_ALARM));

		// Save stores the manager's list and schedules every alarm again, then finishes the
		// screen.
		c.saveAlarm(null);
		assertTrue(c.isFinishing());
		HTV_Alarm saved = only(stored());
		// Hour, minute, snooze and volume all reach storage unchanged: 7, 30, 5 and 3.
		assertEquals(Arrays.asList(7, 30, 5, 3), Arrays.asList(saved.getAlarmHour(), saved.getAlarmMinute(), saved.getSnoozeDuration(), saved.getVolumeSetting()));
		// The screen never touched the active box, so a new alarm starts active.
		assertTrue(saved.isActive() && saved.isMondaySet() && saved.isFridaySet() && !saved.isSaturdaySet());
		ScheduledAlarm due = only(scheduled(HTVAlarmReceiver.class, saved.getId()));
		assertEquals(next(7, 30), due.triggerAtTime);
		// Weekday repeat means a daily interval, first due at the next 7:30.
		assertEquals(AlarmManager.INTERVAL_DAY, due.interval);

		CreateAlarmActivity cancelled = Robolectric.buildActivity(CreateAlarmActivity.class).setup().get();
		// A second create screen adds a second alarm to the list at once.
		assertEquals(2, mgr().getAllAlarms().size());
		cancelled.cancel(null);
		assertTrue(cancelled.isFinishing());
		// Cancel on the create screen removes its new alarm, so only the saved one is left.
		assertEquals(Collections.singletonList(saved.getId()), Collections.singletonList(only(mgr().getAllAlarms()).getId()));

		CreateAlarmActivity backed = Robolectric.buildActivity(CreateAlarmActivity.class).setup().get();
		backed.onBackPressed();
		// Back on the create screen asks first; the positive button confirms leaving.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(backed.isFinishing());
		assertEquals(saved.getId(), only(mgr().getAllAlarms()).getId());
		// The unsaved new alarm is gone from the list and was never stored; the saved one is in
		// both.
		assertEquals(saved.getId(), only(stored()).getId());
	}

	// ------------------------------------------------------------------ edit

	@Test
	public void editSaveReschedulesCancelAndBackExitRestoreBackWithoutChangeLeaves() throws Exception {
		// The trailing day arguments set the repeat days; Monday alone gives the schedule string "
		// M", with its leading space.
		HTV_Alarm a = alarm("Work", 6, 0, Calendar.MONDAY);
		save(a);
		// The edit screen finds the alarm to edit by the id extra.
		Intent open = new Intent().putExtra("id", a.getId());

		EditAlarmActivity unchanged = Robolectric.buildActivity(EditAlarmActivity.class, open).setup().get();
		assertEquals("06:00 AM", text(unchanged, R.id.alarmTimeTextView));
		assertEquals(" M", text(unchanged, R.id.alarmRepeatTextView));
		unchanged.onBackPressed();
		assertTrue(unchanged.isFinishing());
		// Back with nothing changed finishes straight away; no dialog was shown in this test at
		// all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		EditAlarmActivity cancelled = Robolectric.buildActivity(EditAlarmActivity.class, open).setup().get();
		// answer hands the given extras back as the time picker's result, so the row shows 09:45
		// AM.
		answer(cancelled, () -> cancelled.chooseTime(null), new Intent().putExtra("hour", 9).putExtra("minute", 45));
		assertEquals("09:45 AM", text(cancelled, R.id.alarmTimeTextView));
		cancelled.cancel(null);
		// After Cancel the test's own alarm object still reads 6:00.
		assertEquals(Arrays.asList(6, 0), Arrays.asList(a.getAlarmHour(), a.getAlarmMinute()));

		EditAlarmActivity backed = Robolectric.buildActivity(EditAlarmActivity.class, open).setup().get();
		answer(backed, () -> backed.chooseTime(null), new Intent().putExtra("hour", 10).putExtra("minute", 0));
		backed.onBackPressed();
		// Back after a change asks first; confirming leaves with the alarm back at 6:00.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(backed.isFinishing());
		assertEquals(Arrays.asList(6, 0), Arrays.asList(a.getAlarmHour(), a.getAlarmMinute()));

		EditAlarmActivity saved = Robolectric.buildActivity(EditAlarmActivity.class, open).setup().get();
		answer(saved, () -> saved.chooseTime(null), new Intent().putExtra("hour", 8).putExtra("minute", 15));
		saved.saveAlarm(null);
		// Save stores the new time and schedules the alarm again at the next 8:15.
		assertEquals(Arrays.asList(8, 15), Arrays.asList(stored(a.getId()).getAlarmHour(), stored(a.getId()).getAlarmMinute()));
		assertEquals(next(8, 15), only(scheduled(HTVAlarmReceiver.class, a.getId())).triggerAtTime);

		EditAlarmActivity switchedOff = Robolectric.buildActivity(EditAlarmActivity.class, open).setup().get();
		// Clicking the active box switches the alarm off.
		switchedOff.findViewById(R.id.tglAlarmActive).performClick();
		switchedOff.saveAlarm(null);
		assertFalse(stored(a.getId()).isActive());
		// Saving an inactive alarm leaves it with nothing scheduled.
		assertTrue(scheduled(HTVAlarmReceiver.class, a.getId()).isEmpty());
	}

	// ------------------------------------------------------------------ pickers

	@Test
	public void soundPickerReturnsABundledSoundAndADownloadableOneDownloadedFromTheStationFirst() throws Exception {
		CreateAlarmActivity c = Robolectric.buildActivity(CreateAlarmActivity.class).setup().get();
		HTV_Alarm a = only(mgr().getAllAlarms());

		pick(c, () -> c.chooseSound(null), ChooseSoundActivity.class, p -> {
			tapRow(p, R.id.allSoundsListView, "Classic Bell");
			p.saveAlarm(null);
		});
		// A bundled sound keeps the asset file name and is not marked downloadable.
		assertEquals(Arrays.asList("Classic Bell", "classic_bell.mp3", false), Arrays.asList(a.getSoundName(), a.getSoundFile(), a.isDownloadableSound()));
		assertEquals("Classic Bell", text(c, R.id.alarmSoundTextView));

		File waves = new File(app.getFilesDir(), "ocean_waves.mp3");
		// The downloadable sound is not on disk before it is tapped.
		assertFalse(waves.exists());
		pick(c, () -> c.chooseSound(null), ChooseSoundActivity.class, p -> {
			tapRow(p, R.id.allSoundsListView, "Ocean Waves");
			try {
				// Waits for the download the tap started; the lambda cannot throw the checked
				// exception, so it is rethrown unchecked.
				finishBackground();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			p.saveAlarm(null);
		});
		// The downloaded file must match the stub station's file byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/station/www/sounds/ocean_waves.mp3")), Files.readAllBytes(waves.toPath()));
		// For a downloadable sound the alarm keeps the download URL as its sound file.
		assertEquals(Arrays.asList("Ocean Waves", "http://localhost:8765/sounds/ocean_waves.mp3", true), Arrays.asList(a.getSoundName(), a.getSoundFile(), a.isDownloadableSound()));
		// The volume bar follows the volume the sound picker returns.
		assertEquals(a.getVolumeSetting(), ((SeekBar) c.findViewById(R.id.skVolume)).getProgress());

		// A download that breaks off leaves no file, so the sound is not chosen and a later tap
		// downloads it again.
		HB_Sound cut = new HB_Sound();
		cut.setName("Cut Off");
		cut.setFilename(cutOffServer() + "/sounds/cut_off.mp3");
		// The broken sound is added to the manager's downloaded sound list by hand, so the picker
		// shows it.
		mgr().getDownloadedSoundList().add(cut);
		pick(c, () -> c.chooseSound(null), ChooseSoundActivity.class, p -> {
			tapRow(p, R.id.allSoundsListView, "Cut Off");
			try {
				finishBackground();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			p.saveAlarm(null);
		});
		assertFalse(new File(app.getFilesDir(), "cut_off.mp3").exists());
		// The failed download leaves no file and the alarm keeps its previous sound.
		assertEquals("Ocean Waves", a.getSoundName());
	}

	/** A server whose every answer is a chunked body that breaks off after a few bytes. */
	private static String cutOffServer() throws Exception {
		// Port 0 lets the system choose a free port; the backlog is 5 and only loopback is bound.
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		// Serves one connection at a time for as long as accept succeeds.
		Thread t = new Thread(() -> {
			while (true) {
				try (Socket s = server.accept()) {
					// One read takes in the request; its content is not parsed.
					s.getInputStream().read(new byte[8192]);
					// Announces a chunk of 0x400 (1024) bytes but sends only three, and
					// try-with-resources then closes the socket, so the client sees a body cut
					// short.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nID3".getBytes(StandardCharsets.US_ASCII));
				} catch (Exception e) {
					// Any failure, such as the socket being closed, ends the loop and the thread.
					return;
				}
			}
		});
		// A daemon thread does not keep the JVM running after the tests.
		t.setDaemon(true);
		t.start();
		// Builds the base URL from the bound loopback address and the port the system chose.
		return "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
	}

	@Test
	public void fadePickerReturnsItsChoiceAndAPickerLeftWithoutChoiceChangesNothing() throws Exception {
		CreateAlarmActivity c = Robolectric.buildActivity(CreateAlarmActivity.class).setup().get();
		HTV_Alarm a = only(mgr().getAllAlarms());

		ChooseFadeActivity untouched = pick(c, () -> c.chooseFade(null), ChooseFadeActivity.class, p -> p.saveAlarm(null));
		// Saving the fade picker without tapping a row returns RESULT_CANCELED, so nothing
		// changes.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(untouched).getResultCode());
		// The new alarm's fade row starts at 10 Seconds.
		assertEquals("10 Seconds", text(c, R.id.alarmFadeTextView));

		pick(c, () -> c.chooseFade(null), ChooseFadeActivity.class, p -> {
			tapRow(p, R.id.mainListView, "1 Minute");
			p.saveAlarm(null);
		});
		assertEquals(60, a.getFadeDuration());
		// The "1 Minute" row stores 60 and the fade row shows it in seconds.
		assertEquals("60 Seconds", text(c, R.id.alarmFadeTextView));

		int hour = a.getAlarmHour();
		pick(c, () -> c.chooseTime(null), AlarmTimeActivity.class, t -> {
			((TimePicker) t.findViewById(R.id.pkrAlarmTime)).setHour((hour + 1) % 24);
			// Cancel returns no result, so the changed picker hour never reaches the alarm.
			t.cancel(null);
		});
		assertEquals(hour, a.getAlarmHour());
	}

	// ------------------------------------------------------------------ ringing

	@Test
	public void aDueAlarmRingsWithItsFadeStopEndsItSnoozeOpensDarkModeAndRingsAgain() throws Exception {
		// Setting today's weekday makes the alarm repeat and be due today.
		HTV_Alarm a = alarm("Wake", 6, 0, Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
		save(a);
		ActivityController<AlarmReceiverActivity> ring = fire(only(scheduled(HTVAlarmReceiver.class, a.getId())), a.getId());
		assertEquals("Wake", text(ring.get(), R.id.txtAlarmName));
		// The ringing screen's player is read by reflection, since its field is private.
		MediaPlayer player = player(ring.get());
		assertTrue(player.isPlaying());
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The stream starts below 5 because the fade raises the volume over time.
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_ALARM) < 5);
		// Eleven seconds of main-looper time let the fade run to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));

		ring.get().stopAlarm(null);
		assertFalse(player.isPlaying());
		assertTrue(ring.get().isFinishing());
		ring.pause().stop().destroy();
		// Stopping a repeating alarm leaves it active.
		assertTrue(stored(a.getId()).isActive());
		// Clearing the started activities lets the next fire read the new ringing intent and not
		// an old one.
		shadowOf(app).clearNextStartedActivities();

		// The same scheduled alarm is still there after ringing and is fired again.
		ActivityController<AlarmReceiverActivity> again = fire(only(scheduled(HTVAlarmReceiver.class, a.getId())), a.getId());
		again.get().snoozeAlarm(null);
		// Snooze opens the dark mode screen.
		assertEquals(DarkModeActivity.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
		again.pause().stop().destroy();
		// The snooze is added as a second alarm in the list, linked to its parent through the
		// family id.
		HTV_Alarm snooze = mgr().getAllAlarms().get(1);
		assertTrue(snooze.isSnoozeAlarm());
		assertEquals(a.getId(), snooze.getFamilyId());
		ScheduledAlarm snoozed = only(scheduled(HTVAlarmReceiver.class, snooze.getId()));
		assertEquals(0, snoozed.interval);
		// The snooze rings once (interval 0), about 5 minutes from now, within a one-minute
		// margin.
		assertTrue(Math.abs(snoozed.triggerAtTime - new Date().getTime() - 5 * 60000) < 60000);

		shadowOf(app).clearNextStartedActivities();
		// The snooze must open the ringing screen for its own id, which fire checks.
		fire(snoozed, snooze.getId());
	}

	@Test
	public void anAlarmWithNoWeekdayRingsOnceThenIsDisabled() throws Exception {
		HTV_Alarm a = alarm("Once", 6, 0);
		save(a);
		ScheduledAlarm due = only(scheduled(HTVAlarmReceiver.class, a.getId()));
		// An alarm with no weekday is scheduled once, with interval 0.
		assertEquals(0, due.interval);
		ActivityController<AlarmReceiverActivity> ring = fire(due, a.getId());
		ring.get().stopAlarm(null);
		ring.pause().stop().destroy();
		// After ringing once it is stored inactive and left unscheduled.
		assertFalse(stored(a.getId()).isActive());
		assertTrue(scheduled(HTVAlarmReceiver.class, a.getId()).isEmpty());
	}

	/** The system alarm falls due: the receiver must open the ringing screen for the alarm, which then runs. */
	private ActivityController<AlarmReceiverActivity> fire(ScheduledAlarm due, long id) {
		// Delivers the scheduled intent; idling lets the receiver run and start the ringing
		// screen.
		alarms().fireAlarm(due);
		idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmReceiverActivity.class.getName(), started.getComponent().getClassName());
		// The default of 0 makes a missing id fail the check.
		assertEquals(id, started.getLongExtra("id", 0));
		// setup takes the ringing screen through create, start and resume, which starts the sound.
		return Robolectric.buildActivity(AlarmReceiverActivity.class, started).setup();
	}

	private static MediaPlayer player(AlarmReceiverActivity a) throws Exception {
		Field f = AlarmReceiverActivity.class.getDeclaredField("mMediaPlayer");
		// The field is private, so access is forced.
		f.setAccessible(true);
		return (MediaPlayer) f.get(a);
	}

	// ------------------------------------------------------------------ system events

	@Test
	public void aBroadcastWithAnActionSavesAndSchedulesEveryAlarmAgain() throws Exception {
		HTV_Alarm weekly = alarm("Weekly", 6, 0, Calendar.MONDAY);
		HTV_Alarm once = alarm("Once", 7, 0);
		mgr().addNewAlarm(weekly);
		mgr().addNewAlarm(once);
		// Saving with false stores the alarms without scheduling any, as the empty schedule shows.
		mgr().saveAlarms(false);
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		newProcess();
		// After the restart, a boot broadcast schedules each stored alarm again.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(next(6, 0), only(scheduled(HTVAlarmReceiver.class, weekly.getId())).triggerAtTime);
		assertEquals(next(7, 0), only(scheduled(HTVAlarmReceiver.class, once.getId())).triggerAtTime);
		// Scheduling also stores the trigger time in the alarm as its last set time.
		assertEquals(next(6, 0), stored(weekly.getId()).getLastMillisSet());
	}

	// ------------------------------------------------------------------ defaults and old alarms

	@Test
	public void theFirstStartCreatesWeekdayAndWeekendAlarmsAndNoLaterStartDoes() throws Exception {
		mgr().createDefaultAlarms();
		HTV_Alarm weekday = stored(1000), weekend = stored(2000);
		assertEquals(Arrays.asList("Weekday Alarm", "Weekend Alarm"), names(stored()));
		assertEquals(Arrays.asList(6, 0, "Weekdays", 7, 0, "Weekends"), Arrays.asList(weekday.getAlarmHour(), weekday.getAlarmMinute(), Global_Static_Methods.getScheduleString(weekday),
				weekend.getAlarmHour(), weekend.getAlarmMinute(), Global_Static_Methods.getScheduleString(weekend)));
		// The defaults start inactive and the weekday one uses the Rooster sound.
		assertFalse(weekday.isActive() || weekend.isActive());
		assertEquals("Rooster", weekday.getSoundName());

		mgr().deleteAlarm(mgr().getAlarm(1000));
		mgr().deleteAlarm(mgr().getAlarm(2000));
		newProcess();
		mgr().createDefaultAlarms();
		// Defaults are made only on the first start; after both are deleted, a later start adds
		// none.
		assertTrue(mgr().getAllAlarms().isEmpty());
		assertTrue(stored().isEmpty());
	}

	@Test
	public void anOldAlarmsFileIsCarriedOverOnce() throws Exception {
		// An alarms.json in the old format is written to the files dir before the first start.
		Files.write(new File(app.getFilesDir(), "alarms.json").toPath(), ("[{\"id\":5,\"familyId\":5,\"name\":\"Old\",\"alarmHour\":6,\"alarmMinute\":30,"
				+ "\"active\":true,\"mondaySet\":true,\"volume\":4,\"snooze\":10,\"fade\":10,\"soundName\":\"Morning Drive\",\"soundFile\":\"morning_drive.mp3\"}]").getBytes());
		mgr().createDefaultAlarms();
		assertEquals(Collections.singletonList("Old"), names(stored()));
		// The old alarm is carried over and, being active on Monday, scheduled at the next 6:30.
		assertEquals(next(6, 30), only(scheduled(HTVAlarmReceiver.class, 5)).triggerAtTime);

		mgr().deleteAlarm(mgr().getAlarm(5));
		newProcess();
		mgr().createDefaultAlarms();
		// After it is deleted and the app restarts, the old file is not read again.
		assertTrue(mgr().getAllAlarms().isEmpty());
	}

	// ------------------------------------------------------------------ sound downloads

	@Test
	public void soundSyncDownloadsEveryStationSoundAndTheDailyDownloadDoesItAgain() throws Exception {
		String[] sounds = { "rooster.mp3", "ocean_waves.mp3" };
		// The sync service downloads each station sound into the files dir.
		runService(new Intent(app, SyncSoundService.class));
		for (String s : sounds) {
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/station/www/sounds", s)), Files.readAllBytes(new File(app.getFilesDir(), s).toPath()));
			// Each file is deleted so the daily run must download it again.
			assertTrue(new File(app.getFilesDir(), s).delete());
		}
		ScheduledAlarm daily = only(scheduled(HTVDownloadReceiver.class, 10000));
		// The daily download is scheduled at the next 4:00 with a daily interval.
		assertEquals(next(4, 0), daily.triggerAtTime);
		assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);

		alarms().fireAlarm(daily);
		idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(ScheduledSyncSoundService.class.getName(), service.getComponent().getClassName());
		// Firing it starts the scheduled sync service while a wake lock is held.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		runService(service);
		for (String s : sounds) {
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/station/www/sounds", s)), Files.readAllBytes(new File(app.getFilesDir(), s).toPath()));
		}
		// Running that service downloads the sounds again and releases the wake lock.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
