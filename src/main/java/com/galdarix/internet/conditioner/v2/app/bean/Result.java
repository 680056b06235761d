/*
 * Holds an error code and message from a server reply and parses them from an XML stream. parse
 * walks the pull-parser events and creates a new Result at each start tag whose name contains
 * "result". It fills errorCode and errorMessage from later "error" and "error_info" elements,
 * matched without regard to case. OK is true only for the code "ERROR_OK".
 */
package com.galdarix.internet.conditioner.v2.app.bean;

import android.util.Xml;

import com.galdarix.internet.conditioner.v2.app.AppException;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Result extends Base {
	private String errorCode;
	private String errorMessage;

	public boolean OK() {
		return "ERROR_OK".equals(errorCode);
	}

	public static Result parse(InputStream stream) throws AppException {
		Result res = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(stream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// Elements before the first result tag are ignored because res is still null.
					// A later result tag replaces the earlier object, so only the last one is
					// returned. With no such tag, parse returns null.
					if (tag.contains("result")) {
						res = new Result();
					} else if (res != null) {
						if (tag.equalsIgnoreCase("error")) {
							res.errorCode = xmlParser.nextText().trim();
						} else if (tag.equalsIgnoreCase("error_info")) {
							res.errorMessage = xmlParser.nextText().trim();
						}
					}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			// Parse and read errors are wrapped as AppException. The finally block closes the
			// stream on every path, and a failed close also surfaces as AppException.
			throw AppException.xml(e);
		} catch (IOException e) {
			throw AppException.io(e);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				throw AppException.io(e);
			}
		}
		return res;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

}
