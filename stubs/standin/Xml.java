/*
 * Stand-in support: a lenient reader of the XML bodies the app posts to the cloud server.
 * The app writes element values without escaping them, so this reads tags and text by
 * pattern instead of with a strict parser.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Xml {
	private static final Pattern TAG = Pattern.compile("<(/?)([A-Za-z_][\\w.-]*)[^>]*?(/?)>");

	public final String name;
	public String text = "";
	public final List<Xml> children = new ArrayList<Xml>();

	private Xml(String name) {
		this.name = name;
	}

	public static Xml parse(String body) {
		String src = body.replaceAll("<\\?.*?\\?>", "");
		Xml root = new Xml("");
		List<Xml> stack = new ArrayList<Xml>();
		stack.add(root);
		Matcher m = TAG.matcher(src);
		int last = 0;
		while (m.find()) {
			Xml top = stack.get(stack.size() - 1);
			if (top.children.isEmpty()) {
				top.text += src.substring(last, m.start());
			}
			last = m.end();
			if (m.group(1).length() > 0) {
				for (int i = stack.size() - 1; i > 0; i--) {
					if (stack.get(i).name.equals(m.group(2))) {
						while (stack.size() > i) {
							stack.remove(stack.size() - 1);
						}
						break;
					}
				}
			} else {
				Xml child = new Xml(m.group(2));
				top.children.add(child);
				if (m.group(3).length() == 0) {
					stack.add(child);
				}
			}
		}
		return root.children.isEmpty() ? root : root.children.get(0);
	}

	/** The text of the first element of this name at any depth, or "" when there is none. */
	public String get(String tag) {
		Xml x = find(tag);
		return x == null ? "" : x.text.trim();
	}

	public Xml find(String tag) {
		for (Xml c : children) {
			if (c.name.equals(tag)) {
				return c;
			}
			Xml deeper = c.find(tag);
			if (deeper != null) {
				return deeper;
			}
		}
		return null;
	}

	public List<Xml> all(String tag) {
		List<Xml> out = new ArrayList<Xml>();
		for (Xml c : children) {
			if (c.name.equals(tag)) {
				out.add(c);
			} else {
				out.addAll(c.all(tag));
			}
		}
		return out;
	}
}
