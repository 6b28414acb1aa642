package com.elnefen.android.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnefen.android.alarm.activities.AbstractSaveAlarmActivity;
import com.elnefen.android.alarm.bo.HTV_Alarm;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.mgrs.AlarmAppMgr;
import com.elnefen.android.alarm.mgrs.AlarmSharedPreferences;
import com.elnefen.android.alarm.mgrs.FileManager;
import com.elnefen.android.alarm.mgrs.HTV_AlarmManager;
import com.elnefen.android.alarm.services.InitializeApplicationService;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

import station.StationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the alarm tests share: the app started as the splash screen starts it (config read from the
 * station stand-in, bundled sounds in the files dir), a fresh alarm manager, the host's part
 * (services, picker results, background downloads) and looks at the stored and scheduled alarms.
 */
abstract class AlarmTestSupport {

	Application app;
	/**
	 * Static and never reset, so each alarm made in this JVM gets its own id and family id.
	 */
	static long nextId = 100;

	@Before
	public void startApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The server must be up before the initialization service reads its config from it.
		StationServer.start();
		// The manager is reset before initialization, so nothing from an earlier test's alarms
		// carries over.
		newProcess();
		runService(new Intent(app, InitializeApplicationService.class));
		assertTrue(AppMgr.instance().hasbeenInitialized());
		// The bundled .mp3 assets must be in the files dir before any alarm refers to the default
		// sound.
		FileManager.copyFilesFromAssetsToInternalFileStore(app, ".mp3");
		// Every file descriptor maps to one data source, so the single media info below (60000 ms
		// long, no preparation delay) serves every sound.
		DataSource.setFileDescriptorTransform((fd, offset) -> "sound file");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("sound file"), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** The alarm manager as a new process finds it (the singleton outlives a Robolectric test). */
	static void newProcess() throws Exception {
		// The field name must match the manager's static singleton field. Clearing it makes
		// instance() build a new manager.
		Field f = HTV_AlarmManager.class.getDeclaredField("mgr");
		f.setAccessible(true);
		f.set(null, null);
	}

	static HTV_AlarmManager mgr() {
		return HTV_AlarmManager.instance();
	}

	/** Runs a started service as Android would. */
	void runService(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		ServiceController<? extends Service> c = Robolectric.buildService(cls, intent).create();
		// onHandleIntent is called directly, so the work runs on this thread before the service is
		// destroyed. This works only for IntentService subclasses.
		Method m = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		m.setAccessible(true);
		m.invoke(c.get(), intent);
		c.destroy();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the AsyncTasks and what they post back. */
	static void finishBackground() throws InterruptedException {
		// This polls for at most 500 × 20 ms = 10 s and then goes on without failing. The idle
		// afterwards runs the results posted back to the main thread.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 500 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
			Thread.sleep(20);
		}
		idle();
	}

	/** An active alarm (snooze 5, fade 10, volume 5, bundled default sound) on the given Calendar weekdays. */
	static HTV_Alarm alarm(String name, int hour, int minute, int... weekdays) {
		HTV_Alarm a = new HTV_Alarm(hour, minute);
		a.setId(nextId);
		// Id and family id start equal, so every new alarm is its own family.
		a.setFamilyId(nextId++);
		a.setName(name);
		a.setActive(true);
		a.setSnoozeDuration(5);
		a.setFadeDuration(10);
		a.setVolumeSetting(5);
		a.setSoundName(AlarmAppMgr.instance().getDefaultSoundName());
		a.setSoundFile(AlarmAppMgr.instance().getDefaultSoundFileName());
		// Days are OR-ed in, so order and repeats do not matter, and no days leaves every flag
		// false.
		for (int d : weekdays) {
			a.setMondaySet(a.isMondaySet() || d == Calendar.MONDAY);
			a.setTuesdaySet(a.isTuesdaySet() || d == Calendar.TUESDAY);
			a.setWednesdaySet(a.isWednesdaySet() || d == Calendar.WEDNESDAY);
			a.setThursdaySet(a.isThursdaySet() || d == Calendar.THURSDAY);
			a.setFridaySet(a.isFridaySet() || d == Calendar.FRIDAY);
			a.setSaturdaySet(a.isSaturdaySet() || d == Calendar.SATURDAY);
			a.setSundaySet(a.isSundaySet() || d == Calendar.SUNDAY);
		}
		return a;
	}

