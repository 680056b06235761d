/*
 * Stand-in for the cloud server: the weekly timer endpoints (weektiming/get_weektiming,
 * set_weektiming, change_weektiming_status, del_weektiming). See CloudServer.
 *
 * State kept here: per account (lower-cased name) its timers in the order they were made. A timer
 * is a time "HH:mm", the devices (mac comma list), the device command, repeat Y (on the weekdays
 * of period, "1,3,7" with 1 = Monday) or N (once) and its status START (on) or STOP (off). The
 * timer's type is the kind of its devices: 00000033 for purifiers, 00000002 for air conditioners.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TimingApi {
	public static final String TYPE_AC = "00000002";
	public static final String TYPE_PURIFIER = "00000033";

	public static class Task {
		public String taskid, mac, time, command, repeat, period, status, dt, type;
	}

	private static final Map<String, List<Task>> tasks = new ConcurrentHashMap<String, List<Task>>();
	private static int taskIds;

	static void register(final CloudServer server) {
		server.onSession("weektiming/get_weektiming", request -> {
			String taskid = request.xml.get("taskid");
			StringBuilder list = new StringBuilder("<tasklist>");
			for (Task t : tasks(request.account)) {
				if (taskid.length() > 0 && !taskid.equals(t.taskid)) {
					continue;
				}
				list.append("<task>").append(CloudServer.el("taskid", t.taskid)).append(CloudServer.el("mac", t.mac))
						.append(CloudServer.el("time", t.time)).append(CloudServer.el("command", t.command))
						.append(CloudServer.el("repeat", t.repeat));
				if (t.period != null) {
					list.append(CloudServer.el("period", t.period));
				}
				// The app takes a task in at its status, so status comes last.
				list.append(CloudServer.el("dt", t.dt)).append(CloudServer.el("type", t.type))
						.append(CloudServer.el("status", t.status)).append("</task>");
			}
			return CloudServer.ok(list.append("</tasklist>").toString());
		});
		server.onSession("weektiming/set_weektiming", request -> {
			Xml task = request.xml.find("task");
			if (task == null) {
				return CloudServer.error("ERROR_XMLDATA");
			}
			Task t = new Task();
			t.taskid = task.get("taskid");
			t.time = task.get("time");
			t.command = task.get("command");
			t.repeat = task.get("repeat");
			t.period = task.find("period") == null ? null : task.get("period");
			t.status = task.get("status");
			Task old = null;
			if (t.taskid.length() > 0 && (old = find(request.account, t.taskid)) == null) {
				return CloudServer.error("ERROR_TASK_NULL");
			}
			List<String> macs = macs(task.get("mac"));
			if (macs.isEmpty()) {
				return CloudServer.error("ERROR_MAC_NULL");
			}
			String type = null;
			for (String mac : macs) {
				CloudServer.Device d = request.account.device(mac);
				if (d == null) {
					return CloudServer.error("ERROR_DEV_NULL");
				}
				String kind = DeviceApi.PURIFIER.equals(d.mname) ? TYPE_PURIFIER : TYPE_AC;
				if (type != null && !type.equals(kind)) {
					// One command cannot serve both kinds of device.
					return CloudServer.error("ERROR_DEV_OPERATE");
				}
				type = kind;
			}
			t.mac = String.join(",", macs);
			t.type = type;
			if (t.time.length() == 0) {
				return CloudServer.error("ERROR_TIME_NULL");
			}
			if (!t.time.matches("([01][0-9]|2[0-3]):[0-5][0-9]")) {
				return CloudServer.error("ERROR_TIME_INVALID");
			}
			if (t.command.length() == 0 || !t.command.endsWith(",END")) {
				return CloudServer.error("ERROR_NULL");
			}
			if (!"Y".equals(t.repeat) && !"N".equals(t.repeat)) {
				return CloudServer.error("ERROR_REPEAT_INVALID");
			}
			if ("N".equals(t.repeat)) {
				t.period = null;
			} else if (t.period == null || t.period.length() == 0) {
				return CloudServer.error("ERROR_PERIOD_NULL");
			} else if (days(t.period) == null) {
				return CloudServer.error("ERROR_PERIOD_INVALID");
			}
			if (!"START".equals(t.status) && !"STOP".equals(t.status)) {
				return CloudServer.error("ERROR_STATUS_INVALID");
			}
			for (Task other : tasks(request.account)) {
				if (other != old && conflict(t, other)) {
					return CloudServer.error("ERROR_TIME_CONFILICT");
				}
			}
			t.dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			List<Task> list = tasks(request.account);
			if (old != null) {
				t.taskid = old.taskid;
				list.set(list.indexOf(old), t);
			} else {
				t.taskid = String.valueOf(++taskIds);
				list.add(t);
			}
			return CloudServer.ok(CloudServer.el("taskid", t.taskid));
		});
		server.onSession("weektiming/change_weektiming_status", request -> {
			Task t = find(request.account, request.xml.get("taskid"));
			if (t == null) {
				return CloudServer.error("ERROR_TASK_NULL");
			}
			String status = request.xml.get("status");
			if (!"START".equals(status) && !"STOP".equals(status)) {
				return CloudServer.error("ERROR_STATUS_INVALID");
			}
			t.status = status;
			return CloudServer.ok();
		});
		server.onSession("weektiming/del_weektiming", request -> {
			Task t = find(request.account, request.xml.get("taskid"));
			if (t == null) {
				return CloudServer.error("ERROR_TASK_NULL");
			}
			tasks(request.account).remove(t);
			return CloudServer.ok();
		});
	}

	/** The account's timers (live list; lock the server to change it from outside a request). */
	public static List<Task> tasks(CloudServer.Account account) {
		return tasks.computeIfAbsent(account.user.toLowerCase(), k -> new ArrayList<Task>());
	}

	/** Adds a timer to an account as if the app had set it; returns it with its new task id. */
	public static Task addTask(CloudServer server, String user, String mac, String time, String command,
			String period, String status) {
		synchronized (server) {
			CloudServer.Account account = server.account(user);
			CloudServer.Device d = account.device(mac.split(",")[0]);
			Task t = new Task();
			t.taskid = String.valueOf(++taskIds);
			t.mac = mac;
			t.time = time;
			t.command = command;
			t.repeat = period == null ? "N" : "Y";
			t.period = period;
			t.status = status;
			t.dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			t.type = d != null && DeviceApi.PURIFIER.equals(d.mname) ? TYPE_PURIFIER : TYPE_AC;
			tasks(account).add(t);
			return t;
		}
	}

	private static Task find(CloudServer.Account account, String taskid) {
		for (Task t : tasks(account)) {
			if (t.taskid.equals(taskid)) {
				return t;
			}
		}
		return null;
	}

	/** The non-empty macs of a comma list, each once ("A,B," gives A and B). */
	private static List<String> macs(String list) {
		Set<String> out = new LinkedHashSet<String>();
		for (String m : list.split(",")) {
			if (m.trim().length() > 0) {
				out.add(m.trim());
			}
		}
		return new ArrayList<String>(out);
	}

	/** The weekdays of a period, or null when it has anything but the numbers 1 to 7. */
	private static Set<String> days(String period) {
		Set<String> out = new LinkedHashSet<String>();
		for (String d : period.split(",")) {
			if (!d.trim().matches("[1-7]")) {
				return null;
			}
			out.add(d.trim());
		}
		return out;
	}

	/**
	 * Two timers conflict when they act on a shared device at the same time on a shared day (a
	 * one-time timer runs on the next day the time comes, which may be any day).
	 */
	private static boolean conflict(Task a, Task b) {
		if (!a.time.equals(b.time)) {
			return false;
		}
		boolean shared = false;
		for (String mac : a.mac.split(",")) {
			shared |= macs(b.mac).contains(mac);
		}
		if (!shared) {
			return false;
		}
		if (a.period == null || b.period == null) {
			return true;
		}
		Set<String> days = days(a.period);
		days.retainAll(days(b.period));
		return !days.isEmpty();
	}
}
