/*
 * Sends an XML string as a UTF-8 POST body to one fixed endpoint and hands back the response
 * stream. _post gets a configured connection from getHttpURLCon, writes the body only when it is
 * non-empty, then reads the status code. On 200, 204 or -1 it returns the open input stream, and
 * the caller owns and must close it; on any other code or an IOException it disconnects and
 * returns null.
 */
package com.galdarix.internet.conditioner.v2.app.common;

import android.text.TextUtils;
import android.util.Log;

import com.galdarix.internet.conditioner.v2.app.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class NetUtil {
	/**
	 * Endpoint that every _post call is sent to.
	 */
	private static final String URL = "http://203.0.113.10:80/uhome/webservice/message_receive/message_not_receive";
	/**
	 * Both timeouts are in milliseconds, so 20000 is 20 seconds for connecting and 20 seconds per
	 * read.
	 */
	private static final int TIMEOUT_CONNECTION = 20000;
	private static final int TIMEOUT_SOCKET = 20000;

	/**
	 * Network failures while connecting, writing or reading the status give null rather than an
	 * exception; only a failure closing the writer escapes, as AppException.network.
	 */
	public static InputStream _post(String xml) throws AppException {
		OutputStreamWriter outputStreamWriter = null;
		HttpURLConnection connection = null;
		try {
			connection = getHttpURLCon(URL);
			connection.setRequestProperty("Content-Lenght", xml.length() + "");
			// With an empty string no body is written, so the POST goes out without content.
			if (!TextUtils.isEmpty(xml)) {
				outputStreamWriter = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
				outputStreamWriter.write(xml.toString());
				outputStreamWriter.flush();
			}
			// Sends the request if it has not gone yet and blocks until a status arrives or the
			// timeouts expire.
			int code = connection.getResponseCode();
			Log.i("ApiClient", "code: " + code);

			if (code == HttpURLConnection.HTTP_NO_CONTENT || code == HttpURLConnection.HTTP_OK || code == -1) {
				// The connection is left open on success because the returned stream reads from
				// it.
				InputStream inputStream = connection.getInputStream();
				return inputStream;
			} else {
				connection.disconnect();
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("error:", "Service error");
			if (connection != null) {
				connection.disconnect();
			}
			return null;
		} finally {
			if (outputStreamWriter != null) {
				try {
					outputStreamWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw AppException.network(e);
				}
			}
		}
	}

	/**
	 * Opens a POST connection that sends and receives UTF-8 XML.
	 */
	private static HttpURLConnection getHttpURLCon(String urlString) throws IOException {
		URL url = new URL(urlString);
		URLConnection urlCon = url.openConnection();
		// The URL must be http or https, since the cast needs an HttpURLConnection.
		HttpURLConnection httpUrlCon = (HttpURLConnection) urlCon;
		// setDoOutput(true) is what lets _post call getOutputStream.
		httpUrlCon.setDoOutput(true);
		httpUrlCon.setDoInput(true);
		httpUrlCon.setConnectTimeout(TIMEOUT_CONNECTION);
		httpUrlCon.setReadTimeout(TIMEOUT_SOCKET);
		httpUrlCon.setRequestMethod("POST");
		httpUrlCon.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		return httpUrlCon;
	}
}