	/** Adds the alarms and saves, as the create screen does. */
	static void save(HTV_Alarm... alarms) throws HTV_AlarmException {
		for (HTV_Alarm a : alarms) {
			mgr().addNewAlarm(a);
		}
		// There is one save after all the adds.
		mgr().saveAlarms(true);
	}

	/** The alarms as stored (read as the manager reads them). */
	static List<HTV_Alarm> stored() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		// Properties the class does not map are skipped, as the manager's own read does.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		String json = AlarmSharedPreferences.getAlarmJson();
		// An empty store means no alarms, not a parse error.
		return json.isEmpty() ? new ArrayList<HTV_Alarm>() : mapper.readValue(json, new TypeReference<List<HTV_Alarm>>() {});
	}

	static HTV_Alarm stored(long id) throws Exception {
		for (HTV_Alarm a : stored()) {
			if (a.getId() == id) {
				return a;
			}
		}
		return null;
	}

	static List<String> names(List<HTV_Alarm> alarms) {
		List<String> n = new ArrayList<String>();
		for (HTV_Alarm a : alarms) {
			n.add(a.getName());
		}
		return n;
	}

	ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** The system alarms that send the receiver an intent with this id. */
	List<ScheduledAlarm> scheduled(Class<?> receiver, long id) {
		List<ScheduledAlarm> found = new ArrayList<ScheduledAlarm>();
		for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			// getLongExtra defaults to 0, so an intent without an id matches only id 0.
			if (i.getComponent().getClassName().equals(receiver.getName()) && i.getLongExtra("id", 0) == id) {
				found.add(a);
			}
		}
		return found;
	}

	static <T> T only(List<T> list) {
		// The list is the failure message, so a miss shows what was scheduled.
		assertEquals(String.valueOf(list), 1, list.size());
		return list.get(0);
	}

	/** Today at hour:minute:00 if that is still ahead, else tomorrow then. */
	static long next(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// `<=` means a time of exactly now counts as past and moves to tomorrow.
		if (c.getTimeInMillis() <= new Date().getTime()) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return c.getTimeInMillis();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the row of a chooser list that shows the label. */
	static void tapRow(Activity a, int listId, String label) {
		ListView l = (ListView) a.findViewById(listId);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// Rows are Pairs with the label first. A row of another type fails the cast.
			if (((Pair<?, ?>) l.getAdapter().getItem(i)).first.equals(label)) {
				l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** Opens a picker from the alarm screen, lets it choose, and hands its result back. */
	static <T extends Activity> T pick(AbstractSaveAlarmActivity base, Runnable open, Class<T> picker, Consumer<T> choose) {
		open.run();
		ShadowActivity.IntentForResult sent = shadowOf(base).getNextStartedActivityForResult();
		assertEquals(picker.getName(), sent.intent.getComponent().getClassName());
		// The picker is built from the very intent the screen sent, so it sees the same extras.
		T p = Robolectric.buildActivity(picker, sent.intent).setup().get();
		choose.accept(p);
		// The picker must have finished, so its result is final before it is handed back.
		assertTrue(p.isFinishing());
		shadowOf(base).receiveResult(sent.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		return p;
	}

	/** Opens a picker from the alarm screen and hands back the given result. */
	static void answer(AbstractSaveAlarmActivity base, Runnable open, Intent result) {
		open.run();
		ShadowActivity.IntentForResult sent = shadowOf(base).getNextStartedActivityForResult();
		// The picker itself is never built; the screen just receives RESULT_OK with the given
		// intent.
		shadowOf(base).receiveResult(sent.intent, Activity.RESULT_OK, result);
	}
}
