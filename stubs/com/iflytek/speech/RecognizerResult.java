/*
 * Stand-in for the speech SDK class com.iflytek.speech.RecognizerResult: one piece of recognized
 * text. Only the member the app reads (text).
 */
package com.iflytek.speech;

public class RecognizerResult {

	/** The recognized text of this piece. */
	public String text;

	public RecognizerResult(String text) {
		this.text = text;
	}
}
