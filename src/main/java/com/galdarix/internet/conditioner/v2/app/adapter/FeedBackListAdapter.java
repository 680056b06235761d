/*
 * Lists a feedback conversation as chat-style rows, grouping each suggestion with the replies that
 * share its suggestion id. The constructor reorders the given items once through
 * sortByRelationship, and every later lookup reads that reordered list. getView reuses row views
 * through a holder kept in the view tag, then styles each row by flag. Flag 1 rows show the
 * right-side author, their own background and a picture grid backed by a new
 * FeedBackGvImageAdapter. Flag 2 rows show the left-side author and hide the grid. The session id
 * is only passed on to the picture adapters so they can fetch images.
 */
package com.galdarix.internet.conditioner.v2.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.bean.FeedBackItem;
import com.galdarix.internet.conditioner.v2.app.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class FeedBackListAdapter extends BaseAdapter {
	private final Context mContext;
	private List<FeedBackItem> FeedBacks = null;
	private String sessionid;

	public FeedBackListAdapter(Context context, List<FeedBackItem> feedbacks,
			String fed_id) {
		mContext = context;
		// The adapter keeps the newly built list rather than the caller's, so later additions or
		// removals in the caller's list do not reach it.
		FeedBacks = sortByRelationship(feedbacks);
		sessionid = fed_id;
	}

	/**
	 * Builds the display order by walking items and following each flag 1 item with every flag 2
	 * item that has the same suggestion id, in input order. Example: input [reply to A, suggestion
	 * A, suggestion B] gives [suggestion A, reply to A, suggestion B]. Items with other flags, and
	 * replies with no matching flag 1 item, are left out. A null input stays null, which getCount
	 * treats as empty.
	 */
	private List<FeedBackItem> sortByRelationship(List<FeedBackItem> items) {
		ArrayList<FeedBackItem> al = null;
		if (items == null) {
			al = null;
		} else {
			al = new ArrayList<FeedBackItem>();
			for (FeedBackItem outerFI : items) {
				if (outerFI.flag == 1) {
					al.add(outerFI);
					addFeedback4Suggestion(outerFI.suggestion_id, al, items);
				}
			}
		}
		return al;
	}

	private void addFeedback4Suggestion(String suggestion_id,
			ArrayList<FeedBackItem> al, List<FeedBackItem> items) {
		for (FeedBackItem innerFI : items) {
			// equals is called on each item's suggestion_id, so no item in the list may have a
			// null id.
			if (innerFI.suggestion_id.equals(suggestion_id) && innerFI.flag == 2)
				al.add(innerFI);
		}
	}

	public int getCount() {
		return (FeedBacks == null) ? 0 : FeedBacks.size();
	}

	public FeedBackItem getItem(int position) {
		return (FeedBacks != null && FeedBacks.size() > 0) && (position >= 0)
				&& (position < FeedBacks.size()) ? FeedBacks.get(position)
				: null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		FeedBackItemHolder mFeedBackItemHolder;
		// A view whose tag holds a holder was built by this method earlier and can be rebound; any
		// other view is replaced by a fresh inflation with a new holder.
		if (convertView != null && convertView.getTag() != null) {
			mFeedBackItemHolder = (FeedBackItemHolder) convertView.getTag();
		} else {
			mFeedBackItemHolder = new FeedBackItemHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.feedback_list_item, null);

			mFeedBackItemHolder.feedbackItemLeftAuthor = (TextView) convertView
					.findViewById(R.id.feedback_list_item_left_author);
			mFeedBackItemHolder.feedbackItemRightAuthor = (TextView) convertView
					.findViewById(R.id.feedback_list_item_right_author);

			mFeedBackItemHolder.feedbackItemConetn = (LinearLayout) convertView
					.findViewById(R.id.feedback_list_item_content);
			mFeedBackItemHolder.feedbackItemWriting = (TextView) convertView
					.findViewById(R.id.feedback_list_item_content_writing);

			mFeedBackItemHolder.feedbackItemDate = (TextView) convertView
					.findViewById(R.id.feedback_list_item_date);
			mFeedBackItemHolder.feedbackItemPicGv = (MyGridView) convertView
					.findViewById(R.id.feedback_list_item_content_picture_gv);
			convertView.setTag(mFeedBackItemHolder);
		}
		FeedBackItem mFeedBackItem = getItem(position);
		if (mFeedBackItem != null) {
			int flag = mFeedBackItem.flag;
			if (flag == 1) {
				mFeedBackItemHolder.feedbackItemLeftAuthor
						.setVisibility(View.GONE);
				mFeedBackItemHolder.feedbackItemRightAuthor
						.setVisibility(View.VISIBLE);
				mFeedBackItemHolder.feedbackItemConetn
						.setBackgroundResource(R.drawable.feedback_my_idea_bg);

				if (mFeedBackItem.picList != null
						&& mFeedBackItem.picList.size() > 0) {
					mFeedBackItemHolder.feedbackItemPicGv
							.setVisibility(View.VISIBLE);
					// A new picture adapter is set on every bind, so a recycled row never keeps
					// the pictures of the item it showed before.
					FeedBackGvImageAdapter mFeedBackGvImageAdapter = new FeedBackGvImageAdapter(
							mContext, mFeedBackItem.picList, sessionid);
					mFeedBackItemHolder.feedbackItemPicGv
							.setAdapter(mFeedBackGvImageAdapter);
				} else {
					mFeedBackItemHolder.feedbackItemPicGv
							.setVisibility(View.GONE);
				}

			} else if (flag == 2) {
				mFeedBackItemHolder.feedbackItemLeftAuthor
						.setVisibility(View.VISIBLE);
				mFeedBackItemHolder.feedbackItemRightAuthor
						.setVisibility(View.GONE);
				mFeedBackItemHolder.feedbackItemConetn
						.setBackgroundResource(R.drawable.feedback_haier_msg_bg);

				// The grid has to be hidden explicitly because a recycled row may come from a flag
				// 1 item that showed pictures.
				mFeedBackItemHolder.feedbackItemPicGv.setVisibility(View.GONE);
			}
			// String.valueOf turns a null message into the text "null" instead of throwing.
			mFeedBackItemHolder.feedbackItemWriting.setText(String
					.valueOf(mFeedBackItem.message_info));
			String createDate = mFeedBackItem.createdate;
			// The literal text "null" is treated like a missing date. Otherwise exactly the first
			// 16 characters are shown, so the value must have at least 16 characters or substring
			// throws.
			if (createDate != null && createDate.length() > 0
					&& !"null".equals(createDate)) {
				mFeedBackItemHolder.feedbackItemDate.setText(createDate
						.substring(0, 16));
			} else {
				mFeedBackItemHolder.feedbackItemDate.setText("");
			}
		}
		return convertView;
	}

	/**
	 * Holds the row's child views so a recycled row skips the findViewById lookups.
	 */
	private static class FeedBackItemHolder {
		public TextView feedbackItemLeftAuthor;
		public TextView feedbackItemRightAuthor;
		public LinearLayout feedbackItemConetn;
		public TextView feedbackItemWriting;
		public TextView feedbackItemDate;
		public MyGridView feedbackItemPicGv;
	}
}
