/*
 * Stand-in for the cloud server: the account endpoints (register, login, logout, user info,
 * language, app update and update log, messages not yet received). See CloudServer.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AccountApi {
	/** The host the login reply names for the command socket (AIRCMD); the hosts file maps it to 127.0.0.1. */
	public static final String SOCKET_HOST = "iot.cloud.example";
	public static final int SOCKET_PORT = 56801;
	private static final String APK = "update.apk";

	/** The update on offer: none while apkVersion is 0. */
	private static int apkVersion;
	private static String apkComment = "";

	/** Per account (lower-cased name): language set, update version logged, messages not yet received ("title,body"). */
	private static final Map<String, String> languages = new java.util.concurrent.ConcurrentHashMap<String, String>();
	private static final Map<String, String> updateLogs = new java.util.concurrent.ConcurrentHashMap<String, String>();
	private static final Map<String, List<String>> pendingMessages = new java.util.concurrent.ConcurrentHashMap<String, List<String>>();

	static void register(final CloudServer server) {
		server.on("userauth/register", request -> {
			String user = request.xml.get("user");
			String pass = decode(request.xml.get("pass"));
			if (user.isEmpty() || pass.isEmpty()) {
				return CloudServer.error("ERROR_NULL");
			}
			if (user.length() > 15) {
				return CloudServer.error("ERROR_USER_LONG");
			}
			if (server.account(user) != null) {
				return CloudServer.error("ERROR_USER_USED");
			}
			CloudServer.Account account = addAccount(server, user, pass);
			account.mobile = request.xml.get("mobile");
			account.email = request.xml.get("email");
			return CloudServer.ok(CloudServer.el("session", server.newSession(account)), CloudServer.el("province", ""),
					CloudServer.el("city", ""), CloudServer.el("num", 0), socketServer());
		});
		server.on("userauth/login", request -> {
			CloudServer.Account account = server.account(request.xml.get("user"));
			if (account == null) {
				return CloudServer.error("ERROR_USER");
			}
			if (!account.pass.equals(decode(request.xml.get("pass")))) {
				return CloudServer.error("ERROR_PASSWD");
			}
			languages.put(key(account), request.xml.get("language"));
			return CloudServer.ok(CloudServer.el("session", server.newSession(account)),
					CloudServer.el("num", deviceCount(account)), CloudServer.el("province", ""), CloudServer.el("city", ""),
					socketServer(), CloudServer.el("familyid", ""));
		});
		server.onSession("userauth/logout", request -> {
			request.account.session = null;
			return CloudServer.ok();
		});
		server.onSession("userauth/get_info", request -> {
			CloudServer.Account a = request.account;
			return CloudServer.ok(CloudServer.el("user", a.user), CloudServer.el("nickname", a.user), CloudServer.el("sex", ""),
					CloudServer.el("family", ""), CloudServer.el("province", ""), CloudServer.el("city", ""),
					CloudServer.el("usertype", "1"), CloudServer.el("document_type", ""), CloudServer.el("document_number", ""),
					CloudServer.el("address", ""), CloudServer.el("zip", ""), CloudServer.el("phone", ""),
					CloudServer.el("mobile", a.mobile), CloudServer.el("email", a.email));
		});
		server.onSession("userauth/set_language", request -> {
			if (request.xml.get("language").isEmpty()) {
				return CloudServer.error("ERROR_LANGUAGE_NULL");
			}
			languages.put(key(request.account), request.xml.get("language"));
			return CloudServer.ok();
		});
		server.on("AppUpdateService/getApp", request -> {
			List<String> elements = new ArrayList<String>();
			elements.add(CloudServer.el("appid", request.xml.get("appid")));
			elements.add(CloudServer.el("appversion", apkVersion));
			if (apkVersion > 0 && server.files.containsKey(APK)) {
				elements.add(CloudServer.el("apppath", "http://iot.cloud.example:80" + CloudServer.FILES + APK));
			}
			elements.add(CloudServer.el("ismust", "0"));
			elements.add(CloudServer.el("comment", apkComment));
			return CloudServer.ok(elements.toArray(new String[0]));
		});
		server.onSession("AppUpdateService/setupdatelog", request -> {
			if (request.xml.get("appversion").isEmpty()) {
				return CloudServer.error("ERROR_NULL_PROGRAMVERSION");
			}
			updateLogs.put(key(request.account), request.xml.get("appversion"));
			return CloudServer.ok();
		});
		server.onSession("message_receive/message_not_receive", request -> {
			List<String> pending = pendingMessages.remove(key(request.account));
			StringBuilder list = new StringBuilder("<messagelist>");
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			for (String m : pending == null ? new ArrayList<String>() : pending) {
				list.append("<msg>").append(CloudServer.el("messagcontent", m)).append(CloudServer.el("messagtime", time))
						.append("</msg>");
			}
			return CloudServer.ok(CloudServer.el("message_number", pending == null ? 0 : pending.size()),
					list.append("</messagelist>").toString());
		});
	}

	/** Registers an account (as userauth/register does) and returns it; an existing one is returned as it is. */
	public static synchronized CloudServer.Account addAccount(CloudServer server, String user, String pass) {
		CloudServer.Account account = server.account(user);
		if (account == null) {
			account = new CloudServer.Account();
			account.user = user;
			account.pass = pass;
			server.accounts.put(user.toLowerCase(), account);
		}
		return account;
	}

	/** Offers an update: getApp then names the apk's path, served by the cloud server. Version 0 withdraws it. */
	public static synchronized void offerUpdate(CloudServer server, int version, String comment, byte[] apk) {
		apkVersion = version;
		apkComment = comment == null ? "" : comment;
		if (apk == null || version <= 0) {
			server.files.remove(APK);
		} else {
			server.files.put(APK, apk);
		}
	}

	/** The app version the account last logged through setupdatelog, or null. */
	public static synchronized String updateLog(String user) {
		return updateLogs.get(user.toLowerCase());
	}

	/** The language the account last logged in with or set, or null. */
	public static synchronized String language(String user) {
		return languages.get(user.toLowerCase());
	}

	/** Queues a server message ("title,body") that message_not_receive hands out once. */
	public static synchronized void queueMessage(String user, String titleCommaBody) {
		pendingMessages.computeIfAbsent(user.toLowerCase(), k -> new ArrayList<String>()).add(titleCommaBody);
	}

	private static String key(CloudServer.Account account) {
		return account.user.toLowerCase();
	}

	private static int deviceCount(CloudServer.Account account) {
		int n = 0;
		for (CloudServer.Group g : account.groups) {
			n += g.devices.size();
		}
		return n;
	}

	/** The command socket server, in the form the login parser reads: ip, then port, then name. */
	private static String socketServer() {
		return "<server>" + CloudServer.el("ip", SOCKET_HOST) + CloudServer.el("port", SOCKET_PORT)
				+ CloudServer.el("name", "AIRCMD") + "</server>";
	}

	private static String decode(String base64) {
		try {
			return new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}
}
