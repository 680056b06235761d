package com.galdarix.internet.conditioner.v2.app.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps for the voice server requests.
 */
public class TimeUtils {

	/**
	 * The current local time as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

}
