package com.galdarix.internet.conditioner.v2.app.common;

import android.content.Context;

/**
 * Looks resources up by name, e.g. a server error code lower-cased ("error_passwd").
 */
public class ResourceUtil {

	/**
	 * The id of the string resource with this name, or 0 when there is none.
	 */
	public static int getStringId(Context context, String name) {
		if (context == null || name == null || name.length() == 0) {
			return 0;
		}
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

}
