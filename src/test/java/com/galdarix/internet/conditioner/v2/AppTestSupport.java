package com.galdarix.internet.conditioner.v2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.EditText;

import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.service.LocalSearchSocketService;
import com.galdarix.internet.conditioner.v2.app.ui.LoginActivity;
import com.galdarix.internet.conditioner.v2.app.ui.MainTabHostActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowTabHost;

import standin.AirApi;
import standin.CloudServer;
import standin.DeviceApi;
import standin.SocketServer;

/**
 * Shared test support: the stand-ins (cloud server on ports 80 and 6082, command socket on 56801,
 * loopback; the build's hosts file maps the app's host names to 127.0.0.1) started once per JVM,
 * the cloud linked to the devices of the socket stand-in;
 * waiting while the main looper runs what background threads post to it; following started
 * activities and running started services as Android would; logging in through the app's own
 * screens. Call {@link #setUp()} first in each test and {@link #tearDown()} after it.
 */
public final class AppTestSupport {
	public static final long TIMEOUT_MS = 20000;
	private static final long STEP_MS = 20;

	private static CloudServer cloud;
	private static SocketServer sockets;
	private static boolean cloudUp;
	private static final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();
	private static final Map<TabActivity, Map<String, ActivityController<? extends Activity>>> tabActivities = new java.util.WeakHashMap<TabActivity, Map<String, ActivityController<? extends Activity>>>();
	private static final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<Class<?>, ServiceController<? extends Service>>();

	private AppTestSupport() {
	}

	/**
	 * Starts the stand-ins (once per JVM), clears the cloud stand-in's accounts and the app's
	 * statics left by an earlier test.
	 */
	public static synchronized void setUp() {
		controllers.clear();
		tabActivities.clear();
		services.clear();
		try {
			if (cloud == null) {
				cityDb();
				startStandIns();
			} else if (!cloudUp) {
				cloudUp();
			}
			synchronized (cloud) {
				cloud.accounts.clear();
				AirApi.clear();
			}
			// SharedPreferencesUtil keeps the preferences of the first context it saw in statics.
			for (String name : new String[] { "saveInfo", "saveEditor" }) {
				Field f = SharedPreferencesUtil.class.getDeclaredField(name);
				f.setAccessible(true);
				f.set(null, null);
			}
			SharedPreferencesUtil.getInstance(app());
			// LocalBroadcastManager keeps the first test's application (and its looper) in a static.
			Field lbm = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
			lbm.setAccessible(true);
			lbm.set(null, null);
		} catch (Exception e) {
			throw new AssertionError("stand-ins could not start", e);
		}
	}

	/**
	 * Another test JVM may hold the ports on the same address (give each concurrent run its own
	 * loopback address with -Dhosts.file=<a copy of stubs/hosts naming 127.0.0.N>); this waits for them.
	 */
	private static void startStandIns() throws Exception {
		long end = System.currentTimeMillis() + 15 * 60000;
		while (true) {
			CloudServer c = new CloudServer();
			try {
				c.start();
				sockets = new SocketServer().start();
				linkCloudToDevices(sockets);
				cloud = c;
				cloudUp = true;
				return;
			} catch (java.net.BindException e) {
				c.stop();
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				System.out.println("stand-in ports busy (" + e.getMessage() + "), waiting");
				Thread.sleep(3000);
			}
		}
	}

	/** What the cloud sends a device goes through the socket stand-in, which reports it to every app connected. */
	private static void linkCloudToDevices(final SocketServer devices) {
		AirApi.linkDevices(new AirApi.DeviceLink() {
			@Override
			public void send(String mac, String command, int sn) {
				devices.deliver(mac, command, sn);
			}

			@Override
			public String state(String mac, String key) {
				return devices.state(mac, key);
			}
		});
	}

	/**
	 * Stops the services the test ran and the app's timers, so nothing of this test talks to the
	 * stand-ins later; fails if a connection to the socket stand-in stays open or a background
	 * task goes on running after that.
	 */
	public static synchronized void tearDown() {
		try {
			closeAll();
		} finally {
			app().cancelLocalCheckTimer();
		}
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (connections() > 0 || !asyncTasksIdle() || !busyThreads().isEmpty()) {
			if (System.currentTimeMillis() > end) {
				fail("after the app was closed, " + (connections() > 0 ? connections() + " connection(s) to the socket stand-in stayed open"
						: "background work went on") + busyThreads());
			}
			// not runServices(): what the closed app starts now is not run
			idle();
			sleep(STEP_MS);
		}
	}

