/*
 * Sends request strings to a server by HTTP POST and hands back the response body as a stream.
 * _post and timeout_post both open a connection through getHttpURLCon, set length, language and
 * version headers, and write the body as UTF-8. They then branch on the status code: 200, 204 or
 * -1 yield the connection's input stream, 500 raises AppException.http, and any other code
 * disconnects and returns null. I/O failures are wrapped in AppException.network. getHttpClient,
 * getHttpPost and getCookie build Commons HttpClient objects and cache a cookie in the static
 * appCookie field.
 */
package com.galdarix.internet.conditioner.v2.app.api;

import android.text.TextUtils;

import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.itotem.loghandler.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * API客户端接口：用于访问网络数据
 * 
 */
public class ApiClient {
	private static String TAG = ApiClient.class.getSimpleName();
	public final static String UTF_8 = "UTF-8";
	private static final int RETRY_TIME = 3;
	/**
	 * Both limits are in milliseconds, so 20000 is 20 seconds; TIMEOUT_CONNECTION is also the
	 * default timeout for _post.
	 */
	private static final int TIMEOUT_CONNECTION = 20000;
	private static final int TIMEOUT_SOCKET = 20000;

	/**
	 * Process-wide cache filled lazily by getCookie; once it holds a non-empty value, later calls
	 * no longer read the stored one.
	 */
	private static String appCookie;

	private static String getCookie(AppContext appContext) {
		// An empty string counts as unset, so a stored empty cookie is looked up again on each
		// call.
		if (appCookie == null || appCookie.length() == 0) {
			appCookie = appContext.getDevPosition("cookie");
		}
		return appCookie;
	}

	private static HttpClient getHttpClient() {
		HttpClient httpClient = new HttpClient();
		// 设置 HttpClient 接收 Cookie,用与浏览器一样的策略
		httpClient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
		// 设置 默认的超时重试处理策略
		httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());
		// 设置 连接超时时间
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT_CONNECTION);
		// 设置 读数据超时时间
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(TIMEOUT_SOCKET);
		// 设置 字符集
		httpClient.getParams().setContentCharset(UTF_8);
		return httpClient;
	}

	private static PostMethod getHttpPost(String url, String cookie, boolean isLongConn) {
		PostMethod httpPost = new PostMethod(url);
		// 设置 请求超时时间
		httpPost.getParams().setSoTimeout(TIMEOUT_SOCKET);
		// The Cookie header is always set to the given value; with isLongConn the request also
		// asks for a kept-alive connection.
		httpPost.setRequestHeader("Cookie", cookie);
		if (isLongConn) {
			httpPost.setRequestHeader("Host", "");
			httpPost.setRequestHeader("Connection", "Keep-Alive");
		}
		return httpPost;
	}

	/**
	 * pHttpTimeOut picks the connect and read timeout: true gives 120000 ms, false gives 20000 ms.
	 * Returns the response stream, which the caller then owns, or null for any code other than
	 * 200, 204, -1 and 500.
	 */
	public static InputStream _post(String url, String reqStr, String language, String version, boolean pHttpTimeOut)
			throws AppException {
		HttpURLConnection conn = null;
		OutputStreamWriter out = null;
		InputStream in = null;

		// Only the body length is logged, not its content.
		Log.i(TAG, "curl -i " + url + " --data <" + reqStr.length() + " chars>");

		try {
			Log.i("ApiClient", "url: " + url);
			// 通过 HttpURLConnection 与服务器建立连接
			if (pHttpTimeOut) {
				conn = getHttpURLCon(url, 120000);
			} else {
				conn = getHttpURLCon(url, TIMEOUT_CONNECTION);
			}
			// reqStr must not be null: its length is read here and in the log line above, before
			// the empty check below.
			conn.setRequestProperty("Content-Length", new StringBuilder().append(reqStr.getBytes().length).toString());
			conn.setRequestProperty("language", language);
			conn.setRequestProperty("version", version);
			// 发送请求参数
			if (!TextUtils.isEmpty(reqStr)) {
				out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
				out.write(reqStr.toString());
				// flush输出流的缓冲
				out.flush();
			}

			// getResponseCode sends the request if it has not gone out yet and blocks until the
			// status line arrives or the read timeout elapses.
			int code = conn.getResponseCode();

			Log.i("ApiClient", "code: " + code);
			// HttpURLConnection returns -1 when the reply is not valid HTTP; it is handled here
			// the same as success.
			if (code == HttpStatus.SC_NO_CONTENT || code == HttpStatus.SC_OK || code == -1) {
				// 获取返回数据
				in = conn.getInputStream();
			} else if (code == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				Log.e("ApiClient", "500  error");
				conn.disconnect();
				throw AppException.http(code);
			} else {
				// Any other status disconnects, leaves in null, and the method returns null.
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("ApiClient", "IOException  error");
			// Connect, write and read timeouts all surface as IOException and end up here.
			throw AppException.network(e);
		} finally {
			// Only the writer is closed; on success the connection stays open so the returned
			// stream can still be read.
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException ex) {
				Log.e("ApiClient", "out close error");
				ex.printStackTrace();
				throw AppException.network(ex);
			}
		}
		return in;
	}

	/**
	 * Same flow as _post, but the caller passes the connect and read timeout in milliseconds
	 * directly.
	 */
	public static InputStream timeout_post(String url, String reqStr, String language, String version, int timeout)
			throws AppException {
		HttpURLConnection conn = null;
		OutputStreamWriter out = null;
		InputStream in = null;

		Log.i(TAG, "curl -i " + url + " --data <" + reqStr.length() + " chars>");

		try {
			Log.i("ApiClient", "url: " + url);
			// 通过 HttpURLConnection 与服务器建立连接
			conn = getHttpURLCon(url, timeout);
			conn.setRequestProperty("Content-Lenght", new StringBuilder().append(reqStr.length()).toString());

			conn.setRequestProperty("Content-Length", new StringBuilder().append(reqStr.getBytes().length).toString());
			conn.setRequestProperty("language", language);
			conn.setRequestProperty("version", version);
			// 发送请求参数
			if (!TextUtils.isEmpty(reqStr)) {
				out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
				out.write(reqStr.toString());
				// flush输出流的缓冲
				out.flush();
			}

			int code = conn.getResponseCode();

			Log.i("ApiClient", "code: " + code);
			if (code == HttpStatus.SC_NO_CONTENT || code == HttpStatus.SC_OK || code == -1) {
				// 获取返回数据
				in = conn.getInputStream();
			} else if (code == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				Log.e("ApiClient", "500  error");
				conn.disconnect();
				throw AppException.http(code);
			} else {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("ApiClient", "IOException  error");
			throw AppException.network(e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException ex) {
				Log.e("ApiClient", "out close error");
				ex.printStackTrace();
				throw AppException.network(ex);
			}
		}
		return in;
	}

	/**
	 * openConnection returns an unconnected object, so callers can still add headers until they
	 * request the output stream or response code; connect and read share the same timeout.
	 */
	private static HttpURLConnection getHttpURLCon(String url, int timeout) throws IOException {
		URL u = new URL(url);
		// 通过 HttpURLConnection 与服务器建立连接
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		// 设置 允许写出数据
		conn.setDoOutput(true);
		// 设置 允许读入数据
		conn.setDoInput(true);
		// 设置 请求超时时间
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		// 设置 POST方式提交数据
		conn.setRequestMethod("POST");
		// 设置 发送请求参数的数据类型
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		return conn;

	}
}
