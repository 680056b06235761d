/*
 * Stand-in for the speech SDK interface com.iflytek.speech.SynthesizerPlayerListener: playback
 * callbacks of SynthesizerPlayer, all on the UI thread.
 */
package com.iflytek.speech;

public interface SynthesizerPlayerListener {

	void onPlayBegin();

	void onBufferPercent(int percent, int beginPos, int endPos);

	void onPlayPaused();

	void onPlayResumed();

	void onPlayPercent(int percent, int beginPos, int endPos);

	void onEnd(SpeechError error);
}
