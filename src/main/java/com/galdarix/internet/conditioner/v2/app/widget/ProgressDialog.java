/*
 * Shows a progress message in a dialog that back press and outside taps cannot dismiss. Among user
 * actions, only the tv_cancel view closes it, and only when isCancel is true; the optional
 * listener is then told. The message views exist only after onCreate, which Dialog runs on first
 * show, so setMessage must wait until then.
 */
package com.galdarix.internet.conditioner.v2.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;

public class ProgressDialog extends Dialog implements View.OnClickListener{

	private TextView msg;
	private boolean isCancel = true;// 默认可以取消
	private OnCancelListener onCancelListener;
	private Context context;
	private TextView cancel;
	
	public ProgressDialog(Context context,int theme) {
		super(context,theme);
		this.context=context;
	}
	
	public ProgressDialog(Context context,boolean isCancel,OnCancelListener onCancelListener) {
		this(context,R.style.CustomDialog);
		this.isCancel=isCancel;
		this.onCancelListener=onCancelListener;
	}

	public ProgressDialog(Context context) {
		this(context,R.style.CustomDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.custom_view_progress_dialog);
		this.setCancelable(false);
		
		msg = (TextView) this.findViewById(R.id.tv_msg);
		cancel = (TextView) this.findViewById(R.id.tv_cancel);
		// With isCancel false, the cancel view has no listener and the dialog stays open until it
		// is dismissed in code.
		if(isCancel)cancel.setOnClickListener(this);
	}
	


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_cancel:
			this.cancel();
			if(onCancelListener!=null)onCancelListener.onCancel();
			break;
		}
	}

	public void setMessage(String msg) {
		this.msg.setText(msg);
	}
	
	public void setMessage(int msgId){
		this.msg.setText(context.getResources().getString(msgId));
	}
	
	/**
	 * This is its own callback type, separate from DialogInterface's, and its onCancel takes no
	 * arguments.
	 */
	public abstract static class OnCancelListener{
		public abstract void onCancel();
	}
	
}
