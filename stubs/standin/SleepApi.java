/*
 * Stand-in for the cloud server: the sleep curve endpoints (sleepline/get_info, add_sleep,
 * update_sleep, get_active, sleep_select, sleep_exec_by_mac, sleep_unexec_by_mac, del_sleep).
 * See CloudServer.
 *
 * State kept here: a few system curves every account sees (they can be run and copied, not
 * changed), per account (lower-cased name) its own curves in the order they were made, and per
 * account which curves run on which device. A curve is a name, its days ("1,3,7", 1 = Monday) and
 * its points "HH:mm,t,HH:mm,t,..." at consecutive half hours with t from 16 to 30. Curves that run
 * on one device may not share a day and a half hour. The running curves feed air/get_extra and
 * device/get_active_info (AirApi.sleepState); running a curve sends the device the point of the
 * half hour now, if today is one of its days, as the cloud does at each point (sn MAX_VALUE - 1,
 * by which the app knows a sleep-curve report).
 */
package standin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

public class SleepApi {
	/** The sn of a command the cloud sends for a running sleep curve. */
	public static final int SLEEP_SN = Integer.MAX_VALUE - 1;
	private static final int MAX_NAME = 20;
	private static final int MIN_TEMP = 16;
	private static final int MAX_TEMP = 30;

	public static class Curve {
		public String id, name, data, week;
		final boolean system;

		Curve(String id, String name, String data, String week, boolean system) {
			this.id = id;
			this.name = name;
			this.data = data;
			this.week = week;
			this.system = system;
		}
	}

	private static final List<Curve> systemCurves = new CopyOnWriteArrayList<Curve>();
	private static final Map<String, List<Curve>> ownCurves = new ConcurrentHashMap<String, List<Curve>>();
	/** Per account: mac to the ids of the curves running on it, in the order they were started. */
	private static final Map<String, Map<String, Set<String>>> running = new ConcurrentHashMap<String, Map<String, Set<String>>>();
	private static final AtomicInteger curveIds = new AtomicInteger(100);

	static {
		systemCurves.add(new Curve("1", "Night", points("22:00", 26, 25, 24, 24, 23, 23, 23, 24, 24, 24, 25, 25, 25, 25, 26, 26, 26), "1,2,3,4,5,6,7", true));
		systemCurves.add(new Curve("2", "Nap", points("13:00", 25, 24, 24, 25, 26), "1,2,3,4,5,6,7", true));
		systemCurves.add(new Curve("3", "Weekend", points("23:00", 27, 26, 25, 25, 24, 24, 24, 24, 25, 25, 25, 26, 26, 26, 27, 27, 27, 27, 27), "6,7", true));
	}

