/*
 * Displays one stored message (title, time and HTML body) in a detail screen, marks it read and
 * offers deletion after a confirmation. The message arrives either as a serialized MessageInfo
 * under the "msgInfo" extra or as a content URI in the intent data. An extra with empty content
 * carries only an id, so the full row is reloaded from the message provider. processLogic uses the
 * views and buttons, so it needs findViewById to have run first. On delete, demo mode hands the id
 * back through the activity result, while normal mode removes the row and its notification.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.bean.MessageInfo;
import com.galdarix.internet.conditioner.v2.app.common.StringUtils;
import com.galdarix.internet.conditioner.v2.app.common.URLImageParser;
import com.galdarix.internet.conditioner.v2.app.dao.HaierProvider;
import com.itotem.loghandler.Log;

public class MessageInfoActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MessageInfoActivity";
	/**
	 * Result code returned to the caller when a message is deleted in demo mode; the result intent
	 * carries the id under "position".
	 */
	private static final int VIRTUAL_CODE = 20;
	private Button mBackBtn;
	private TextView mTitle;
	private Button mDeleteBtn;
	/**
	 * One builder is kept, and each tap on delete sets its message and buttons again before
	 * showing it.
	 */
	private AlertDialog.Builder alert;
	private TextView msgTitle;
	private TextView msgTime;
	private TextView msgContent;
	private MessageInfo msg;
	private ContentResolver resolver;

	private NotificationManager notificationManager;

	@Override
	protected void processLogic() {
		setAllOnClickListener();
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		alert = new AlertDialog.Builder(context);
		resolver = getContentResolver();
		Intent intent = getIntent();
		msg = (MessageInfo) intent.getSerializableExtra("msgInfo");

		if (msg != null) {
			// Type 1 hides the delete button and shows the air-warning title. Every other type
			// keeps delete visible with the seasonal title.
			if (msg.msgType == 1) {
				mDeleteBtn.setVisibility(View.GONE);
				mTitle.setText(getString(R.string.string_air_warn));
			} else {
				mDeleteBtn.setVisibility(View.VISIBLE);
				mTitle.setText(getString(R.string.string_season_push));
			}
			// The id must be a decimal number here because Long.parseLong parses it into the row
			// URI.
			if (StringUtils.isEmpty(msg.getContent())) {
				Log.i(TAG, "msg.getId(): " + msg.getId());
				Uri messageUri = ContentUris.withAppendedId(HaierProvider.Message.CONTENT_URI, Long.parseLong(msg.getId()));
				// If no row matches, msg becomes null and the block below is skipped, so nothing
				// is shown or marked read.
				msg = getMsgInfoById(messageUri);
			}
			if (msg != null) {
				msgTitle.setText(msg.title);
				msgTime.setText(msg.time);

				URLImageParser p = new URLImageParser(msgContent, this);
				Spanned htmlSpan;
				if (p != null && msg != null && msg.getContent() != null) {
					// Html.fromHtml asks the image getter for a drawable for each img tag in the
					// content.
					htmlSpan = Html.fromHtml(msg.getContent(), p, null);
					msgContent.setText(htmlSpan);
				}
				// Marks the shown message as read by its row id. This runs each time the screen
				// opens; a demo message's id is its list position, not a row id.
				ContentValues values = new ContentValues();
				values.put("MESSAGEREAD", 1);
				if (!app.isVirtual) {
					resolver.update(HaierProvider.Message.CONTENT_URI, values, "_ID=?", new String[] { msg.getId() });
				}
			}
		} else {
			// Without the extra, the intent data must be a URI of one message row. A missing URI
			// or row closes the screen at once.
			Uri messageUri = intent.getData();
			msg = messageUri == null ? null : getMsgInfoById(messageUri);
			if (msg == null) {
				finish();
				return;
			}
			if (msg.msgType == 1) {
				mDeleteBtn.setVisibility(View.GONE);
				mTitle.setText(getString(R.string.string_air_warn));
			} else {
				mDeleteBtn.setVisibility(View.VISIBLE);
				mTitle.setText(getString(R.string.string_season_push));
			}
			msgTitle.setText(msg.title);
			msgTime.setText(msg.time);

			URLImageParser p = new URLImageParser(msgContent, this);
			Spanned htmlSpan;
			if (p != null && msg != null && msg.getContent() != null) {
				htmlSpan = Html.fromHtml(msg.getContent(), p, null);
				msgContent.setText(htmlSpan);
			}
			ContentValues values = new ContentValues();
			values.put("MESSAGEREAD", 1);
			resolver.update(HaierProvider.Message.CONTENT_URI, values, "_ID=?", new String[] { msg.getId() });
		}
	}

	/**
	 * Reads only the first row the URI yields and returns null when the cursor is null or empty.
	 * The finally block closes the cursor even if a column lookup throws.
	 */
	private MessageInfo getMsgInfoById(Uri messageUri) {
		Cursor query = null;
		MessageInfo msg = null;
		try {
			query = getContentResolver().query(messageUri, null, null, null, null);
			if (query != null && query.moveToNext()) {
				msg = new MessageInfo();
				String id = query.getString(query.getColumnIndex("_id"));
				msg.setId(id);
				String title = query.getString(query.getColumnIndex("MESSAGETITLE"));
				int type = query.getInt(query.getColumnIndex("MESSAGETYPE"));
				String ms = query.getString(query.getColumnIndex("MESSAGECONTENT"));
				msg.msgType = type;
				// Any non-zero message type is shown as an air warning
				if (type != 0) {
					title = getString(R.string.string_air_warn);
				}
				msg.title = title;
				msg.setContent(ms);
				msg.time = query.getString(query.getColumnIndex("MESSAGETIME"));
			}
		} finally {
			if (query != null) {
				query.close();
			}
		}
		return msg;
	}

	@Override
	protected void findViewById() {
		mBackBtn = (Button) this.findViewById(R.id.title_child_left);
		mTitle = (TextView) this.findViewById(R.id.title_child_text);
		mDeleteBtn = (Button) this.findViewById(R.id.title_child_right);

		msgTitle = (TextView) this.findViewById(R.id.msginfo_msg);
		msgTime = (TextView) this.findViewById(R.id.msginfo_messagtime);
		msgContent = (TextView) this.findViewById(R.id.msginfo_messagcontent);

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_message_info);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_child_left:
			this.finish();
			break;

		case R.id.title_child_right:
			// Cancel only dismisses the dialog; confirm runs the listener below.
			alert.setMessage(getString(R.string.string_confirm_delete_the_message));
			alert.setNegativeButton(R.string.cancel, null);
			alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Demo mode leaves the provider untouched and returns the message id for the
					// caller to act on.
					if (app.isVirtual) {
						Intent intent = new Intent();
						intent.putExtra("position", msg.getId());

						MessageInfoActivity.this.setResult(VIRTUAL_CODE, intent);
						MessageInfoActivity.this.finish();
					} else {
						// The notification id is the message id as an int, so id "42" cancels
						// notification 42. This needs the id to fit in an int.
						int count = resolver.delete(HaierProvider.Message.CONTENT_URI, "_id=?", new String[] { msg.getId() });
						notificationManager.cancel(Integer.parseInt(msg.getId()));
						Log.i(TAG, "delete:" + count);

						MessageInfoActivity.this.finish();
					}
				}
			});
			alert.show();
			break;

		default:
			break;
		}

	}

	/**
	 * Both buttons route to onClick, which tells them apart by view id.
	 */
	public void setAllOnClickListener() {
		mBackBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
