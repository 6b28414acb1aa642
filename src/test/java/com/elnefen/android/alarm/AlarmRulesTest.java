/*
 * Checks the alarm rules through the real HTV_AlarmManager under Robolectric. Each test builds
 * alarms with the shared helpers and saves them. It then compares up to three views of the result:
 * the system alarms registered with AlarmManager (matched by receiver class and "id" extra), the
 * JSON read back by stored(), and the manager's own list. Expected trigger times come from the
 * test's own clock readings and Calendar arithmetic, so they follow the same wall clock the
 * manager reads.
 */
package com.elnefen.android.alarm;

import android.app.AlarmManager;
import android.content.Intent;

import com.elnefen.android.alarm.activities.AlarmReceiverActivity;
import com.elnefen.android.alarm.bo.HTV_Alarm;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.receivers.HTVAlarmReceiver;
import com.elnefen.android.alarm.receivers.HTVDownloadReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.elnefen.android.alarm.global.Global_Static_Methods.getScheduleString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the alarm jobs rest on: when an alarm is scheduled and rings, how snoozes live and
 * die with their family, the schedule text, the carry-over of old alarms and the download time.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest extends AlarmTestSupport {

	@Test
	public void nextOccurrenceIsTodayWhileAheadElseTomorrowAndRepeatsDailyOnlyWithWeekdays() throws Exception {
		// Both expected times are cloned from one clock reading. The two extra minutes keep
		// "later" ahead even if a minute boundary passes while the test runs.
		Calendar now = Calendar.getInstance();
		Calendar ahead = (Calendar) now.clone();
		ahead.add(Calendar.MINUTE, 2);
		// "Later" has weekdays and "begun" has none. This decides whether the registration repeats
		// daily (INTERVAL_DAY) or fires once (interval 0).
		HTV_Alarm later = alarm("Later", ahead.get(Calendar.HOUR_OF_DAY), ahead.get(Calendar.MINUTE), Calendar.MONDAY, Calendar.SUNDAY);
		HTV_Alarm begun = alarm("Begun", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		save(later, begun);

		// Triggers fall on whole minutes, so seconds and milliseconds are cleared before
		// comparing: for example, 06:58:41.123 plus 2 minutes is expected as 07:00:00.000.
		ahead.set(Calendar.SECOND, 0);
		ahead.set(Calendar.MILLISECOND, 0);
		// only() fails on zero or several matches, so this also proves the save registered the
		// alarm exactly once.
		ScheduledAlarm l = only(scheduled(HTVAlarmReceiver.class, later.getId()));
		assertEquals(ahead.getTimeInMillis(), l.triggerAtTime);
		assertEquals(AlarmManager.INTERVAL_DAY, l.interval);

		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		// Begun's minute has already started, so its time today (for example 06:58:00) is not
		// ahead and the next occurrence is the same minute tomorrow.
		now.add(Calendar.DAY_OF_MONTH, 1);
		ScheduledAlarm b = only(scheduled(HTVAlarmReceiver.class, begun.getId()));
		assertEquals(now.getTimeInMillis(), b.triggerAtTime);
		assertEquals(0, b.interval);
	}

	@Test
	public void aDueAlarmRingsOnlyOnItsWeekdaysAndAnUnknownOneStillRings() throws Exception {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		HTV_Alarm on = alarm("Today", 6, 0, today);
		// today % 7 + 1 is the following weekday with wrap-around: Saturday 7 gives 0 + 1 = Sunday
		// 1, and Tuesday 3 gives 4.
		HTV_Alarm off = alarm("Tomorrow", 6, 0, today % 7 + 1);
		save(on, off);
		// The receiver is called directly, whatever the set hour, so only the weekday decides
		// whether the ring screen opens. The alarm's id is passed on to it.
		assertEquals(on.getId(), rings(on.getId()).getLongExtra("id", 0));
		assertNull(rings(off.getId()));
		// 4242 matches no saved alarm, yet the ring screen still opens and carries that id
		// through.
		assertEquals(4242, rings(4242).getLongExtra("id", 0));
	}

	/** What the receiver opens when the system alarm with this id falls due. */
	private Intent rings(long id) {
		// onReceive gets the same "id" extra the manager puts on its PendingIntents, which
		// bypasses AlarmManager entirely.
		new HTVAlarmReceiver().onReceive(app, new Intent(app, HTVAlarmReceiver.class).putExtra("id", id));
		// getNextStartedActivity removes the intent from the queue, so each call sees only what
		// its own onReceive started. It returns null when nothing was started.
		Intent started = shadowOf(app).getNextStartedActivity();
		if (started != null) {
			assertEquals(AlarmReceiverActivity.class.getName(), started.getComponent().getClassName());
		}
		return started;
	}

	@Test
	public void aSnoozeJoinsItsFamilyAndIsDroppedWhenTheParentTimeChangesItIsOffOrTheSnoozeIsPast() throws Exception {
		HTV_Alarm parent = alarm("Wake", 6, 0, Calendar.MONDAY);
		save(parent);
		HTV_Alarm snooze = snooze(parent);
		// A snooze carries its parent's id as its family id, and getParentAlarm resolves to the
		// very same parent object.
		assertEquals(parent.getId(), snooze.getFamilyId());
		assertSame(parent, mgr().getParentAlarm(snooze));
		assertEquals("Wake", snooze.getName());
		// The snooze is due within one minute of now plus 5 × 60000 ms, the 5-minute snooze
		// duration that alarm() sets.
		assertTrue(Math.abs(snooze.getLastMillisSet() - new Date().getTime() - 5 * 60000) < 60000);

		// The minute is already 0, so this second save leaves the parent's time unchanged. The
		// snooze must survive it: still registered at its own lastMillisSet and stored beside the
		// parent.
		mgr().saveAlarms(true);
		parent.setAlarmMinute(0);
		mgr().saveAlarms(true);
		assertEquals(snooze.getLastMillisSet(), only(scheduled(HTVAlarmReceiver.class, snooze.getId())).triggerAtTime);
		assertEquals(2, stored().size());

		// Moving the parent from 6:00 to 6:05 is a real time change. The save then removes the
		// snooze from the system alarms, storage and the manager.
		parent.setAlarmMinute(5);
		mgr().saveAlarms(true);
		assertGone(snooze);

		HTV_Alarm second = snooze(parent);
		// Switching the parent off drops its pending snooze on the next save.
		parent.setActive(false);
		mgr().saveAlarms(true);
		assertGone(second);

		parent.setActive(true);
		mgr().saveAlarms(true);
		// The parent is active again, so a fresh snooze can be made for the past-time case.
		HTV_Alarm past = snooze(parent);
		past.setLastMillisSet(new Date().getTime() - 1000); // its time went by unrung (the phone was off)
		// A snooze whose time is already behind the clock is discarded on save rather than rung
		// late.
		mgr().saveAlarms(true);
		assertGone(past);
	}

	/**
	 * Relies on snoozeAlarm appending the new snooze as the last entry of getAllAlarms. The
	 * isSnoozeAlarm check fails the test if it does not.
	 */
	private static HTV_Alarm snooze(HTV_Alarm parent) throws HTV_AlarmException {
		mgr().snoozeAlarm(parent);
		List<HTV_Alarm> all = mgr().getAllAlarms();
		HTV_Alarm s = all.get(all.size() - 1);
		assertTrue(s.isSnoozeAlarm());
		return s;
	}

	/**
	 * "Gone" means absent from all three places: the system alarms, the stored JSON and the
	 * manager's list.
	 */
	private void assertGone(HTV_Alarm snooze) throws Exception {
		assertTrue(scheduled(HTVAlarmReceiver.class, snooze.getId()).isEmpty());
		assertNull(stored(snooze.getId()));
		assertNull(mgr().getAlarm(snooze.getId()));
	}

	@Test
	public void deletingAnyMemberRemovesTheWholeFamilyAndNothingElse() throws Exception {
		HTV_Alarm parent = alarm("Wake", 6, 0, Calendar.MONDAY);
		HTV_Alarm other = alarm("Other", 7, 0, Calendar.MONDAY);
		save(parent, other);
		HTV_Alarm snooze = snooze(parent);

		// Deleting only the snooze takes its parent with it. The unrelated alarm stays in storage,
		// in memory and in AlarmManager.
		mgr().deleteAlarm(snooze);
		assertEquals(Collections.singletonList("Other"), names(stored()));
		assertEquals(Collections.singletonList("Other"), names(mgr().getAllAlarms()));
		assertTrue(scheduled(HTVAlarmReceiver.class, parent.getId()).isEmpty());
		assertTrue(scheduled(HTVAlarmReceiver.class, snooze.getId()).isEmpty());
		// Exactly one registration for "Other" shows the save after the delete did not add a
		// duplicate.
		assertEquals(1, scheduled(HTVAlarmReceiver.class, other.getId()).size());
	}

	@Test
	public void scheduleTextNamesEveryDayWeekdaysWeekendsNeverOrTheDays() {
		// The Calendar constants 1 to 7 cover all seven days.
		assertEquals("Every Day", getScheduleString(alarm("", 6, 0, 1, 2, 3, 4, 5, 6, 7)));
		assertEquals("Weekdays", getScheduleString(alarm("", 6, 0, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY)));
		assertEquals("Weekends", getScheduleString(alarm("", 6, 0, Calendar.SATURDAY, Calendar.SUNDAY)));
		assertEquals("Never", getScheduleString(alarm("", 6, 0)));
		// Days given Sunday-first still come out Monday-first and Sunday-last, each preceded by a
		// space.
		assertEquals(" M W Su", getScheduleString(alarm("", 6, 0, Calendar.SUNDAY, Calendar.MONDAY, Calendar.WEDNESDAY)));
		// Six days without Sunday match none of the named sets, so they are listed one by one.
		assertEquals(" M Tu W Th F Sa", getScheduleString(alarm("", 6, 0, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY)));
	}

	@Test
	public void oldAlarmsCarryOverFieldByFieldAndAOneShotBecomesASnoozeOfItsFamily() throws Exception {
		// Ten minutes ahead keeps the carried one-shot in the future, so it is scheduled and not
		// dropped as past.
		long at = new Date().getTime() + 10 * 60000;
		String common = "\"familyId\":5,\"name\":\"Old\",\"active\":true,\"volume\":4,\"snooze\":7,\"fade\":20,\"soundName\":\"Ocean Waves\","
				+ "\"downloadableSound\":true,\"soundFile\":\"http://localhost:8765/sounds/ocean_waves.mp3\"";
		// An alarms.json file in the app's files dir is written before the manager reads anything.
		// The first getAllAlarms on the fresh manager picks it up.
		Files.write(new File(app.getFilesDir(), "alarms.json").toPath(), ("[{\"id\":5," + common + ",\"alarmHour\":6,\"alarmMinute\":30,\"mondaySet\":true,"
				+ "\"wednesdaySet\":true,\"sundaySet\":true,\"oneShot\":false},{\"id\":6," + common + ",\"alarmHour\":9,\"alarmMinute\":10,\"oneShot\":true,"
				+ "\"lastMillisSet\":" + at + "}]").getBytes());

		List<HTV_Alarm> all = mgr().getAllAlarms();
		assertEquals(2, all.size());
		HTV_Alarm p = all.get(0), s = all.get(1);
		// The repeating record keeps every field, and with oneShot false it is not a snooze.
		assertEquals(Arrays.<Object>asList(5L, 5L, "Old", 6, 30, true, 4, 7, 20, "Ocean Waves", true, "http://localhost:8765/sounds/ocean_waves.mp3", false),
				Arrays.<Object>asList(p.getId(), p.getFamilyId(), p.getName(), p.getAlarmHour(), p.getAlarmMinute(), p.isActive(), p.getVolumeSetting(),
						p.getSnoozeDuration(), p.getFadeDuration(), p.getSoundName(), p.isDownloadableSound(), p.getSoundFile(), p.isSnoozeAlarm()));
		// Day flags in Monday-to-Sunday order. Only the Monday, Wednesday and Sunday flags from
		// the file are set.
		assertEquals(Arrays.asList(true, false, true, false, false, false, true), Arrays.asList(p.isMondaySet(), p.isTuesdaySet(), p.isWednesdaySet(),
				p.isThursdaySet(), p.isFridaySet(), p.isSaturdaySet(), p.isSundaySet()));
		// The oneShot record keeps its id 6 and its lastMillisSet, and becomes a snooze in family
		// 5.
		assertEquals(Arrays.<Object>asList(6L, 5L, true, at, 9, 10), Arrays.<Object>asList(s.getId(), s.getFamilyId(), s.isSnoozeAlarm(), s.getLastMillisSet(),
				s.getAlarmHour(), s.getAlarmMinute()));
		// The carried snooze is registered at its stored time, and both records are written to the
		// store.
		assertEquals(at, only(scheduled(HTVAlarmReceiver.class, 6)).triggerAtTime);
		assertEquals(2, stored().size());
	}

	@Test
	public void theDailyDownloadIsAtTheConfiguredTimeElseADayFromNow() throws Exception {
		// "4:05" is read as hour 4, minute 5.
		AppMgr.instance().getAppDescription().setDailyTimeToDownloadSounds("4:05");
		mgr().scheduleDownload();
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, 4);
		at.set(Calendar.MINUTE, 5);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		// Same choice as next(): today at 04:05:00.000 if still ahead, otherwise tomorrow.
		if (!at.after(Calendar.getInstance())) {
			at.add(Calendar.DAY_OF_MONTH, 1);
		}
		// The download alarm is found by its receiver and the fixed id 10000.
		ScheduledAlarm d = only(scheduled(HTVDownloadReceiver.class, 10000));
		assertEquals(at.getTimeInMillis(), d.triggerAtTime);
		assertEquals(AlarmManager.INTERVAL_DAY, d.interval);

		// With no configured time, the download falls back to one day from the moment of
		// scheduling.
		AppMgr.instance().getAppDescription().setDailyTimeToDownloadSounds("");
		// The trigger time is taken from the clock during the call. Reading the clock before and
		// after brackets it.
		long before = new Date().getTime();
		mgr().scheduleDownload();
		long after = new Date().getTime();
		d = only(scheduled(HTVDownloadReceiver.class, 10000));
		assertTrue(d.triggerAtTime >= before + AlarmManager.INTERVAL_DAY && d.triggerAtTime <= after + AlarmManager.INTERVAL_DAY);
		// Rescheduling replaces the earlier download registration instead of adding a second one;
		// no alarms were saved in this test.
		assertFalse(alarms().getScheduledAlarms().size() > 1);
	}
}