	static void register(final CloudServer server) {
		AirApi.sleepState = (account, mac) -> new ArrayList<String>(runningOn(account, mac));
		server.onSession("sleepline/get_info", request -> {
			StringBuilder sys = new StringBuilder("<system_sleep_curve_list>");
			for (Curve c : systemCurves) {
				sys.append(curve(c));
			}
			StringBuilder own = new StringBuilder("<custom_sleep_curve_list>");
			for (Curve c : own(request.account)) {
				own.append(curve(c));
			}
			return CloudServer.ok(sys.append("</system_sleep_curve_list>").toString(),
					own.append("</custom_sleep_curve_list>").toString());
		});
		server.onSession("sleepline/add_sleep", request -> {
			Xml x = request.xml.find("curve");
			if (x == null) {
				return CloudServer.error("ERROR_XMLDATA");
			}
			Curve c = new Curve(null, x.get("name"), x.get("data"), x.get("week"), false);
			String error = check(request.account, c, null);
			if (error != null) {
				return CloudServer.error(error);
			}
			c.id = String.valueOf(curveIds.incrementAndGet());
			own(request.account).add(c);
			return CloudServer.ok(CloudServer.el("curve_id", c.id));
		});
		server.onSession("sleepline/update_sleep", request -> {
			Xml x = request.xml.find("curve");
			if (x == null) {
				return CloudServer.error("ERROR_XMLDATA");
			}
			// Only an own curve can be changed; a system curve is copied with add_sleep instead.
			Curve old = ownCurve(request.account, x.get("id"));
			if (old == null) {
				return CloudServer.error("ERROR_LINE_NULL");
			}
			Curve c = new Curve(old.id, x.get("name"), x.get("data"), x.get("week"), false);
			String error = check(request.account, c, old);
			if (error != null) {
				return CloudServer.error(error);
			}
			old.name = c.name;
			old.data = c.data;
			old.week = c.week;
			return CloudServer.ok();
		});
		server.onSession("sleepline/del_sleep", request -> {
			Curve c = ownCurve(request.account, request.xml.get("curve_id"));
			if (c == null) {
				return CloudServer.error("ERROR_LINE_NULL");
			}
			for (Set<String> ids : running(request.account).values()) {
				if (ids.contains(c.id)) {
					return CloudServer.error("ERROR_CONFLICT_WITH_SL");
				}
			}
			own(request.account).remove(c);
			return CloudServer.ok();
		});
		server.onSession("sleepline/get_active", request -> {
			String mac = request.xml.get("device_id");
			if (mac.isEmpty()) {
				return CloudServer.error("ERROR_MAC_NULL");
			}
			StringBuilder sb = new StringBuilder();
			for (String id : runningOn(request.account, mac)) {
				Curve c = find(request.account, id);
				if (c != null) {
					sb.append(curve(c));
				}
			}
			return CloudServer.ok(sb.toString());
		});
		server.onSession("sleepline/sleep_select", request -> {
			List<String> macs = list(request.xml.get("mac"));
			if (macs.isEmpty()) {
				return CloudServer.error("ERROR_MAC_NULL");
			}
			// Each curve running on any of the macs, after the list of those of the macs it runs on.
			Map<String, List<String>> byCurve = new LinkedHashMap<String, List<String>>();
			for (String mac : macs) {
				for (String id : runningOn(request.account, mac)) {
					byCurve.computeIfAbsent(id, k -> new ArrayList<String>()).add(mac);
				}
			}
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, List<String>> e : byCurve.entrySet()) {
				Curve c = find(request.account, e.getKey());
				if (c != null) {
					sb.append(CloudServer.el("mac", String.join(",", e.getValue()))).append(curve(c));
				}
			}
			return CloudServer.ok(sb.toString());
		});
		server.onSession("sleepline/sleep_exec_by_mac", request -> {
			CloudServer.Account account = request.account;
			List<String> macs = list(request.xml.get("mac"));
			String error = checkMacs(account, macs);
			if (error != null) {
				return CloudServer.error(error);
			}
			Curve c = find(account, request.xml.get("curve_id"));
			if (c == null) {
				return CloudServer.error("ERROR_LINE_NULL");
			}
			for (String mac : macs) {
				for (String id : runningOn(account, mac)) {
					Curve other = find(account, id);
					if (!id.equals(c.id) && other != null && overlap(c, other)) {
						return CloudServer.error("ERROR_CONFLICT_WITH_SL");
					}
				}
			}
			for (String mac : macs) {
				running(account).computeIfAbsent(mac, k -> new CopyOnWriteArraySet<String>()).add(c.id);
				Integer t = pointNow(c);
				AirApi.DeviceLink link = AirApi.deviceLink;
				if (t != null && link != null) {
					link.send(mac, "20e002:" + t + ",END", SLEEP_SN);
				}
			}
			return CloudServer.ok();
		});
		server.onSession("sleepline/sleep_unexec_by_mac", request -> {
			CloudServer.Account account = request.account;
			List<String> macs = list(request.xml.get("mac"));
			if (macs.isEmpty()) {
				return CloudServer.error("ERROR_MAC_NULL");
			}
			for (String mac : macs) {
				if (account.device(mac) == null) {
					return CloudServer.error("ERROR_DEV_NULL");
				}
			}
			// One curve id or several ("3,7"); stopping a curve that does not run changes nothing.
			List<String> ids = list(request.xml.get("curve_id"));
			if (ids.isEmpty()) {
				return CloudServer.error("ERROR_LINE_NULL");
			}
			for (String mac : macs) {
				Set<String> on = running(account).get(mac);
				if (on != null) {
					on.removeAll(ids);
				}
			}
			return CloudServer.ok();
		});
	}

	/** The ids of the curves running on this device of the account, oldest first. */
	public static List<String> running(String user, String mac) {
		Set<String> ids = running.computeIfAbsent(user.toLowerCase(), k -> new ConcurrentHashMap<String, Set<String>>()).get(mac);
		return ids == null ? new ArrayList<String>() : new ArrayList<String>(ids);
	}

	/** The account's own curves (copies of id, name, data, week), oldest first. */
	public static List<Curve> curves(String user) {
		List<Curve> out = new ArrayList<Curve>();
		for (Curve c : ownCurves.computeIfAbsent(user.toLowerCase(), k -> new CopyOnWriteArrayList<Curve>())) {
			out.add(new Curve(c.id, c.name, c.data, c.week, false));
		}
		return out;
	}

	/** Gives the account an own curve (as add_sleep does, unchecked); returns its id. */
	public static String addCurve(String user, String name, String data, String week) {
		Curve c = new Curve(String.valueOf(curveIds.incrementAndGet()), name, data, week, false);
		ownCurves.computeIfAbsent(user.toLowerCase(), k -> new CopyOnWriteArrayList<Curve>()).add(c);
		return c.id;
	}

	/** Starts a curve on a device of the account, as sleep_exec_by_mac does (unchecked). */
	public static void run(String user, String mac, String curveId) {
		running.computeIfAbsent(user.toLowerCase(), k -> new ConcurrentHashMap<String, Set<String>>())
				.computeIfAbsent(mac, k -> new CopyOnWriteArraySet<String>()).add(curveId);
	}

	/** "HH:mm,t,..." from a start time and the temperatures of consecutive half hours. */
	public static String points(String start, int... temps) {
		StringBuilder sb = new StringBuilder();
		int slot = slot(start);
		for (int t : temps) {
			sb.append(sb.length() > 0 ? "," : "").append(time(slot)).append(',').append(t);
			slot = (slot + 1) % 48;
		}
		return sb.toString();
	}

	private static String curve(Curve c) {
		// The list parser takes the fields in any order; the active-curve parser takes a curve in at its week.
		return "<curve>" + CloudServer.el("id", c.id) + CloudServer.el("name", c.name) + CloudServer.el("data", c.data)
				+ CloudServer.el("week", c.week) + "</curve>";
	}

	/** null when the curve may be stored (beside except, the curve it replaces), else the error code. */
	private static String check(CloudServer.Account account, Curve c, Curve except) {
		if (c.name.isEmpty()) {
			return "ERROR_LINE_NAME_NULL";
		}
		if (c.name.length() > MAX_NAME) {
			return "ERROR_LINE_NAME_LONG";
		}
		for (Curve other : own(account)) {
			if (other != except && other.name.equals(c.name)) {
				return "ERROR_SLEEPLINE_REPEAT";
			}
		}
		if (c.data.isEmpty()) {
			return "ERROR_LINE_DATA_NULL";
		}
		if (slots(c.data) == null) {
			return "ERROR_LINE_POINT";
		}
		if (c.week.isEmpty()) {
			return "ERROR_PERIOD_NULL";
		}
		if (days(c.week) == null) {
			return "ERROR_PERIOD_INVALID";
		}
		return null;
	}

	private static String checkMacs(CloudServer.Account account, List<String> macs) {
		if (macs.isEmpty()) {
			return "ERROR_MAC_NULL";
		}
		for (String mac : macs) {
			CloudServer.Device d = account.device(mac);
			if (d == null) {
				return "ERROR_DEV_NULL";
			}
			if (!d.online) {
				return "ERROR_DEV_OFFLINE";
			}
		}
		return null;
	}

	/** The half-hour slots (0-47) of the points with their temperatures, or null when the data is not a curve. */
	private static LinkedHashMap<Integer, Integer> slots(String data) {
		String[] f = data.split(",", -1);
		if (f.length % 2 != 0 || f.length / 2 > 48) {
			return null;
		}
		LinkedHashMap<Integer, Integer> out = new LinkedHashMap<Integer, Integer>();
		int expected = -1;
		for (int i = 0; i < f.length; i += 2) {
			int slot = f[i].matches("([01]\\d|2[0-3]):(00|30)") ? slot(f[i]) : -1;
			int t;
			try {
				t = Integer.parseInt(f[i + 1]);
			} catch (NumberFormatException e) {
				return null;
			}
			if (slot < 0 || (expected >= 0 && slot != expected) || t < MIN_TEMP || t > MAX_TEMP) {
				return null;
			}
			out.put(slot, t);
			expected = (slot + 1) % 48;
		}
		return out;
	}

	private static Set<Integer> days(String week) {
		Set<Integer> out = new LinkedHashSet<Integer>();
		for (String d : week.split(",", -1)) {
			if (!d.matches("[1-7]")) {
				return null;
			}
			out.add(Integer.parseInt(d));
		}
		return out;
	}

	private static boolean overlap(Curve a, Curve b) {
		Set<Integer> days = days(a.week);
		days.retainAll(days(b.week));
		Set<Integer> slots = new LinkedHashSet<Integer>(slots(a.data).keySet());
		slots.retainAll(slots(b.data).keySet());
		return !days.isEmpty() && !slots.isEmpty();
	}

	/** The curve's temperature for the half hour now, or null when it has none now or today is not its day. */
	private static Integer pointNow(Curve c) {
		Calendar now = Calendar.getInstance();
		int day = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		if (!days(c.week).contains(day)) {
			return null;
		}
		return slots(c.data).get(now.get(Calendar.HOUR_OF_DAY) * 2 + now.get(Calendar.MINUTE) / 30);
	}

	private static int slot(String time) {
		return Integer.parseInt(time.substring(0, 2)) * 2 + Integer.parseInt(time.substring(3, 5)) / 30;
	}

	private static String time(int slot) {
		return String.format("%02d:%02d", slot / 2, slot % 2 * 30);
	}

	private static List<String> list(String csv) {
		List<String> out = new ArrayList<String>();
		for (String s : csv.split(",")) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out;
	}

	private static List<Curve> own(CloudServer.Account account) {
		return ownCurves.computeIfAbsent(account.user.toLowerCase(), k -> new CopyOnWriteArrayList<Curve>());
	}

	private static Curve ownCurve(CloudServer.Account account, String id) {
		for (Curve c : own(account)) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** A system curve or one of the account's own, by id. */
	private static Curve find(CloudServer.Account account, String id) {
		for (Curve c : systemCurves) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return ownCurve(account, id);
	}

	private static Map<String, Set<String>> running(CloudServer.Account account) {
		return running.computeIfAbsent(account.user.toLowerCase(), k -> new ConcurrentHashMap<String, Set<String>>());
	}

	private static Set<String> runningOn(CloudServer.Account account, String mac) {
		Set<String> ids = running(account).get(mac);
		return ids == null ? new LinkedHashSet<String>() : ids;
	}
}
