/*
 * Stand-in for the cloud server: the electricity endpoints of the energy tab
 * (electric/get_electric, electric/get_electric_week); AirApi's device/get_chart sums the same usage.
 * See CloudServer.
 *
 * State kept here: per account, the usage of each of its devices. A device's usage is seeded from
 * its mac when the account first asks for it: a rated power, and for every hour of every day
 * whether and how long the device ran, drawn from the mac, the date and the hour (more at night
 * and in the evening, more in summer and winter). Hours that have not begun yet used nothing.
 * A reply sums the devices asked for over each slot of the step asked for, so different ranges
 * and steps give different figures; used() tells a test what a device used.
 */
package standin;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EnergyApi {
	/** At most this many slots in one reply (a year by day). */
	private static final int MAX_SLOTS = 366;
	private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("yyyy-MM-dd HH");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy-MM");
	/** How likely an air conditioner runs in an hour of the day, and how much more in each month. */
	private static final double[] HOUR_LIKELY = { 0.6, 0.6, 0.6, 0.55, 0.5, 0.4, 0.3, 0.2, 0.15, 0.15, 0.2, 0.25,
			0.35, 0.45, 0.5, 0.5, 0.45, 0.4, 0.55, 0.65, 0.7, 0.7, 0.65, 0.6 };
	private static final double[] MONTH_LIKELY = { 0.9, 0.8, 0.5, 0.3, 0.5, 0.9, 1.0, 1.0, 0.7, 0.35, 0.5, 0.8 };

	/** One device's usage: its rated power and the seed of its running hours. */
	static class Usage {
		final long seed;
		final double kw;

		Usage(String mac) {
			long h = 1125899906842597L;
			for (char c : mac.toUpperCase(Locale.ROOT).toCharArray()) {
				h = 31 * h + c;
			}
			seed = h;
			kw = 0.8 + Math.floorMod(h, 8) * 0.1;
		}

		/** Hours run in the hour that starts at this time (0 before it begins). */
		double hours(LocalDateTime hour) {
			if (hour.isAfter(LocalDateTime.now())) {
				return 0;
			}
			long n = mix(seed ^ hour.truncatedTo(ChronoUnit.HOURS).toEpochSecond(java.time.ZoneOffset.UTC));
			double likely = HOUR_LIKELY[hour.getHour()] * MONTH_LIKELY[hour.getMonthValue() - 1];
			if ((n & 0xFFFF) / 65536.0 >= likely) {
				return 0;
			}
			return 0.25 + 0.75 * ((n >>> 16) & 0xFFFF) / 65536.0;
		}

		private static long mix(long z) {
			z = (z ^ (z >>> 33)) * 0xff51afd7ed558ccdL;
			z = (z ^ (z >>> 33)) * 0xc4ceb9fe1a85ec53L;
			return z ^ (z >>> 33);
		}
	}

	/** Per account (lower-cased name): the usage of each device by mac (upper case). */
	private static final Map<String, Map<String, Usage>> usages = new ConcurrentHashMap<String, Map<String, Usage>>();

	static void register(CloudServer server) {
		server.onSession("electric/get_electric", request -> {
			List<Usage> devices = new ArrayList<Usage>();
			String error = devices(request.account, request.xml.get("mac"), devices);
			if (error != null) {
				return CloudServer.error(error);
			}
			String start = request.xml.get("start").trim();
			String end = request.xml.get("end").trim();
			if (start.isEmpty() || end.isEmpty()) {
				return CloudServer.error("ERROR_DATE_NULL");
			}
			List<LocalDateTime> slots;
			ChronoUnit unit;
			DateTimeFormatter format;
			try {
				switch (request.xml.get("step").trim()) {
				case "STEP_HOUR":
					unit = ChronoUnit.HOURS;
					format = HOUR;
					slots = slots(LocalDateTime.parse(start, HOUR), LocalDateTime.parse(end, HOUR), unit);
					break;
				case "STEP_DAY":
					unit = ChronoUnit.DAYS;
					format = DAY;
					slots = slots(day(start), day(end), unit);
					break;
				case "STEP_MONTH":
					unit = ChronoUnit.MONTHS;
					format = MONTH;
					slots = slots(YearMonth.parse(start, MONTH).atDay(1).atStartOfDay(),
							YearMonth.parse(end, MONTH).atDay(1).atStartOfDay(), unit);
					break;
				default:
					return CloudServer.error("ERROR_TYPE_NULL");
				}
			} catch (DateTimeParseException e) {
				return CloudServer.error("ERROR_TIME_INVALID");
			}
			if (slots == null) {
				return CloudServer.error("ERROR_TIME_INVALID");
			}
			return reply(devices, slots, unit, format);
		});
		server.onSession("electric/get_electric_week", request -> {
			List<Usage> devices = new ArrayList<Usage>();
			String error = devices(request.account, request.xml.get("mac"), devices);
			if (error != null) {
				return CloudServer.error(error);
			}
			String date = request.xml.get("date").trim();
			if (date.isEmpty()) {
				return CloudServer.error("ERROR_DATE_NULL");
			}
			LocalDateTime monday;
			try {
				monday = day(date).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
			} catch (DateTimeParseException e) {
				return CloudServer.error("ERROR_TIME_INVALID");
			}
			return reply(devices, slots(monday, monday.plusDays(6), ChronoUnit.DAYS), ChronoUnit.DAYS, DAY);
		});
	}

	/** The kWh a device of an account used from one time (inclusive) to another (exclusive), by whole hours. */
	public static double used(String user, String mac, LocalDateTime from, LocalDateTime to) {
		return usage(user, mac).kw * hoursRun(user, mac, from, to);
	}

	/** The hours a device of an account ran from one time (inclusive) to another (exclusive). */
	static double hoursRun(String user, String mac, LocalDateTime from, LocalDateTime to) {
		Usage u = usage(user, mac);
		double sum = 0;
		for (LocalDateTime h = from.truncatedTo(ChronoUnit.HOURS); h.isBefore(to); h = h.plusHours(1)) {
			sum += u.hours(h);
		}
		return sum;
	}

	private static Usage usage(String user, String mac) {
		Map<String, Usage> devices = usages.computeIfAbsent(user.toLowerCase(Locale.ROOT),
				k -> new ConcurrentHashMap<String, Usage>());
		return devices.computeIfAbsent(mac.toUpperCase(Locale.ROOT), Usage::new);
	}

	/**
	 * The usage of each device of the comma-joined macs that the account has; an error code when
	 * no mac is given or none is the account's.
	 */
	private static String devices(CloudServer.Account account, String macs, List<Usage> out) {
		boolean any = false;
		for (String given : macs.split(",")) {
			String mac = given.trim();
			if (mac.isEmpty() || mac.equals("null")) {
				continue;
			}
			any = true;
			if (account.device(mac) != null && !out.contains(usage(account.user, mac))) {
				out.add(usage(account.user, mac));
			}
		}
		return !any ? "ERROR_MAC_NULL" : out.isEmpty() ? "ERROR_DEV_NULL" : null;
	}

	/** A day "yyyy-MM-dd"; a day past the end of its month (the app asks for day 31 of every month) means its last day. */
	private static LocalDateTime day(String text) {
		String[] f = text.split("-");
		if (f.length != 3) {
			throw new DateTimeParseException("not a day", text, 0);
		}
		try {
			YearMonth month = YearMonth.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]));
			int d = Integer.parseInt(f[2]);
			if (d < 1) {
				throw new DateTimeParseException("not a day", text, 0);
			}
			return month.atDay(Math.min(d, month.lengthOfMonth())).atStartOfDay();
		} catch (NumberFormatException | java.time.DateTimeException e) {
			throw new DateTimeParseException("not a day", text, 0);
		}
	}

	/** The slot starts from start to end inclusive, or null when end is before start or the range is too long. */
	private static List<LocalDateTime> slots(LocalDateTime start, LocalDateTime end, ChronoUnit unit) {
		if (end.isBefore(start) || unit.between(start, end) >= MAX_SLOTS) {
			return null;
		}
		List<LocalDateTime> slots = new ArrayList<LocalDateTime>();
		for (LocalDateTime t = start; !t.isAfter(end); t = t.plus(1, unit)) {
			slots.add(t);
		}
		return slots;
	}

	/** One group with an item per slot: the date, the kWh of the devices and their hours run (time last). */
	private static String reply(List<Usage> devices, List<LocalDateTime> slots, ChronoUnit unit, DateTimeFormatter format) {
		StringBuilder group = new StringBuilder("<group>");
		for (LocalDateTime slot : slots) {
			double kwh = 0, hours = 0;
			for (LocalDateTime h = slot; h.isBefore(slot.plus(1, unit)); h = h.plusHours(1)) {
				for (Usage u : devices) {
					double ran = u.hours(h);
					kwh += u.kw * ran;
					hours += ran;
				}
			}
			group.append("<item>").append(CloudServer.el("date", slot.format(format)))
					.append(CloudServer.el("value", String.format(Locale.ROOT, "%.2f", kwh)))
					.append(CloudServer.el("time", String.format(Locale.ROOT, "%.2f", hours))).append("</item>");
		}
		return CloudServer.ok(group.append("</group>").toString());
	}
}
