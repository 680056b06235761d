package com.galdarix.internet.conditioner.v2.app.common;

import com.galdarix.internet.conditioner.v2.app.bean.City;

import java.util.regex.Pattern;

/**
 * String checks for user input and request bodies.
 */
public class StringUtils {

	/**
	 * The same characters RegistActivity refuses in user names and passwords.
	 */
	private final static Pattern SPECIAL_CHARS = Pattern
			.compile("[`~!@#$%^&*()+ =|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？-]");

	/**
	 * True for null, "" and text made only of blanks.
	 */
	public static boolean isEmpty(String input) {
		if (input == null) {
			return true;
		}
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when the text contains a special character (see SPECIAL_CHARS). Null has none.
	 */
	public static boolean string_special(String str) {
		if (str == null) {
			return false;
		}
		return SPECIAL_CHARS.matcher(str).find();
	}

	/**
	 * Escapes the text for use as XML element content. Null becomes "".
	 */
	public static String encodeString(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Length in display units: a character outside Latin-1 (Chinese, for example) counts 2, any
	 * other 1. A limit of 10 thus allows 10 letters or 5 Chinese characters. Null counts 0.
	 */
	public static int getWordCount(String s) {
		if (s == null) {
			return 0;
		}
		int length = 0;
		for (int i = 0; i < s.length(); i++) {
			length += s.charAt(i) > 255 ? 2 : 1;
		}
		return length;
	}

	/**
	 * The name of the city in the app language (AppContext.getLanguage): "zhcn" takes the
	 * Chinese name, "enus" the English one, any other language the native name. A missing name
	 * falls back to English, then Chinese. ("en" is a placeholder in the city database.)
	 */
	public static String getName(String lang, City city) {
		if (city == null) {
			return "";
		}
		String name;
		if ("zhcn".equalsIgnoreCase(lang)) {
			name = city.cityName;
		} else if ("enus".equalsIgnoreCase(lang)) {
			name = city.cityName_en;
		} else {
			name = city.cityName_native;
		}
		if (!hasName(name)) {
			name = city.cityName_en;
		}
		if (!hasName(name)) {
			name = city.cityName;
		}
		return name == null ? "" : name;
	}

	private static boolean hasName(String name) {
		return !isEmpty(name) && !"en".equals(name);
	}

	/**
	 * True when the text can be put between XML tags as it is: no '<', '>' or '&', and only
	 * characters that XML 1.0 allows. Null and "" are valid.
	 */
	public static boolean isValidXmlContent(String str) {
		if (str == null) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '<' || c == '>' || c == '&') {
				return false;
			}
			if (Character.isHighSurrogate(c)) {
				if (i + 1 < str.length() && Character.isLowSurrogate(str.charAt(i + 1))) {
					i++;
					continue;
				}
				return false;
			}
			boolean allowed = c == 0x9 || c == 0xA || c == 0xD
					|| (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD);
			if (!allowed) {
				return false;
			}
		}
		return true;
	}

}
