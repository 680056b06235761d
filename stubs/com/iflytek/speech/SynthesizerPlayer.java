/*
 * Stand-in for the speech SDK class com.iflytek.speech.SynthesizerPlayer (text to speech). The
 * SDK's synthesis engine is native and not available, so this player makes no sound: playText
 * runs the playback timeline a real player would report, on the UI thread through a Handler:
 * onBufferPercent(100, ..) and onPlayBegin() at once (posted), onPlayPercent(100, ..) and
 * onEnd(null) once the time the text would take to speak has passed (PLAY_MS_PER_CHAR per
 * character, at least MIN_PLAY_MS). A new playText replaces the one still playing without
 * calling its onEnd, and cancel() stops it the same way; neither reports anything.
 */
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SynthesizerPlayer {

	/** Speaking time per character of text. */
	public static final long PLAY_MS_PER_CHAR = 200;
	/** Shortest playback time. */
	public static final long MIN_PLAY_MS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	private final String params;
	private String voiceName;
	/** Marks the current playback; callbacks of a replaced or cancelled one are dropped. */
	private Object current;

	private SynthesizerPlayer(Context context, String params) {
		this.context = context;
		this.params = params;
	}

	/** Builds a player; params is the SDK init string ("appid=..."). Never null. */
	public static SynthesizerPlayer createSynthesizerPlayer(Context context, String params) {
		return new SynthesizerPlayer(context, params);
	}

	public void setVoiceName(String voiceName) {
		this.voiceName = voiceName;
	}

	/**
	 * Plays text; params holds the per-call options ("ent=...,vcn=..."). The listener may be null.
	 */
	public void playText(String text, String params, final SynthesizerPlayerListener listener) {
		cancel();
		final Object token = new Object();
		current = token;
		final int length = text == null ? 0 : text.length();
		long duration = Math.max(MIN_PLAY_MS, PLAY_MS_PER_CHAR * length);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (current != token || listener == null) {
					return;
				}
				listener.onBufferPercent(100, 0, length);
				listener.onPlayBegin();
			}
		});
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (current != token) {
					return;
				}
				current = null;
				if (listener != null) {
					listener.onPlayPercent(100, 0, length);
					listener.onEnd(null);
				}
			}
		}, duration);
	}

	/** Stops the current playback; its listener gets no further callbacks. */
	public void cancel() {
		current = null;
		handler.removeCallbacksAndMessages(null);
	}
}
