/*
 * Stand-in for the cloud server: the settings endpoints. Feedback: each account's thread of
 * suggestions (flag 1, with up to nine pictures) and the service's replies (flag 2), and the
 * pictures by the url the thread names. Help: the newest help document per language, served as a
 * file by the cloud server itself (CloudServer.FILES), so the url names the app's server host.
 * See CloudServer.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SettingsApi {
	/** The languages the app names (AppContext.getLanguage); a language without its own document gets English. */
	private static final List<String> LANGUAGES = Arrays.asList("enus", "zhcn", "Italy", "FR", "RU", "SP");
	private static final String DEFAULT_LANGUAGE = "enus";
	private static final String HELP_DIR = "help/";
	/** The parser reads pic1_url .. pic9_url. */
	private static final int MAX_PICTURES = 9;

	static class Entry {
		String suggestionId, text, date;
		int flag;
		final List<String> pics = new ArrayList<String>();
	}

	static class Doc {
		String id, language, file, html;
	}

	/** Per account (lower-cased name): the thread, oldest first, and the pictures by url. */
	private static final Map<String, List<Entry>> threads = new LinkedHashMap<String, List<Entry>>();
	private static final Map<String, Map<String, byte[]>> pictures = new LinkedHashMap<String, Map<String, byte[]>>();
	/** The newest help document per language. */
	private static final Map<String, Doc> docs = new LinkedHashMap<String, Doc>();
	private static int suggestionIds;
	private static int docIds;

	static void register(final CloudServer server) {
		synchronized (SettingsApi.class) {
			if (docs.isEmpty()) {
				publish(null, "enus", "<html><body><h1>Help</h1><p>Pull down the air conditioner page to refresh it.</p></body></html>");
				publish(null, "zhcn", "<html><body><h1>\u5e2e\u52a9</h1></body></html>");
			}
			for (Doc d : docs.values()) {
				server.files.put(d.file, d.html.getBytes(StandardCharsets.UTF_8));
			}
		}
		server.onSession("suggestion/send_suggestion", request -> {
			String text = request.xml.get("suggestion_content");
			if (text.isEmpty()) {
				return CloudServer.error("ERROR_SUGGESTION_CONTENT_NULL");
			}
			List<byte[]> pics = new ArrayList<byte[]>();
			for (Xml node : request.xml.all("suggestion_pic_node")) {
				byte[] pic = decode(node.get("pic_base64"));
				if (pic == null) {
					return CloudServer.error("ERROR_PIC_BASE64");
				}
				pics.add(pic);
			}
			if (pics.size() > MAX_PICTURES) {
				return CloudServer.error("ERROR_PIC_PATH");
			}
			suggest(request.account.user, text, pics);
			return CloudServer.ok();
		});
		server.onSession("suggestion/get_feedback", request -> {
			return CloudServer.ok(feedbackList(request.account.user));
		});
		server.onSession("suggestion/get_suggestion_pic", request -> {
			String url = request.xml.get("pic_url");
			if (url.isEmpty()) {
				return CloudServer.error("ERROR_PIC_NULL");
			}
			byte[] pic = picture(request.account.user, url);
			if (pic == null) {
				return CloudServer.error("ERROR_PIC_NOT_EXIST");
			}
			return CloudServer.ok(CloudServer.el("pic_base64", Base64.getEncoder().encodeToString(pic)));
		});
		server.on("newest/getDoc", request -> {
			String language = request.xml.get("language");
			if (language.isEmpty()) {
				return CloudServer.error("ERROR_LANGUAGE_NULL");
			}
			if (!LANGUAGES.contains(language)) {
				return CloudServer.error("ERROR_LANGUAGE_INVALID");
			}
			Doc doc = doc(language);
			return CloudServer.ok(CloudServer.el("docId", doc.id), CloudServer.el("language", doc.language),
					CloudServer.el("isUpdate", !doc.id.equals(request.xml.get("docId"))), CloudServer.el("url", url(doc)));
		});
	}

	private static synchronized void suggest(String user, String text, List<byte[]> pics) {
		Entry e = new Entry();
		e.suggestionId = String.valueOf(++suggestionIds);
		e.text = text;
		e.flag = 1;
		e.date = now();
		Map<String, byte[]> stored = pictures.computeIfAbsent(key(user), k -> new LinkedHashMap<String, byte[]>());
		for (int i = 0; i < pics.size(); i++) {
			String url = "suggestion/" + e.suggestionId + "_" + (i + 1) + ".jpg";
			stored.put(url, pics.get(i));
			e.pics.add(url);
		}
		threads.computeIfAbsent(key(user), k -> new ArrayList<Entry>()).add(e);
	}

	private static synchronized String feedbackList(String user) {
		StringBuilder sb = new StringBuilder("<message_info_list>");
		List<Entry> thread = threads.get(key(user));
		for (Entry e : thread == null ? new ArrayList<Entry>() : thread) {
			sb.append("<message_info_node>").append(CloudServer.el("suggestion_id", e.suggestionId))
					.append(CloudServer.el("message_info", e.text)).append(CloudServer.el("flag", e.flag))
					.append(CloudServer.el("createdate", e.date));
			for (int i = 0; i < e.pics.size(); i++) {
				sb.append(CloudServer.el("pic" + (i + 1) + "_url", e.pics.get(i)));
			}
			sb.append("</message_info_node>");
		}
		return sb.append("</message_info_list>").toString();
	}

	private static synchronized byte[] picture(String user, String url) {
		Map<String, byte[]> stored = pictures.get(key(user));
		return stored == null ? null : stored.get(url);
	}

	private static synchronized Doc doc(String language) {
		Doc doc = docs.get(language);
		return doc != null ? doc : docs.get(DEFAULT_LANGUAGE);
	}

	/** The service answers the account's latest suggestion (false when it has none). */
	public static synchronized boolean reply(String user, String text) {
		List<Entry> thread = threads.get(key(user));
		Entry last = null;
		for (Entry e : thread == null ? new ArrayList<Entry>() : thread) {
			if (e.flag == 1) {
				last = e;
			}
		}
		if (last == null) {
			return false;
		}
		Entry r = new Entry();
		r.suggestionId = last.suggestionId;
		r.text = text;
		r.flag = 2;
		r.date = now();
		thread.add(r);
		return true;
	}

	/** The texts of the account's suggestions, oldest first. */
	public static synchronized List<String> suggestions(String user) {
		List<String> out = new ArrayList<String>();
		List<Entry> thread = threads.get(key(user));
		for (Entry e : thread == null ? new ArrayList<Entry>() : thread) {
			if (e.flag == 1) {
				out.add(e.text);
			}
		}
		return out;
	}

	/** The pictures the account sent, oldest first. */
	public static synchronized List<byte[]> pictures(String user) {
		Map<String, byte[]> stored = pictures.get(key(user));
		return stored == null ? new ArrayList<byte[]>() : new ArrayList<byte[]>(stored.values());
	}

	/**
	 * Publishes a new help document for a language (one of the app's language codes): it gets a
	 * new docId, so apps holding an older one are told to update. Returns the document's url.
	 */
	public static synchronized String publishHelpDoc(CloudServer server, String language, String html) {
		if (!LANGUAGES.contains(language)) {
			throw new IllegalArgumentException("not a language of the app: " + language);
		}
		return url(publish(server, language, html));
	}

	/** The docId and url getDoc hands out for a language now: {docId, url}. */
	public static synchronized String[] helpDoc(String language) {
		Doc doc = doc(language);
		return new String[] { doc.id, url(doc) };
	}

	private static Doc publish(CloudServer server, String language, String html) {
		Doc doc = new Doc();
		doc.id = String.valueOf(++docIds);
		doc.language = language;
		doc.file = HELP_DIR + language + "_" + doc.id + ".html";
		doc.html = html;
		Doc old = docs.put(language, doc);
		if (server != null) {
			if (old != null) {
				server.files.remove(old.file);
			}
			server.files.put(doc.file, html.getBytes(StandardCharsets.UTF_8));
		}
		return doc;
	}

	/** The document's address on the cloud server, by the host name the app uses for it. */
	private static String url(Doc doc) {
		return "http://iot.cloud.example:80" + CloudServer.FILES + doc.file;
	}

	private static byte[] decode(String base64) {
		if (base64.isEmpty()) {
			return null;
		}
		try {
			byte[] bytes = Base64.getMimeDecoder().decode(base64);
			return bytes.length == 0 ? null : bytes;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String key(String user) {
		return user.toLowerCase();
	}
}
