/*
 * Stand-in for the speech SDK class com.iflytek.ui.RecognizerDialog (speech recognition dialog).
 * The SDK's recognizer is native and not available, so the phrase is typed: show() opens a
 * dialog with an EditText, a Cancel and an OK button.
 * - OK with text: listener.onResults(list holding one RecognizerResult(text), true), then
 *   listener.onEnd(null), then the dialog is dismissed.
 * - OK with no text: listener.onEnd(SpeechError ERROR_NO_SPEECH), then dismissed.
 * - Cancel or Back: the dialog is cancelled (OnCancelListener, then OnDismissListener); the
 *   listener gets nothing.
 * Everything runs on the UI thread (button clicks). The init params and the engine set by
 * setEngine are kept but change nothing here.
 */
package com.iflytek.ui;

import java.util.ArrayList;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

public class RecognizerDialog extends Dialog {

	private final String params;
	private String engine;
	private String engineParams;
	private String grammar;
	private RecognizerDialogListener listener;
	private EditText phraseInput;

	public RecognizerDialog(Context context, String params) {
		super(context);
		this.params = params;
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/** Selects the recognition engine ("sms", ...), its params and grammar; any may be null. */
	public void setEngine(String engine, String params, String grammar) {
		this.engine = engine;
		this.engineParams = params;
		this.grammar = grammar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context ctx = getContext();
		int pad = (int) (16 * ctx.getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(ctx);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		TextView prompt = new TextView(ctx);
		prompt.setText("Say (type) a command:");
		root.addView(prompt);

		phraseInput = new EditText(ctx);
		phraseInput.setInputType(InputType.TYPE_CLASS_TEXT);
		phraseInput.setSingleLine(true);
		root.addView(phraseInput, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(ctx);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancel = new Button(ctx);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		Button ok = new Button(ctx);
		ok.setText("OK");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishRecognition(phraseInput.getText().toString().trim());
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Every session starts with an empty phrase.
		if (phraseInput != null) {
			phraseInput.setText("");
		}
	}

	private void finishRecognition(String phrase) {
		RecognizerDialogListener l = listener;
		if (l != null) {
			if (phrase.length() > 0) {
				ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
				results.add(new RecognizerResult(phrase));
				l.onResults(results, true);
				l.onEnd(null);
			} else {
				l.onEnd(new SpeechError(SpeechError.ERROR_NO_SPEECH, "no speech"));
			}
		}
		dismiss();
	}
}
