package com.galdarix.internet.conditioner.v2.app;

import android.content.Context;
import android.widget.Toast;

import com.galdarix.internet.conditioner.v2.R;

/**
 * Error of a cloud request: the connection failed (network), the server answered with a status
 * other than 200/204 or no answer came at all (http), the reply stream broke (io), or the reply
 * was not parseable XML (xml). It is checked, so every request path has to deal with it.
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	private static final int TYPE_NETWORK = 1;
	private static final int TYPE_HTTP = 2;
	private static final int TYPE_IO = 3;
	private static final int TYPE_XML = 4;

	private final int type;

	private AppException(int type, String message, Exception cause) {
		super(message, cause);
		this.type = type;
	}

	/**
	 * The server answered with this status code. ReqDataTask also uses code 6 for "no reply".
	 */
	public static AppException http(int code) {
		return new AppException(TYPE_HTTP, "http status " + code, null);
	}

	/**
	 * The reply could not be used.
	 */
	public static AppException http(Exception e) {
		return new AppException(TYPE_HTTP, "http error", e);
	}

	public static AppException io(Exception e) {
		return new AppException(TYPE_IO, "io error", e);
	}

	public static AppException xml(Exception e) {
		return new AppException(TYPE_XML, "xml error", e);
	}

	public static AppException network(Exception e) {
		return new AppException(TYPE_NETWORK, "network error", e);
	}

	/**
	 * 1 network, 2 http, 3 io, 4 xml.
	 */
	public int getType() {
		return type;
	}

	/**
	 * Shows a short toast naming the kind of error. In virtual (demo) mode no server is expected
	 * to answer, so nothing is shown there.
	 */
	public void makeToast(Context ctx, boolean isVirtual) {
		if (isVirtual || ctx == null) {
			return;
		}
		int resId;
		switch (type) {
		case TYPE_NETWORK:
			resId = R.string.network_not_connected;
			break;
		case TYPE_XML:
			resId = R.string.error_xmldata;
			break;
		case TYPE_HTTP:
		case TYPE_IO:
		default:
			resId = R.string.http_exception_error;
			break;
		}
		Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
	}

}
