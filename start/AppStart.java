package start;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TimePicker;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import station.StationServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric from its launcher activity, doing the part Android would
 * (it runs the services and activities the app starts, keeps the activity stack, tells each activity
 * whether it is its task's root, delivers results, moves the clock, sends time ticks and fires due
 * alarms), with the station stand-in serving the feeds. It prints the foreground screen after the
 * launch and after each user action.
 *
 * Actions (system property "actions", separated by ';', applied in order):
 *   tap:X             click the view whose id name is X, else the view or list row showing the text X
 *                     (else one whose text contains X)
 *   longpress:X       long-click it the same way (a list row through its OnItemLongClickListener)
 *   back              the Back key
 *   launch            tap the app's icon (after Back has closed it)
 *   time:ID=HH:MM     set the TimePicker ID
 *   seek:ID=N         drag the SeekBar ID to N
 *   link:X            tap the link, in the shown WebView, whose text or URL contains X
 *   offline, online   the network goes away / comes back
 *   broadcast:ACTION  send a system broadcast with that action
 *   wait:N            let N minutes pass (time ticks; AlarmManager alarms that fall due fire)
 *
 * With the system property station=down the station stand-in is not started; oldAlarms names a
 * file that is put in the app's files dir as alarms.json (an older version's alarms) first.
 *
 * The clock: the app's classes are instrumented, so System.currentTimeMillis() in them reads
 * Robolectric's clock, which is set to the real time at the start and moved on by wait (and by the
 * 5 seconds in which each screen is looked at). Calendar and Date read the real clock, so wait also
 * moves the default time zone on, which shows the moved-on time in their fields (their millisecond
 * values stay real: they lag System.currentTimeMillis() by the minutes passed). An alarm set for T
 * (made from Calendar) while M minutes had passed is due once real time + minutes passed reaches
 * T + M.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.elnefen.android.alarm")
public class AppStart {

	/** An activity on the stack. */
	private static final class Entry {
		ActivityController<? extends Activity> ctl;
		Intent intent;
		/**
		 * −1 when the activity was started without asking for a result.
		 */
		int requestCode;
		/**
		 * The activity that gets the result when this one finishes; null if none.
		 */
		Activity resultTo;
		/**
		 * One of DESTROYED to RESUMED.
		 */
		int state;
	}

	/**
	 * Ordered so that down() can lower a state one lifecycle step at a time.
	 */
	private static final int DESTROYED = 0, CREATED = 1, STARTED = 2, RESUMED = 3;

	private Application app;
	private final List<Entry> stack = new ArrayList<Entry>();
	/**
	 * The most recently created activity, whose shadow the app's activity starts are read from.
	 */
	private Activity last;
	/**
	 * Intents that left the app, printed with the next screen and then cleared.
	 */
	private final List<String> outside = new ArrayList<String>();
	/**
	 * Index of the first toast not yet printed, so that each toast is printed once.
	 */
	private int toastsPrinted;
	private int startId;

	private TimeZone zone;
	/**
	 * The default zone's offset at the start instant; minute() adds the minutes passed to it.
	 */
	private int zoneOffset;
	private long minutes;
	/**
	 * Keyed by identity, so two alarms that compare equal are still tracked apart; the value is
	 * the number of minutes that had passed when the alarm was first seen, which is the frame it
	 * was set in.
	 */
	private final Map<ScheduledAlarm, Long> seenAt = new IdentityHashMap<ScheduledAlarm, Long>();

