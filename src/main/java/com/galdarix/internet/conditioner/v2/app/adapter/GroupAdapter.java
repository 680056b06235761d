/*
 * Shows a list of groups from which at most one can be chosen by tapping, marked with a hook icon.
 * The chosen position lives in hookNum, where -1 means none. Each tap updates it and calls
 * notifyDataSetChanged, so every row is rebuilt with the hook only on the chosen position.
 * setNewGroup lets a caller preselect a group by name: the next getView that binds a group with
 * that name takes its position and clears the request. getHookNum reports the current choice.
 */
package com.galdarix.internet.conditioner.v2.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.bean.Group;

import java.util.List;

public class GroupAdapter extends BaseAdapter {
	private static final String TAG = "GroupAdapter";
	private Context context;
	private List<Group> listGroup;
	private int hookNum = -1;
	private Group newGroup;

	public GroupAdapter(Context context, List<Group> listGroup) {
		this.context = context;
		this.listGroup = listGroup;
	}

	@Override
	public int getCount() {
		return listGroup.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the Group at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = View.inflate(context, R.layout.item_boundgroup, null);
		TextView groupname = (TextView) view
				.findViewById(R.id.bound_groupname);
		RelativeLayout groupItem = (RelativeLayout) view
				.findViewById(R.id.bound_group_item);
		ImageView groupHook = (ImageView) view
				.findViewById(R.id.bound_grouphook);

		// The first row gets the top-end drawable and the last row the bottom-end drawable. A list
		// of one row gets the drawable for both ends. Middle rows keep the layout's own
		// background.
		if (position == 0) {
			groupItem.setBackgroundResource(R.drawable.entry_up_click);
			Log.e(TAG, position + "");
			if (listGroup.size() == 1) {
				groupItem.setBackgroundResource(R.drawable.entry_click);
			}
		} else if (position == listGroup.size() - 1) {
			Log.e(TAG, position + "");
			groupItem.setBackgroundResource(R.drawable.entry_down_click);
		}
		final Group group = listGroup.get(position);
		groupname.setText(group.getGroupName());

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the chosen row clears the choice; tapping any other row moves the choice
				// there.
				if (hookNum == -1) {
					hookNum = position;
					notifyDataSetChanged();
				} else if (hookNum == position) {
					hookNum = -1;
					notifyDataSetChanged();
				} else if (hookNum != position) {
					hookNum = position;
					notifyDataSetChanged();
				}
			}
		});

		// Matching is by group name, so the first bound row whose name equals the requested
		// group's becomes the choice.
		if (newGroup != null && newGroup.getGroupName().equals(group.getGroupName())) {
			hookNum = position;
			newGroup = null;
		}
		// Every row starts with the hook hidden, because each row is freshly inflated; only the
		// chosen position turns it visible.
		groupHook.setVisibility(View.INVISIBLE);
		if (hookNum == -1) {
			groupHook.setVisibility(View.INVISIBLE);
		} else if (hookNum == position) {
			groupHook.setVisibility(View.VISIBLE);
		}
		return view;
	}

	public int getHookNum() {
		return hookNum;
	}

	public void setNewGroup(Group newGroup) {
		this.newGroup = newGroup;
	}
}