	/**
	 * Waits, letting the main looper and the services run, until the app's background work has
	 * settled: no AsyncTask running or queued (all share one serial executor for the whole test
	 * JVM, so a CommandTask still waiting for its device's reply holds up every later request,
	 * also the next test's) and no other thread in the app's code (a reply parsed on a thread
	 * and posted to the main looper later runs in the next test; a connect of the remote socket
	 * that ends after its service is destroyed stays connected), but for the listeners waiting
	 * on their sockets. Fails, naming the busy threads, if it does not settle.
	 */
	public static void settle() {
		if (!waitFor(() -> asyncTasksIdle() && busyThreads().isEmpty(), TIMEOUT_MS)) {
			fail("the app's background work did not settle:" + busyThreads());
		}
	}

	private static int connections() {
		return sockets == null ? 0 : sockets.connectionCount();
	}

	private static boolean asyncTasksIdle() {
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	/**
	 * The other threads now in the app's code, each with its app frames ("" when none), leaving out
	 * a listen loop waiting on its socket (a run() reading the socket, itself or through its
	 * readFully): it lasts as long as its connection.
	 */
	private static String busyThreads() {
		String app = AppTestSupport.class.getPackage().getName() + ".app.";
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() == Thread.currentThread()) {
				continue;
			}
			StackTraceElement[] stack = e.getValue();
			int top = 0;
			while (top < stack.length && !stack[top].getClassName().startsWith(app)) {
				top++;
			}
			if (top == stack.length) {
				continue;
			}
			boolean readingSocket = false;
			for (int i = 0; i < top; i++) {
				readingSocket |= stack[i].getClassName().contains("Socket") && stack[i].getMethodName().contains("read");
			}
			int loop = top;
			while (loop < stack.length - 1 && "readFully".equals(stack[loop].getMethodName())) {
				loop++;
			}
			if (readingSocket && "run".equals(stack[loop].getMethodName())) {
				continue;
			}
			sb.append("\n  ").append(e.getKey().getName()).append(' ').append(e.getKey().getState());
			for (int i = top; i < stack.length; i++) {
				if (stack[i].getClassName().startsWith(app)) {
					sb.append(" < ").append(stack[i]);
				}
			}
		}
		return sb.toString();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static CloudServer cloud() {
		return cloud;
	}

	public static SocketServer sockets() {
		return sockets;
	}

	public static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/** Takes the cloud server off the net (connections are refused) until {@link #cloudUp()}. */
	public static synchronized void cloudDown() {
		cloud.stop();
		cloudUp = false;
	}

	public static synchronized void cloudUp() {
		try {
			cloud.start();
			cloudUp = true;
		} catch (Exception e) {
			throw new AssertionError("cloud stand-in could not restart", e);
		}
	}

	/**
	 * Seeds an account (registered with this password if new) with one group of air conditioners,
	 * known to the socket stand-in too. Returns the group (see DeviceApi.addDevice for more).
	 */
	public static CloudServer.Group seedAccount(String user, String pass, String groupName, String... acMacs) {
		for (String mac : acMacs) {
			sockets.addDevice(mac, false);
		}
		return DeviceApi.seed(cloud, user, pass, groupName, acMacs);
	}