	@Test
	public void run() throws Exception {
		// The app's Log output goes to the same stream as the screens.
		ShadowLog.stream = System.out;
		app = RuntimeEnvironment.getApplication();
		if (!"down".equals(System.getProperty("station"))) {
			StationServer.start();
		}
		// An older version's alarms file, as an update finds it in the files dir.
		String oldAlarms = System.getProperty("oldAlarms", "");
		if (!oldAlarms.isEmpty()) {
			// Files.copy without options fails if alarms.json already exists.
			Files.copy(Paths.get(oldAlarms), new File(app.getFilesDir(), "alarms.json").toPath());
		}
		// The media framework's part: any sound or video handed to a MediaPlayer plays, a day long
		// (Robolectric's player doubles its pending events each time a looping one starts again).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(24 * 60 * 60 * 1000, 0));

		long real = new Date().getTime();
		// The Robolectric clock starts at the real time, so the app's clock and Calendar agree
		// until the first wait.
		SystemClock.setCurrentTimeMillis(real);
		zone = TimeZone.getDefault();
		zoneOffset = zone.getOffset(real);
		System.out.println("[start] clock set to " + new Date(real));

		launch();
		look();
		print("launch");

		// An empty property splits into a single empty action, which is skipped.
		for (String action : System.getProperty("actions", "").split(";")) {
			action = action.trim();
			if (action.isEmpty()) {
				continue;
			}
			// A failing action is printed and the run goes on; the screen after it is still
			// printed.
			try {
				act(action);
			} catch (Throwable t) {
				crash(action, t);
			}
			look();
			print(action);
		}
	}

	// ---------------------------------------------------------------- actions

	/** Starts the app's launcher activity, as its icon does. */
	private void launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		push(main.setClassName(app, launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1, null);
	}

