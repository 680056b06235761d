/*
 * Stand-in for the cloud server: the endpoints of the air-control tab (weather, cloud mode,
 * city, nearby temperature, the cloud/sleep lists, server messages, group editing, the active
 * sleep curves, the chart of AirChartActivity) and the voice server's semantic recognition. See
 * CloudServer.
 *
 * State kept here: the weather of each city (set by a run or a test with weather(); a city
 * without weather data answers ERROR_WEATHER_NULL, as the real service does for a city it does
 * not cover), the server's message catalogue (message()), and per account the devices the
 * cloud runs in cloud mode. Groups and devices are CloudServer's.
 */
package standin;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AirApi {
	/** The sn of a command the cloud sends in cloud mode; the app knows such a report by it. */
	public static final int CLOUD_SN = Integer.MAX_VALUE;

	/** Names of groups are limited to this many characters (ERROR_CLS_NAME_LONG). */
	private static final int MAX_CLASS_NAME = 20;

	static class Weather {
		String city, weather, wd, ws;
		int temp, humidity;
	}

	static class Message {
		int type;
		String title, content, icon;
	}

	private static final Map<String, Weather> weathers = new ConcurrentHashMap<String, Weather>();
	private static final Map<String, Message> messages = new ConcurrentHashMap<String, Message>();
	/** Per account (lower-cased name): the macs in cloud mode, each with the mode the cloud set. */
	private static final Map<String, Map<String, String>> cloudMacs = new ConcurrentHashMap<String, Map<String, String>>();
	/** What the cloud sends to a device (mac, command text, sn); the socket stand-in plugs in here. */
	static volatile DeviceLink deviceLink;
	/** The curves running on a device, for get_extra and get_active_info; the sleep endpoints plug in here. */
	static volatile SleepState sleepState;
	private static int classIds;

	public interface DeviceLink {
		/** The device takes the command and reports its status with this sn to the apps. */
		void send(String mac, String command, int sn);

		/** One value of the device's state now, or null. */
		String state(String mac, String key);
	}

	public interface SleepState {
		/** The ids of the sleep curves running on this device of the account (empty if none). */
		List<String> running(CloudServer.Account account, String mac);
	}

	static void register(final CloudServer server) {
		server.onSession("weather/get_info", request -> {
			String cityId = request.xml.get("citycode");
			if (cityId.isEmpty()) {
				return CloudServer.error("ERROR_CITYCODE_NULL");
			}
			Weather w = weathers.get(cityId);
			return w == null ? CloudServer.error("ERROR_WEATHER_NULL") : CloudServer.ok(weatherElements(cityId, w));
		});
		server.onSession("air/auto_set", request -> {
			CloudServer.Account account = request.account;
			String classId = request.xml.get("classid");
			String mac = request.xml.get("mac");
			CloudServer.Device device = account.device(mac);
			if (mac.isEmpty()) {
				return CloudServer.error("ERROR_MAC_NULL");
			}
			if (device == null) {
				return CloudServer.error("ERROR_DEV_NULL");
			}
			List<CloudServer.Device> targets = new ArrayList<CloudServer.Device>();
			if (classId.isEmpty()) {
				targets.add(device);
			} else {
				CloudServer.Group group = group(account, "SYSGRPID".equals(classId) ? "" : classId);
				if (group == null || !group.devices.contains(device)) {
					return CloudServer.error("ERROR_CLASS_ID");
				}
				targets.addAll(group.devices);
			}
			if (!device.online) {
				return CloudServer.error("ERROR_DEV_OFFLINE");
			}
			Weather w = weathers.get(device.city);
			if (w == null) {
				return CloudServer.error("ERROR_WEATHER_NULL");
			}
			String command = cloudCommand(w);
			for (CloudServer.Device d : targets) {
				// Purifiers and offline devices have no cloud mode.
				if (d.online && !DeviceApi.PURIFIER.equals(d.mname)) {
					cloudSet(account).put(d.mac, command.replaceAll(".*20e007:(\\w+).*", "$1"));
					DeviceLink link = deviceLink;
					if (link != null) {
						link.send(d.mac, command, CLOUD_SN);
					}
				}
			}
			return CloudServer.ok(weatherElements(device.city, w));
		});
		server.onSession("device/change_city", request -> {
			String mac = request.xml.get("mac");
			String city = request.xml.get("city");
			if (mac.isEmpty()) {
				return CloudServer.error("ERROR_MAC_NULL");
			}
			if (city.isEmpty()) {
				return CloudServer.error("ERROR_CITY_NULL");
			}
			CloudServer.Device device = request.account.device(mac);
			if (device == null) {
				return CloudServer.error("ERROR_DEV_NULL");
			}
			device.city = city;
			return CloudServer.ok();
		});
		server.onSession("around/around_temp", request -> {
			String mac = request.xml.get("mac");
			if (mac.isEmpty()) {
				return CloudServer.error("ERROR_MAC_NULL");
			}
			CloudServer.Device device = request.account.device(mac);
			if (device == null) {
				return CloudServer.error("ERROR_DEV_NULL");
			}
			// The temperature outdoors around the device: its city's.
			Weather w = weathers.get(device.city);
			return w == null ? CloudServer.error("ERROR_WEATHER_NULL") : CloudServer.ok(CloudServer.el("temp", w.temp));
		});
		server.onSession("air/get_extra", request -> {
			CloudServer.Account account = request.account;
			String type = request.xml.get("type");
			if (type.isEmpty()) {
				return CloudServer.error("ERROR_TYPE_NULL");
			}
			StringBuilder cloud = new StringBuilder();
			StringBuilder sleep = new StringBuilder();
			for (String mac : request.xml.get("mac").split(",")) {
				if (mac.isEmpty() || account.device(mac) == null) {
					continue;
				}
				if (inCloud(account, mac)) {
					cloud.append(cloud.length() > 0 ? "," : "").append(mac);
				}
				SleepState s = sleepState;
				if (s != null && !s.running(account, mac).isEmpty()) {
					sleep.append(sleep.length() > 0 ? "," : "").append(mac);
				}
			}
			boolean all = "ALL".equals(type);
			return CloudServer.ok(CloudServer.el("cloud_mac", all || "CLOUD".equals(type) ? cloud : ""),
					CloudServer.el("sleep_mac", all || "SLEEP".equals(type) ? sleep : ""));
		});
		server.onSession("message/get_message", request -> {
			String id = request.xml.get("messageId");
			if (id.isEmpty()) {
				return CloudServer.error("ERROR_MESSAGEID_NULL");
			}
			if (request.xml.get("language").isEmpty()) {
				return CloudServer.error("ERROR_LANGUAGE_NULL");
			}
			Message m = messages.get(id);
			if (m == null) {
				return CloudServer.error("ERROR_MESSAGE_CODE_NULL");
			}
			// The icon urls come before the content, whose {0},{1}... they fill.
			return CloudServer.ok(CloudServer.el("id", id), CloudServer.el("type", m.type),
					CloudServer.el("title", m.title), CloudServer.el("icon", m.icon), CloudServer.el("content", m.content));
		});
		server.onSession("device/change_classname", request -> {
			CloudServer.Account account = request.account;
			String id = request.xml.get("id");
			String name = request.xml.get("name");
			CloudServer.Group group = id.isEmpty() ? null : group(account, id);
			if (group == null) {
				return CloudServer.error("ERROR_CLASS_ID");
			}
			String error = checkName(account, name, group);
			if (error != null) {
				return CloudServer.error(error);
			}
			group.name = name;
			return CloudServer.ok();
		});
		server.onSession("device/change_class", request -> {
			CloudServer.Account account = request.account;
			String mac = request.xml.get("mac");
			if (mac.isEmpty()) {
				return CloudServer.error("ERROR_MAC_NULL");
			}
			CloudServer.Device device = account.device(mac);
			if (device == null) {
				return CloudServer.error("ERROR_DEV_NULL");
			}
			CloudServer.Group from = group(account, request.xml.get("before_id"));
			if (from == null || !from.devices.contains(device)) {
				return CloudServer.error("ERROR_CLASS_ID");
			}
			String afterId = request.xml.get("after_id");
			String afterName = request.xml.get("after_name");
			CloudServer.Group to;
			if (!afterId.isEmpty()) {
				to = group(account, afterId);
				if (to == null) {
					return CloudServer.error("ERROR_CLASS_ID");
				}
			} else if (afterName.isEmpty()) {
				// No id and no name: the default group, made when the account has none.
				to = group(account, "");
				if (to == null) {
					to = newGroup(account, "", "");
				}
			} else {
				// No id but a name: a new group of that name.
				String error = checkName(account, afterName, null);
				if (error != null) {
					return CloudServer.error(error);
				}
				to = newGroup(account, "C" + (++classIds), afterName);
			}
			if (to != from) {
				from.devices.remove(device);
				to.devices.add(device);
				if (from.devices.isEmpty() && !from.id.isEmpty()) {
					account.groups.remove(from);
				}
			}
			return CloudServer.ok(CloudServer.el("classid", to.id));
		});
		server.onSession("device/del_class", request -> {
			CloudServer.Account account = request.account;
			String id = request.xml.get("classid");
			CloudServer.Group group = id.isEmpty() ? null : group(account, id);
			if (group == null) {
				return CloudServer.error("ERROR_CLASS_ID");
			}
			// Its devices go to the default group.
			CloudServer.Group defaults = group(account, "");
			if (defaults == null && !group.devices.isEmpty()) {
				defaults = newGroup(account, "", "");
			}
			if (defaults != null) {
				defaults.devices.addAll(group.devices);
			}
			account.groups.remove(group);
			return CloudServer.ok();
		});
		server.onSession("device/get_active_info", request -> {
			CloudServer.Account account = request.account;
			String macs = request.xml.get("mac");
			if (macs.isEmpty()) {
				return CloudServer.error("ERROR_MAC_NULL");
			}
			// Each running curve with the half hour it has reached now.
			String now = halfHour(new Date());
			StringBuilder infos = new StringBuilder();
			SleepState s = sleepState;
			for (String mac : macs.split(",")) {
				if (s == null || mac.isEmpty() || account.device(mac) == null) {
					continue;
				}
				for (String curve : s.running(account, mac)) {
					infos.append("<info>").append(CloudServer.el("mac", mac)).append(CloudServer.el("id", curve))
							.append(CloudServer.el("time", now)).append("</info>");
				}
			}
			return CloudServer.ok(infos.toString());
		});
		server.onSession("device/get_chart", request -> {
			CloudServer.Account account = request.account;
			String type = request.xml.get("timeType");
			if (request.xml.get("mac").isEmpty()) {
				return CloudServer.error("ERROR_MAC_NULL");
			}
			if (request.xml.get("date").isEmpty()) {
				return CloudServer.error("ERROR_DATE_NULL");
			}
			if (!type.matches("[123]")) {
				return CloudServer.error("ERROR_TYPE_NULL");
			}
			// electric and usedtime: what each device used (kWh) and ran (hours) over the day, the
			// week (from its Monday) or the month of the date asked, from the energy stand-in.
			LocalDateTime from;
			try {
				from = LocalDate.parse(request.xml.get("date").trim()).atStartOfDay();
			} catch (DateTimeParseException e) {
				return CloudServer.error("ERROR_TIME_INVALID");
			}
			from = "2".equals(type) ? from.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
					: "3".equals(type) ? from.withDayOfMonth(1) : from;
			LocalDateTime to = "1".equals(type) ? from.plusDays(1) : "2".equals(type) ? from.plusWeeks(1) : from.plusMonths(1);
			// The cloud keeps no other history here: each line has its points (hours of the day,
			// days of the week or month) empty, except the indoor temperature at the point of now,
			// as the device reports it, when the date asked is today.
			Date now = new Date();
			boolean today = request.xml.get("date").equals(new SimpleDateFormat("yyyy-MM-dd").format(now));
			java.util.Calendar c = java.util.Calendar.getInstance();
			int points = "1".equals(type) ? 24 : "2".equals(type) ? 7 : c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
			int slot = "1".equals(type) ? c.get(java.util.Calendar.HOUR_OF_DAY)
					: "2".equals(type) ? (c.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7 : c.get(java.util.Calendar.DAY_OF_MONTH) - 1;
			StringBuilder devs = new StringBuilder();
			for (String mac : request.xml.get("mac").split(",")) {
				CloudServer.Device d = account.device(mac);
				if (d == null) {
					continue;
				}
				DeviceLink link = deviceLink;
				String temp = link == null || !today ? null : link.state(mac, "60e003");
				devs.append("<dev>").append(CloudServer.el("mac", d.mac)).append(CloudServer.el("devName", d.name))
						.append(CloudServer.el("electric", String.format(Locale.ROOT, "%.2f", EnergyApi.used(account.user, d.mac, from, to))))
						.append(CloudServer.el("usedtime", String.format(Locale.ROOT, "%.2f", EnergyApi.hoursRun(account.user, d.mac, from, to))));
				for (int line = 1; line <= 3; line++) {
					String[] data = new String[points];
					java.util.Arrays.fill(data, "");
					if (line == 2 && temp != null) {
						data[slot] = temp;
					}
					devs.append("<line>").append(CloudServer.el("lineType", line))
							.append(CloudServer.el("data", String.join(",", data))).append("</line>");
				}
				devs.append("</dev>");
			}
			return CloudServer.ok(CloudServer.el("timeType", type), CloudServer.el("pmMark", ""),
					CloudServer.el("dev_description", ""), devs.toString());
		});
		// The voice server (its own port, prefix "/"): the recognised text comes back as the command text.
		server.on("haierubic/semanticrecognization", request -> {
			if (request.xml.get("tty").isEmpty()) {
				return CloudServer.error("ERROR_NULL");
			}
			return CloudServer.ok(CloudServer.el("asr_text", request.xml.get("asr_text")));
		});
	}

	/** Forgets every city's weather and the message catalogue, as a cloud that has none yet. */
	public static void clear() {
		weathers.clear();
		messages.clear();
	}

	/** Sets the weather the cloud has for a city (temperature in degrees Celsius, humidity in percent). */
	public static void weather(String cityId, String city, String weather, int temp, int humidity, String wind) {
		Weather w = new Weather();
		w.city = city;
		w.weather = weather;
		w.temp = temp;
		w.humidity = humidity;
		w.ws = wind;
		w.wd = "";
		weathers.put(cityId, w);
	}

	/** Puts a message into the server's catalogue (type: 0 plain, others as the app reads them). */
	public static void message(String id, int type, String title, String content) {
		Message m = new Message();
		m.type = type;
		m.title = title;
		m.content = content;
		m.icon = "";
		messages.put(id, m);
	}

	/** Connects the cloud to the devices (the command socket stand-in). */
	public static void linkDevices(DeviceLink link) {
		deviceLink = link;
	}

	/** The macs of this account the cloud runs in cloud mode. */
	public static Set<String> cloudMacs(String user) {
		return new LinkedHashSet<String>(cloudSet(user.toLowerCase()).keySet());
	}

	/** Whether the device is still in cloud mode: a mode set by the user since ends it. */
	private static boolean inCloud(CloudServer.Account account, String mac) {
		String mode = cloudSet(account).get(mac);
		DeviceLink link = deviceLink;
		if (mode != null && link != null && !mode.equals(link.state(mac, "20e007"))) {
			cloudSet(account).remove(mac);
			return false;
		}
		return mode != null;
	}

	/**
	 * The cloud's choice for the weather: cool to 26 when it is hot, heat to 22 when it is cold,
	 * dry when it is humid, else fan; always on, with auto wind (fan mode: low).
	 */
	static String cloudCommand(Weather w) {
		Map<String, String> cmd = new LinkedHashMap<String, String>();
		cmd.put("20e001", "30e002");
		if (w.temp >= 28) {
			cmd.put("20e002", "26");
			cmd.put("20e004", "30e0W6");
			cmd.put("20e007", "30e0M2");
		} else if (w.temp <= 15) {
			cmd.put("20e002", "22");
			cmd.put("20e004", "30e0W6");
			cmd.put("20e007", "30e0M3");
		} else if (w.humidity >= 70) {
			cmd.put("20e004", "30e0W6");
			cmd.put("20e007", "30e0M5");
		} else {
			cmd.put("20e004", "30e0W4");
			cmd.put("20e007", "30e0M4");
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : cmd.entrySet()) {
			sb.append(e.getKey()).append(':').append(e.getValue()).append(',');
		}
		return sb.append("END").toString();
	}

	private static String[] weatherElements(String cityId, Weather w) {
		return new String[] { CloudServer.el("cityid", cityId), CloudServer.el("city", w.city),
				CloudServer.el("temp", w.temp + "℃"), CloudServer.el("wd", w.wd), CloudServer.el("ws", w.ws),
				CloudServer.el("sd", w.humidity), CloudServer.el("wse", ""),
				CloudServer.el("time", new SimpleDateFormat("HH:mm").format(new Date())), CloudServer.el("radar", ""),
				CloudServer.el("weather", w.weather) };
	}

	private static String halfHour(Date date) {
		String hm = new SimpleDateFormat("HH:mm").format(date);
		return hm.substring(0, 3) + (Integer.parseInt(hm.substring(3)) < 30 ? "00" : "30");
	}

	/** null when the name may be given to a group other than except, else the error code. */
	private static String checkName(CloudServer.Account account, String name, CloudServer.Group except) {
		if (name.isEmpty()) {
			return "ERROR_CLASS_NAME";
		}
		if (name.length() > MAX_CLASS_NAME) {
			return "ERROR_CLS_NAME_LONG";
		}
		for (CloudServer.Group g : account.groups) {
			if (g != except && name.equals(g.name)) {
				return "ERROR_DOUBLE_CLASS_NAME";
			}
		}
		return null;
	}

	private static CloudServer.Group group(CloudServer.Account account, String id) {
		for (CloudServer.Group g : account.groups) {
			if (g.id.equals(id)) {
				return g;
			}
		}
		return null;
	}

	private static CloudServer.Group newGroup(CloudServer.Account account, String id, String name) {
		CloudServer.Group g = new CloudServer.Group();
		g.id = id;
		g.name = name;
		account.groups.add(g);
		return g;
	}

	private static Map<String, String> cloudSet(CloudServer.Account account) {
		return cloudSet(account.user.toLowerCase());
	}

	private static Map<String, String> cloudSet(String key) {
		return cloudMacs.computeIfAbsent(key, k -> new ConcurrentHashMap<String, String>());
	}
}