	/**
	 * HaierCityDao opens the city databases at a fixed device path, the one the splash screen
	 * copies them to, when the class loads; this copies the bundled ones there (on the host)
	 * before any test reaches the app.
	 */
	private static void cityDb() throws java.io.IOException {
		java.io.File dir = new java.io.File("/data/data/" + app().getPackageName() + "/files");
		dir.mkdirs();
		for (String name : new String[] { "haiercity.db", "haiercity_en.db" }) {
			java.nio.file.Files.copy(new java.io.File("src/main/assets/" + name).toPath(), new java.io.File(dir, name).toPath(),
					java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** Runs the main looper once, as far as it has work now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (letting the main looper and its clock run) until the condition holds; false on timeout. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			idle();
			runServices();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(STEP_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
		}
	}

	/** Waits until the condition holds; fails the test with the text on timeout. */
	public static void waitFor(String what, BooleanSupplier condition) {
		if (!waitFor(condition, TIMEOUT_MS)) {
			String busy = busyThreads();
			fail("timed out waiting for " + what + (busy.isEmpty() ? "" : "; the app's busy threads:" + busy));
		}
	}

	/** Lets the main looper run for a while (e.g. to see that something does not happen). */
	public static void pause(long ms) {
		waitFor(() -> false, ms);
	}

	/**
	 * Runs the services the app started or stopped since the last call, as Android would: a start
	 * creates the service once and delivers each start command to it; a stop destroys it.
	 * LocalSearchSocketService (a LAN search the stand-in SDK answers with "no device") is not run.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static synchronized void runServices() {
		for (Intent stopped; (stopped = shadowOf(app()).getNextStoppedService()) != null;) {
			ServiceController<? extends Service> s = services.remove(serviceClass(stopped));
			if (s != null) {
				s.destroy();
			}
		}
		for (Intent started; (started = shadowOf(app()).getNextStartedService()) != null;) {
			Class cls = serviceClass(started);
			if (cls == null || cls == LocalSearchSocketService.class) {
				continue;
			}
			ServiceController<? extends Service> s = services.get(cls);
			if (s == null) {
				s = Robolectric.buildService(cls, started).create();
				services.put(cls, s);
			}
			s.get().onStartCommand(started, 0, services.size());
		}
	}

	/** The running service of this class (one the app started), or null. */
	public static synchronized <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> s = services.get(cls);
		return s == null ? null : cls.cast(s.get());
	}

	private static Class<?> serviceClass(Intent intent) {
		try {
			return intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * Starts the app as the launcher does (after {@link #closeAll()}, as on a new process) and
	 * follows it to the login screen, skipping the guide on a first start.
	 */
	public static LoginActivity startApp() {
		closeAll();
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertNotNull("launcher intent", launch);
		Activity first = open(launch);
		View skip = first.findViewById(R.id.skip_btn);
		if (skip != null && skip.isShown()) {
			skip.performClick();
		}
		return next(LoginActivity.class);
	}

	/** Waits for the next activity the app starts, and creates it (through resume). */
	public static Activity next() {
		final Intent[] started = new Intent[1];
		waitFor("an activity to be started", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return open(started[0]);
	}

	/** As {@link #next()}, checking the activity's class. */
	public static <T extends Activity> T next(Class<T> expected) {
		Activity a = next();
		assertTrue("expected " + expected.getSimpleName() + " but " + a.getClass().getSimpleName() + " was started",
				expected.isInstance(a));
		return expected.cast(a);
	}

	/** The next started activity's intent without creating it, or null when none was started. */
	public static Intent nextIntent() {
		idle();
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Creates the activity an intent names, through resume. */
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			controllers.add(c);
			Activity a = c.setup().get();
			if (a instanceof TabActivity) {
				hostTabs((TabActivity) a);
			}
			idle();
			runServices();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Types the name and password into the login screen and taps Login. */
	public static void typeAndLogin(LoginActivity login, String user, String pass) {
		((EditText) login.findViewById(R.id.id_et_login_user)).setText(user);
		((EditText) login.findViewById(R.id.id_et_login_pass)).setText(pass);
		login.findViewById(R.id.id_btn_login).performClick();
	}

	/** Logs in through the login screen and returns the main tabs it opens. */
	public static MainTabHostActivity logIn(LoginActivity login, String user, String pass) {
		typeAndLogin(login, user, pass);
		return next(MainTabHostActivity.class);
	}

	/** From the app's start: the launcher, the login screen, then logging in; returns the main tabs. */
	public static MainTabHostActivity logIn(String user, String pass) {
		return logIn(startApp(), user, pass);
	}

	/** The activity of the main tabs' current tab. */
	public static Activity currentTab(TabActivity main) {
		return main.getCurrentActivity();
	}

	/**
	 * Robolectric's TabHost keeps the tab indicators in the TabHost itself and hosts no tab
	 * activity. This puts the indicators into the TabWidget, as a device does, and shows tab 0.
	 */
	private static void hostTabs(TabActivity main) {
		TabHost host = main.getTabHost();
		TabWidget widget = main.getTabWidget();
		for (int i = host.getChildCount() - 1; i >= 0; i--) {
			View v = host.getChildAt(i);
			if (v != widget && !(v instanceof ViewGroup && ((ViewGroup) v).findViewById(android.R.id.tabs) != null)) {
				host.removeViewAt(i);
				widget.addView(v, 0);
			}
		}
		showTab(main, 0);
	}

	/**
	 * Selects a tab as a tap on its indicator does (the tab host's listener runs), and runs its
	 * activity as the tab host would: created once with the tab host as its parent, resumed when
	 * shown, paused when another tab is shown. Returns the tab's activity.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Activity showTab(TabActivity main, int index) {
		TabHost host = main.getTabHost();
		Map<String, ActivityController<? extends Activity>> hosted = tabActivities.computeIfAbsent(main,
				k -> new LinkedHashMap<String, ActivityController<? extends Activity>>());
		String tag = String.valueOf(index);
		Activity previous = main.getCurrentActivity();
		host.setCurrentTab(index);
		for (ActivityController<? extends Activity> c : hosted.values()) {
			if (c.get() == previous && !tag.equals(tagOf(hosted, c))) {
				c.pause();
			}
		}
		ActivityController c = hosted.get(tag);
		if (c == null) {
			Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(((ShadowTabHost) Shadow.extract(host)).getSpecByTag(tag)))
					.getContentAsIntent();
			try {
				c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			shadowOf((Activity) c.get()).setParent(main);
			hosted.put(tag, c);
			controllers.add(c);
			c.setup();
			register(main, tag, intent, (Activity) c.get());
		} else if (c.get() != previous) {
			c.resume();
		}
		((ShadowActivityGroup) Shadow.extract(main)).setCurrentActivity((Activity) c.get());
		idle();
		runServices();
		return (Activity) c.get();
	}

	/**
	 * Makes the tab activity known to the tab host's LocalActivityManager (getActivity(tag)), in
	 * a state its dispatchPause/Resume/Stop leave alone: the test support runs its lifecycle.
	 */
	@SuppressWarnings("unchecked")
	private static void register(TabActivity main, String tag, Intent intent, Activity child) {
		try {
			android.app.LocalActivityManager lam = main.getLocalActivityManager();
			Class<?> recordClass = Class.forName("android.app.LocalActivityManager$LocalActivityRecord");
			java.lang.reflect.Constructor<?> make = recordClass.getDeclaredConstructor(String.class, Intent.class);
			make.setAccessible(true);
			Object record = make.newInstance(tag, intent);
			Field activity = recordClass.getDeclaredField("activity");
			activity.setAccessible(true);
			activity.set(record, child);
			Field byId = android.app.LocalActivityManager.class.getDeclaredField("mActivities");
			byId.setAccessible(true);
			((Map<String, Object>) byId.get(lam)).put(tag, record);
			Field all = android.app.LocalActivityManager.class.getDeclaredField("mActivityArray");
			all.setAccessible(true);
			((List<Object>) all.get(lam)).add(record);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError("cannot register the tab activity", e);
		}
	}

	/** The Robolectric controller of an activity the test support created (to pause, resume, destroy it). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> controller(T activity) {
		for (ActivityController<? extends Activity> c : controllers) {
			if (c.get() == activity) {
				return (ActivityController<T>) c;
			}
		}
		return null;
	}

	/**
	 * Ends what a process end would: lets the background work settle (threads outlive this end,
	 * see {@link #settle()}), closes every activity the test support created (the last first)
	 * and stops the services it ran. The app object and its saved data stay.
	 */
	public static synchronized void closeAll() {
		AssertionError unsettled = null;
		try {
			settle();
		} catch (AssertionError e) {
			unsettled = e;
		}
		for (int i = controllers.size() - 1; i >= 0; i--) {
			try {
				controllers.get(i).close();
			} catch (RuntimeException e) {
				// already finished and destroyed
			}
		}
		controllers.clear();
		tabActivities.clear();
		runServices();
		for (ServiceController<? extends Service> s : services.values()) {
			try {
				s.destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		services.clear();
		idle();
		if (unsettled != null) {
			throw unsettled;
		}
	}

	private static String tagOf(Map<String, ActivityController<? extends Activity>> hosted, ActivityController<? extends Activity> c) {
		for (Map.Entry<String, ActivityController<? extends Activity>> e : hosted.entrySet()) {
			if (e.getValue() == c) {
				return e.getKey();
			}
		}
		return null;
	}

	/** The message of the alert dialog shown last, if it is still showing; else null. */
	public static String alertMessage() {
		idle();
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** A dialog of this class that was shown and is still showing, or null. */
	public static <T extends android.app.Dialog> T shownDialog(Class<T> cls) {
		idle();
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (cls.isInstance(d) && d.isShowing()) {
				return cls.cast(d);
			}
		}
		return null;
	}

	/** Taps a button (DialogInterface.BUTTON_*) of the alert dialog shown last. */
	public static void tapAlertButton(int which) {
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("an alert dialog", d);
		d.getButton(which).performClick();
		idle();
	}

	/** The text of the toast shown last, or null. */
	public static String toast() {
		idle();
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/**
	 * A finger stroke over an activity's window, from one height to another, in the given time:
	 * down, eight moves, up, dispatched as the screen would.
	 */
	public static void swipe(Activity activity, float fromY, float toY, long ms) {
		long t0 = android.os.SystemClock.uptimeMillis();
		float x = 10;
		activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0, android.view.MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 8; i++) {
			activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0 + ms * i / 9, android.view.MotionEvent.ACTION_MOVE, x,
					fromY + (toY - fromY) * i / 9, 0));
		}
		activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0 + ms, android.view.MotionEvent.ACTION_UP, x, toY, 0));
		idle();
	}

	/** The app's devices that have the remote socket (REMOTE and able to take commands), by mac. */
	public static List<String> remoteDevices() {
		List<String> macs = new ArrayList<String>();
		for (com.galdarix.internet.conditioner.v2.app.bean.Group g : app().gloableGroupList) {
			for (com.galdarix.internet.conditioner.v2.app.bean.Device d : g.getDevList()) {
				if (d.isRemote() && d.isCanOper()) {
					macs.add(d.mac);
				}
			}
		}
		return macs;
	}
}
