package com.galdarix.internet.conditioner.v2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.android.controller.ServiceController;

import standin.CloudServer;
import standin.DeviceApi;
import standin.SocketServer;

/**
 * Shared test support: the stand-ins (cloud server on ports 80 and 6082, command socket on 56801,
 * loopback; the build's hosts file maps the app's host names to 127.0.0.1) started once per JVM;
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
	private static final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<Class<?>, ServiceController<? extends Service>>();

	private AppTestSupport() {
	}

	/** Starts the stand-ins (once per JVM) and clears the app's statics left by an earlier test. */
	public static synchronized void setUp() {
		try {
			if (cloud == null) {
				cloud = new CloudServer().start();
				cloudUp = true;
				sockets = new SocketServer().start();
			} else if (!cloudUp) {
				cloudUp();
			}
			// SharedPreferencesUtil keeps the preferences of the first context it saw in statics.
			for (String name : new String[] { "saveInfo", "saveEditor" }) {
				Field f = SharedPreferencesUtil.class.getDeclaredField(name);
				f.setAccessible(true);
				f.set(null, null);
			}
			SharedPreferencesUtil.getInstance(app());
		} catch (Exception e) {
			throw new AssertionError("stand-ins could not start", e);
		}
	}

	/** Stops the services the test ran and the app's timers, so nothing of this test talks to the stand-ins later. */
	public static synchronized void tearDown() {
		for (ServiceController<? extends Service> s : services.values()) {
			try {
				s.destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		services.clear();
		app().cancelLocalCheckTimer();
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
			fail("timed out waiting for " + what);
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

	/** Starts the app as the launcher does and follows it to the login screen (skipping the guide on a first start). */
	public static LoginActivity startApp() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertNotNull("launcher intent", launch);
		Activity first;
		try {
			first = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
					launch).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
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
			Activity a = Robolectric.buildActivity(cls, intent).setup().get();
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
	public static Activity currentTab(MainTabHostActivity main) {
		return main.getCurrentActivity();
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
