/*
 * Binds message records to rows in two modes, switched by mCanEditor. In normal mode each row
 * shows an unread indicator, title, time, device line, content and an arrow. In editor mode,
 * messages other than type 1 get a delete toggle. Tapping it rotates the icon by 90 degrees and
 * fades in a delete button, and tapping again reverses both. The message's isRotating field
 * remembers this, so a rebuilt row is restored at once with zero-length animations. The delete
 * button removes the message from the in-memory list in virtual mode. Otherwise it deletes the
 * message's row through the ContentResolver by id and cancels the notification with that id. Both
 * paths then refresh the list.
 */
package com.galdarix.internet.conditioner.v2.app.adapter;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.bean.MessageInfo;
import com.galdarix.internet.conditioner.v2.app.dao.HaierProvider;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private static final String TAG = "MessageAdapter";
	private Context context;
	private List<MessageInfo> mMsgs;
	private ContentResolver resolver;
	private boolean mCanEditor;
	private Uri messageUri;
	/**
	 * Both animation fields are reassigned on every bind and tap, so they only hold the latest
	 * animation and carry no state between rows.
	 */
	private Animation Rotate;
	private Animation Alpha;
	private AppContext app;

	public MessageAdapter(Context ctx, List<MessageInfo> mMsgs,
			boolean isEditor, ContentResolver resolver, AppContext app) {
		super();
		this.context = ctx;
		this.mMsgs = mMsgs;
		mCanEditor = isEditor;
		this.resolver = resolver;
		this.app = app;
		messageUri = HaierProvider.Message.CONTENT_URI;
	}

	@Override
	public int getCount() {
		return mMsgs.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, so listeners and animations attached to an earlier
		// row never carry over.
		View v = inflater.inflate(R.layout.item_message, null);
        final ImageView isRead = (ImageView) v.findViewById(R.id.msg_item_isread);
		TextView msgTitle = (TextView) v.findViewById(R.id.msg_item_msg);
		TextView messageTime = (TextView) v
				.findViewById(R.id.msg_item_messagtime);
		TextView whichAir = (TextView) v.findViewById(R.id.msg_item_whichair);
		TextView messageContent = (TextView) v
				.findViewById(R.id.msg_item_messagcontent);
		ImageView arrow = (ImageView) v.findViewById(R.id.msg_item_arrow);

		final Button deleteMessage = (Button) v
				.findViewById(R.id.message_delete_btn);

		final MessageInfo msg = mMsgs.get(position);
		if (mCanEditor) {
			// Type 1 messages hide the toggle icon and get no delete listeners.
			if (msg.msgType == 1) {
				isRead.setVisibility(View.INVISIBLE);
			} else {
				// Zero durations with fillAfter put the icon at 90 degrees and the button at full
				// opacity immediately, matching the state saved in isRotating.
				if (msg.isRotating) {
					Rotate = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					Rotate.setDuration(0);
					Rotate.setFillAfter(true);
					isRead.startAnimation(Rotate);
					deleteMessage.setVisibility(View.VISIBLE);
					Alpha = new AlphaAnimation(0f, 1.0f);
					Alpha.setDuration(0);
					Alpha.setFillAfter(true);
					deleteMessage.startAnimation(Alpha);
				}
				isRead.setVisibility(View.VISIBLE);
				isRead.setImageResource(R.drawable.delete_button);
				isRead.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!msg.isRotating) {
							Rotate = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f,
									Animation.RELATIVE_TO_SELF, 0.5f);
							Rotate.setDuration(500);
							Rotate.setFillAfter(true);
							isRead.startAnimation(Rotate);
							deleteMessage.setVisibility(View.VISIBLE);
							Alpha = new AlphaAnimation(0f, 1.0f);
							Alpha.setDuration(500);
							Alpha.setFillAfter(true);
							deleteMessage.startAnimation(Alpha);
						} else {
							Rotate = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f,
									Animation.RELATIVE_TO_SELF, 0.5f);
							Rotate.setDuration(500);
							Rotate.setFillAfter(true);
							isRead.startAnimation(Rotate);
							Alpha = new AlphaAnimation(1.0f, 0f);
							Alpha.setDuration(500);
							Alpha.setFillAfter(true);
							deleteMessage.startAnimation(Alpha);
							deleteMessage.setVisibility(View.GONE);
						}
						// The flag is flipped after either branch, so it matches what is on
						// screen, and getView reads it to redraw the same state.
						msg.isRotating = !msg.isRotating;
					}

				});

				deleteMessage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// In virtual mode the message exists only in mMsgs, so removing it there
						// is the whole delete; position is the value captured when the row was
						// bound.
						if (app.isVirtual) {
							mMsgs.remove(position);
						} else {
							// Deletes the content-provider row whose _id equals the message id.
							resolver.delete(messageUri, "_id=?",
									new String[] { msg.getId() });

							String msgId = mMsgs.get(position).getId();
							if (msgId != null) {
								// cancel the notification for this message
								NotificationManager manager = (NotificationManager) context
										.getSystemService(Context.NOTIFICATION_SERVICE);
								// The notification id is the message id parsed as an int, so an id
								// that is not numeric throws NumberFormatException.
								manager.cancel(Integer.parseInt(mMsgs.get(
										position).getId()));
							}
						}
						notifyDataSetChanged();
					}
				});
			}

			msgTitle.setText(msg.title);
			messageTime.setText(msg.time);
			// The device line is only filled in when a device is found for the message's MAC;
			// otherwise the layout's own text stays.
			if (app.getDevByMac(msg.witchAir) != null) {
				StringBuilder str = new StringBuilder();
				str.append(context.getString(R.string.kongtiao));
				str.append("“");
				str.append(app.getDevByMac(msg.witchAir).nickName);
				str.append("”");
				str.append(context.getString(R.string.warn));
				whichAir.setText(str.toString());
			}
			messageContent.setText(msg.getNotifierContent());
			arrow.setVisibility(View.INVISIBLE);

		} else {
			// A message with isRead equal to 1 hides the indicator, so only unread messages show
			// it.
			if (msg.isRead == 1) {
				isRead.setVisibility(View.INVISIBLE);
				isRead.setImageResource(R.drawable.msg_icon);
			} else {
				isRead.setVisibility(View.VISIBLE);
				isRead.setImageResource(R.drawable.msg_icon);
			}
			msgTitle.setText(msg.title);
			messageTime.setText(msg.time);
			if (app.getDevByMac(msg.witchAir) != null) {
				StringBuilder str = new StringBuilder();
				str.append(context.getString(R.string.kongtiao));
				str.append("“");
				str.append(app.getDevByMac(msg.witchAir).nickName);
				str.append("”");
				str.append(context.getString(R.string.warn));
				whichAir.setText(str.toString());
			}
			// Virtual mode shows the stored content, while real mode shows the notifier text, as
			// editor mode does.
			messageContent.setText(app.isVirtual?msg.getContent():msg.getNotifierContent());
			arrow.setVisibility(View.VISIBLE);
		}
		return v;
	}

	/**
	 * Only changes the field; rows switch mode the next time they are bound, for example after
	 * notifyDataSetChanged.
	 */
	public void setEditorState(boolean canEditor) {
		mCanEditor = canEditor;
	}
}
