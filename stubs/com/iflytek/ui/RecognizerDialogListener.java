/*
 * Stand-in for the speech SDK interface com.iflytek.ui.RecognizerDialogListener: results of
 * RecognizerDialog, on the UI thread. onEnd(null) means recognition finished without error.
 */
package com.iflytek.ui;

import java.util.ArrayList;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

public interface RecognizerDialogListener {

	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	void onEnd(SpeechError error);
}
