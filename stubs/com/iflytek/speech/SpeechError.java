/*
 * Stand-in for the speech SDK class com.iflytek.speech.SpeechError: the error handed to onEnd
 * when recognition or playback fails (onEnd(null) means success).
 */
package com.iflytek.speech;

public class SpeechError {

	/** Recognition ended without any text (the stand-in dialog was confirmed empty). */
	public static final int ERROR_NO_SPEECH = 10118;

	private final int errorCode;
	private final String errorDesc;

	public SpeechError(int errorCode, String errorDesc) {
		this.errorCode = errorCode;
		this.errorDesc = errorDesc;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorDesc() {
		return errorDesc;
	}
}