	private void act(String action) throws Exception {
		// For example, "time:alarmPicker=07:30" gives verb "time", arg "alarmPicker=07:30", id
		// "alarmPicker" and value "07:30"; "back" gives an empty arg.
		String verb = action.contains(":") ? action.substring(0, action.indexOf(':')) : action;
		String arg = action.substring(verb.length() + (action.contains(":") ? 1 : 0)).trim();
		String id = arg.contains("=") ? arg.substring(0, arg.indexOf('=')).trim() : arg;
		String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1).trim() : "";
		switch (verb) {
		case "tap":
		case "longpress":
			// Looked up first, so a missing target throws before any touch is counted.
			Screen.Hit h = find(arg);
			if (dialog() == null) {
				// A touch passes the activity's dispatchTouchEvent first (the app counts user
				// activity there); the click itself is then performed on the view or row.
				long now = SystemClock.uptimeMillis();
				// A cancel event clicks nothing on its way down; the click itself is performed
				// below. A dialog's touches do not pass through the activity, so it is skipped
				// then.
				top().ctl.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0));
			}
			if (h.list != null && verb.equals("tap")) {
				h.list.performItemClick(Screen.row(h.list, h.pos), h.pos, h.list.getItemIdAtPosition(h.pos));
			} else if (h.list != null) {
				h.list.getOnItemLongClickListener().onItemLongClick(h.list, Screen.row(h.list, h.pos), h.pos, h.list.getItemIdAtPosition(h.pos));
			} else if (verb.equals("tap")) {
				View v = h.view;
				// Walks up to the nearest clickable ancestor, such as the row around a text; if
				// there is none, the view itself is clicked.
				while (!v.isClickable() && v.getParent() instanceof View) {
					v = (View) v.getParent();
				}
				(v.isClickable() ? v : h.view).performClick();
			} else {
				h.view.performLongClick();
			}
			break;
		case "launch":
			launch();
			break;
		case "back":
			Dialog d = dialog();
			// Both halves of the key press are sent, as the hardware key would send them, to the
			// dialog if one is shown.
			for (int a : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				KeyEvent e = new KeyEvent(a, KeyEvent.KEYCODE_BACK);
				if (d != null) {
					d.dispatchKeyEvent(e);
				} else if (top() != null) {
					top().ctl.get().dispatchKeyEvent(e);
				}
			}
			break;
		case "time":
			TimePicker t = (TimePicker) find(id).view;
			t.setHour(Integer.parseInt(value.split(":")[0]));
			t.setMinute(Integer.parseInt(value.split(":")[1]));
			break;
		case "seek":
			SeekBar s = (SeekBar) find(id).view;
			// The start and stop tracking calls around the change give the listener a whole drag.
			call(s, "onStartTrackingTouch");
			call(s, "setProgressInternal", Integer.parseInt(value), true, false);
			call(s, "onStopTrackingTouch");
			break;
		case "link":
			link(arg);
			break;
		case "offline":
		case "online":
			boolean on = verb.equals("online");
			// With no network, Android has no active network at all.
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
			break;
		case "broadcast":
			app.sendBroadcast(new Intent(arg));
			break;
		case "wait":
			// Minute by minute, so that ticks arrive each minute and alarms fire in the order they
			// fall due.
			for (int i = Integer.parseInt(arg); i > 0; i--) {
				minute();
			}
			break;
		default:
			throw new IllegalArgumentException("unknown action: " + action);
		}
	}

	/** The view or list row, in the shown dialog or else the top activity, for an id name or text. */
	private Screen.Hit find(String key) {
		// A shown dialog covers the activity, so it is searched instead of it.
		View screen = dialog() != null ? dialog().getWindow().getDecorView() : top() != null ? top().ctl.get().getWindow().getDecorView() : null;
		Screen.Hit h = screen == null ? null : Screen.find(screen, key);
		if (h == null) {
			throw new IllegalArgumentException("nothing on the screen" + (dialog() != null ? " (a dialog)" : "") + " is named or shows \"" + key + "\"");
		}
		return h;
	}

	/** Taps a link of the shown WebView, as its WebViewClient gets the tap. */
	private void link(String key) throws Exception {
		WebView w = top() == null ? null : Screen.webView(top().ctl.get().getWindow().getDecorView());
		String[] page = w == null ? null : Screen.page(w);
		if (page == null) {
			throw new IllegalArgumentException("no page is shown");
		}
		String url = null;
		for (String[] l : Screen.links(page[1])) {
			if (l[1].contains(key) || l[0].contains(key)) {
				// Resolved against the page's URL as the WebView would (java.net drops the // of file:///).
				url = page[0] == null ? l[0] : URI.create(page[0]).resolve(l[0]).toString().replaceFirst("^file:/(?!/)", "file:///");
				break;
			}
		}
		if (url == null) {
			throw new IllegalArgumentException("the page has no link \"" + key + "\"");
		}
		System.out.println("[start] link " + url);
		// Loaded into the view only when there is no client or the client does not take the URL
		// itself.
		if (shadowOf(w).getWebViewClient() == null || !shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url)) {
			w.loadUrl(url);
		}
	}

	// ---------------------------------------------------------------- the clock

	/** Settles, then lets the few seconds pass in which the screen is looked at (animations run). */
	private void look() {
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		settle();
	}

	/** One minute passes: the zone, the looper clock, a time tick, then the alarms that fall due. */
	private void minute() {
		minutes++;
		// A fixed offset with no daylight rules: the start offset plus the minutes passed. For
		// example, +3 600 000 with 90 minutes passed becomes 9 000 000; the zone ID is kept.
		TimeZone.setDefault(new SimpleTimeZone(zoneOffset + (int) (minutes * 60000), zone.getID()));
		// This also moves the Robolectric clock on, and with it the app's
		// System.currentTimeMillis().
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		settle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (;;) {
			ScheduledAlarm due = null;
			for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
				// This class is not instrumented, so new Date() reads the real clock. Due alarms
				// are taken earliest first, and the list is read again after each one fires,
				// because firing can add or cancel alarms.
				if (dueAt(a) <= new Date().getTime() + minutes * 60000 && (due == null || dueAt(a) < dueAt(due))) {
					due = a;
				}
			}
			if (due == null) {
				return;
			}
			// Printed at the time the app set it, i.e. with the minutes passed taken back out.
			System.out.println(String.format("[start] alarm due %tH:%<tM fires: %s", new Date(dueAt(due) - minutes * 60000), shadowOf(due.operation).getSavedIntent()));
			alarms.fireAlarm(due);
			// A repeating alarm comes back re-armed by its interval, in the frame it was set in.
			for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
				// Without this, settle() would give the re-armed copy the current minutes, and it
				// would fall due that many minutes late.
				if (!seenAt.containsKey(a) && a.operation == due.operation && a.triggerAtTime == due.triggerAtTime + due.interval) {
					seenAt.put(a, seenAt.get(due));
				}
			}
			settle();
		}
	}

	/** When an alarm falls due, in real time plus minutes passed. */
	private long dueAt(ScheduledAlarm a) {
		// For example, an alarm set for T after 3 minutes had passed is due at T + 180 000 here;
		// an alarm not yet seen uses the current minutes.
		return a.triggerAtTime + seenAt.getOrDefault(a, minutes) * 60000;
	}

	// ---------------------------------------------------------------- the host's part

	/**
	 * Runs until the app is quiet: the main looper's due work, the services and activities it
	 * started, the activities that finished, the pages loaded, and the background work (AsyncTask,
	 * image loading) posting back to the main looper.
	 */
	private void settle() {
		// Two quiet rounds in a row are needed, because a background thread can post just after
		// one quiet check; the 10 000-round cap ends a run that never settles.
		for (int quiet = 0, rounds = 0; quiet < 2 && rounds < 10000; rounds++) {
			boolean busy = false;
			try {
				shadowOf(Looper.getMainLooper()).idle();
				Intent service;
				while ((service = shadowOf(app).getNextStartedService()) != null) {
					runService(service);
					busy = true;
				}
				busy |= startActivities();
				busy |= finishActivities();
				busy |= top() != null && Screen.loadPages(top().ctl.get().getWindow().getDecorView());
			} catch (Throwable t) {
				crash("main looper", t);
				// A round that throws counts as busy, so the looper is run again.
				busy = true;
			}
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			// Running or queued AsyncTask work means results may still be posted back, so the
			// round is not quiet.
			if (busy || !shadowOf(Looper.getMainLooper()).isIdle() || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
				quiet = 0;
			} else {
				quiet++;
			}
			// Quiet rounds wait longer, giving background threads time to post.
			sleep(quiet > 0 ? 30 : 1);
		}
		// Alarms scheduled during this settle are tied to the current minutes; alarms seen before
		// keep their own.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
			seenAt.putIfAbsent(a, minutes);
		}
	}

	private void runService(Intent intent) {
		try {
			System.out.println("[start] service " + intent.getComponent().getShortClassName() + (intent.getAction() != null ? " " + intent.getAction() : ""));
			@SuppressWarnings("unchecked")
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			ServiceController<? extends Service> c = Robolectric.buildService(cls, intent).create();
			// An IntentService does its work on this thread and is then destroyed; any other
			// service gets onStartCommand and stays created.
			if (c.get() instanceof IntentService) {
				Method m = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				m.setAccessible(true);
				m.invoke(c.get(), intent);
				c.destroy();
			} else {
				c.startCommand(0, ++startId);
			}
		} catch (Throwable t) {
			crash("service " + intent.getComponent(), t);
		}
	}

	/** Starts the activities the app asked for: its own on the stack, others printed as sent out. */
	private boolean startActivities() {
		List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
		ShadowActivity.IntentForResult r;
		while ((r = shadowOf(last).getNextStartedActivityForResult()) != null) {
			started.add(r);
		}
		shadowOf(app).clearNextStartedActivities();
		// The shadow hands back the newest start first; reversing starts them in the order the app
		// asked.
		Collections.reverse(started);
		for (ShadowActivity.IntentForResult s : started) {
			ComponentName c = s.intent.getComponent();
			// An intent without a component is resolved; only one that ends up in this package
			// goes on the stack.
			ResolveInfo ri = c == null ? app.getPackageManager().resolveActivity(s.intent, 0) : null;
			if (ri != null) {
				c = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
			}
			if (c != null && c.getPackageName().equals(app.getPackageName())) {
				s.intent.setComponent(c);
				// A result goes back only to a start made for a result (request code 0 or above),
				// and to the activity on top at that time.
				push(s.intent, s.requestCode, s.requestCode >= 0 && top() != null ? top().ctl.get() : null);
			} else {
				outside.add(describe(s.intent));
			}
		}
		return !started.isEmpty();
	}

	/** Starts an activity of the app, as its intent's flags ask, and puts it on top. */
	private void push(Intent intent, int requestCode, Activity resultTo) {
		Entry top = top();
		try {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			System.out.println("[start] activity " + cls.getSimpleName());
			// CLEAR_TASK destroys the whole stack, top first, before the new activity comes.
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
				while (top() != null) {
					Entry e = stack.remove(stack.size() - 1);
					down(e, DESTROYED);
				}
				top = null;
			}
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
				for (Entry e : stack) {
					if (e.ctl.get().getClass() == cls) {
						// Android's order: the old top pauses, the brought-forward one restarts
						// and gets onNewIntent and resumes, then the old top stops. If it is
						// already on top, it only gets the intent.
						if (e != top) {
							down(top, STARTED);
							stack.remove(e);
							stack.add(e);
							roots();
							e.ctl.restart().newIntent(intent).resume();
							e.state = RESUMED;
							down(top, CREATED);
						} else {
							e.ctl.newIntent(intent);
						}
						return;
					}
				}
			}
			// The old top pauses before the new activity is created.
			if (top != null) {
				down(top, STARTED);
			}
			Entry e = new Entry();
			e.ctl = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent);
			e.intent = intent;
			e.requestCode = requestCode;
			e.resultTo = resultTo;
			stack.add(e);
			// Set before create, so that onCreate already sees isTaskRoot.
			roots();
			last = e.ctl.get();
			try {
				e.ctl.create();
				e.state = CREATED;
				// An activity that finishes in onCreate is neither started nor resumed.
				if (!last.isFinishing()) {
					e.ctl.start().postCreate(null);
					e.state = STARTED;
					e.ctl.resume().visible().topActivityResumed(true);
					e.state = RESUMED;
				}
			} catch (Throwable t) {
				crash("starting " + cls.getSimpleName(), t);
			}
			if (top != null) {
				// A NO_HISTORY activity is finished once it is covered; finishActivities takes it
				// off later.
				if ((top.intent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
					top.ctl.get().finish();
				}
				down(top, CREATED);
			}
		} catch (Throwable t) {
			crash("starting " + intent, t);
		}
	}

	/** Takes finished activities off the stack; the one below a finished top gets its result and resumes. */
	private boolean finishActivities() {
		boolean any = false;
		// Walked from the top down, so that removing an entry leaves the indices still to visit
		// valid.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (!e.ctl.get().isFinishing()) {
				continue;
			}
			any = true;
			System.out.println("[start] finished " + e.ctl.get().getClass().getSimpleName());
			boolean wasTop = e == top();
			// At most paused or stopped here; it is destroyed only after the one below has
			// resumed, as Android orders it.
			down(e, Math.min(e.state, STARTED));
			stack.remove(i);
			roots();
			Entry below = top();
			if (e.resultTo != null) {
				// The result is delivered only while the requesting activity is still on the
				// stack.
				for (Entry b : stack) {
					if (b.ctl.get() == e.resultTo) {
						try {
							shadowOf(e.resultTo).receiveResult(e.intent, shadowOf(e.ctl.get()).getResultCode(), shadowOf(e.ctl.get()).getResultIntent());
						} catch (Throwable t) {
							crash("result to " + e.resultTo.getClass().getSimpleName(), t);
						}
					}
				}
			}
			if (wasTop && below != null) {
				try {
					// A stopped activity needs restart before resume.
					if (below.state == CREATED) {
						below.ctl.restart();
						below.state = STARTED;
					}
					below.ctl.resume();
					below.state = RESUMED;
				} catch (Throwable t) {
					crash("resuming " + below.ctl.get().getClass().getSimpleName(), t);
				}
			}
			down(e, DESTROYED);
		}
		return any;
	}

	/** Moves an activity down its lifecycle: pause, stop, destroy. */
	private void down(Entry e, int state) {
		try {
			// Each step lowers the state by one: RESUMED is paused, STARTED is stopped, CREATED is
			// destroyed.
			for (; e.state > state; e.state--) {
				if (e.state == RESUMED) {
					e.ctl.pause();
				} else if (e.state == STARTED) {
					e.ctl.stop();
				} else {
					e.ctl.destroy();
				}
			}
		} catch (Throwable t) {
			// The failed step still counts as taken, so the same step is not tried on that entry
			// again.
			e.state--;
			crash(e.ctl.get().getClass().getSimpleName() + " going down", t);
		}
	}

	/** As Android tells it, only the activity at the bottom of the task is its root. */
	private void roots() {
		for (int i = 0; i < stack.size(); i++) {
			shadowOf(stack.get(i).ctl.get()).setIsTaskRoot(i == 0);
		}
	}

	private Entry top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/** The dialog shown over the top activity, if any. */
	private Dialog dialog() {
		Dialog shown = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			// A dialog's context may be wrapped, for example for its theme; it is unwrapped down
			// to the activity.
			while (c instanceof ContextWrapper && !(c instanceof Activity)) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			// Only a showing dialog of the top activity counts; if there are several, the last one
			// in the list wins.
			if (d.isShowing() && top() != null && c == top().ctl.get()) {
				shown = d;
			}
		}
		return shown;
	}

	// ---------------------------------------------------------------- printing

	private void print(String action) {
		try {
			System.out.print(screen(action));
		} catch (Throwable t) {
			crash("printing the screen", t);
		}
	}

	private String screen(String action) {
		StringBuilder out = new StringBuilder();
		Calendar now = Calendar.getInstance();
		// Calendar shows the moved-on time through the shifted default zone.
		out.append(String.format("%n==== %s  ->  %s   [%tH:%<tM %<ta %<td %<tb]%n", action, top() == null ? "(no activity: the app has closed)" : top().ctl.get().getClass().getSimpleName(), now));
		if (top() != null) {
			Screen.print(top().ctl.get().getWindow().getDecorView(), out);
		}
		if (dialog() != null) {
			out.append("  dialog:\n");
			Screen.print(dialog().getWindow().getDecorView(), out);
		}
		List<Toast> toasts = shadowOf(app).getShownToasts();
		for (; toastsPrinted < toasts.size(); toastsPrinted++) {
			out.append("  toast: ").append(toastText(toasts.get(toastsPrinted))).append('\n');
		}
		for (String o : outside) {
			out.append("  sent outside the app: ").append(o).append('\n');
		}
		outside.clear();
		return out.toString();
	}

	private static String toastText(Toast t) {
		try {
			// ShadowToast keeps the text in a private field; "?" is printed if that field cannot
			// be read.
			Field f = ShadowToast.class.getDeclaredField("text");
			f.setAccessible(true);
			return String.valueOf(f.get(shadowOf(t)));
		} catch (ReflectiveOperationException e) {
			return "?";
		}
	}

	/** Action, data, type and extras of an intent; an intent among the extras (a chooser's) likewise. */
	private static String describe(Intent i) {
		StringBuilder s = new StringBuilder(String.valueOf(i.getAction()));
		if (i.getData() != null) {
			s.append(" data=").append(i.getData());
		}
		if (i.getType() != null) {
			s.append(" type=").append(i.getType());
		}
		Bundle extras = i.getExtras();
		for (String k : extras == null ? Collections.<String>emptySet() : extras.keySet()) {
			Object v = extras.get(k);
			// A nested intent, such as a chooser's, is described the same way; arrays are listed
			// element by element.
			s.append(' ').append(k).append('=').append(v instanceof Intent ? "{" + describe((Intent) v) + "}"
					: v instanceof Object[] ? java.util.Arrays.toString((Object[]) v) : String.valueOf(v));
		}
		return s.toString();
	}

	private static void crash(String where, Throwable t) {
		// Reflective calls wrap the thrown exception; the app's own exception is printed instead.
		if (t instanceof InvocationTargetException) {
			t = t.getCause();
		}
		System.out.println("[start] exception in " + where + ":");
		t.printStackTrace(System.out);
	}

	/** Calls a (possibly hidden) method by name and argument count. */
	private static Object call(Object o, String name, Object... args) throws Exception {
		// Superclasses are searched too, so platform methods that are hidden or not public can be
		// reached; the first match by name and argument count is used.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(o, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt flag is set again for the caller.
			Thread.currentThread().interrupt();
		}
	}
}
