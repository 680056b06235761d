/*
 * Lets the user move one device into another group. It lists every group in app.gloableGroupList
 * and marks the device's current group with a hook. Tapping an unmarked group sends a change
 * request, and a success updates the device, the app's group data and srcGroupId, then rebuilds
 * the list. A trailing row opens AddNewAirGroup, and the name it returns is added as a group with
 * an empty id that is only created on the server when first chosen. However the screen closes,
 * finish() hands srcGroupId back to the caller.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.ChangeGroupResult;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.bean.Group;
import com.galdarix.internet.conditioner.v2.app.common.ResourceUtil;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;
import com.itotem.loghandler.Log;

import java.io.InputStream;

public class AirSelectGroup extends BaseActivity implements View.OnClickListener {

	private static final String TAG = AirSelectGroup.class.getSimpleName();
	private TextView contentTitle;
	private LinearLayout parentLayout;
	private Device dev;
	private Button mLeft, mRight;
	/**
	 * Id of the group the device is in now: the source of the next move and the value returned
	 * from finish().
	 */
	private String srcGroupId;

	@Override
	protected void findViewById() {
		parentLayout = (LinearLayout) this.findViewById(R.id.id_parent);
		contentTitle = (TextView) this.findViewById(R.id.content_title);
		mLeft = (Button) this.findViewById(R.id.title_child_left);
		mRight = (Button) this.findViewById(R.id.title_child_right);
	}

	@Override
	protected void processLogic() {
		mLeft.setOnClickListener(this);
		mRight.setOnClickListener(this);
		// The list is only built when the starting intent carries a "dev" extra.
		dev = (Device) this.getIntent().getSerializableExtra("dev");
		if (dev != null) {
			// The device only holds its group name, so the id is looked up by that name in the
			// app.
			srcGroupId = app.getGroupIdByName(dev.groupName);
			String rs = this.getResources().getString(
					R.string.change_dev_content_title);
			contentTitle.setText(String.format(rs, dev.nickName));
			inflateMemberList();
		}
	}

	private void inflateMemberList() {
		// Clears the old rows first, so calling this again after a move or an added group rebuilds
		// the list instead of appending to it.
		parentLayout.removeAllViews();
		boolean first = true;
		for (final Group group : app.gloableGroupList) {
			RelativeLayout member = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.common_item2, null);
			// The group name is kept as the row tag so inVisibleOtherHook can find the row to
			// leave marked.
			member.setTag(group.getGroupName());
			final ImageView hook = (ImageView) member
					.findViewById(R.id.id_hook);
			if (group.getGroupName().equals(dev.groupName)) {
				hook.setVisibility(View.VISIBLE);
			} else {
				hook.setVisibility(View.INVISIBLE);
			}
			ImageButton b = (ImageButton) member.findViewById(R.id.id_item);
			// Only the first group row gets the top-entry background; the bottom-entry background
			// goes on the trailing add row.
			if (first) {
				b.setBackgroundResource(R.drawable.entry_up_click);
				first = false;
			}
			b.setTag(group.getGroupName());
			b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the group that already shows the hook sends nothing.
					if (!hook.isShown()) {
						// The default group goes by an empty name, as the server knows it; a name
						// with an empty id asks for a new group.
						RequestSender.sendChangeClass(context,
								app.loginInfo.getSession(), dev.mac,
								srcGroupId, group.getId(), getString(R.string.default_group_name)
										.equals(group.getGroupName()) ? "" : group.getGroupName(),
								new ReqDataTask.RequestInterface() {

									@Override
									public void onReqSuccess(InputStream result) {
										try {
											ChangeGroupResult rs = XMLParserUtil
													.parseChangeGroup(result);
											if (rs.OK()) {
												// The server's classId replaces the group's id, so a
												// group added here with an empty id takes on its
												// server id.
												if(!TextUtils.isEmpty(rs.classId)){
													group.setId(rs.classId);
												}
												dev.groupName = group.getGroupName();
												app.changeGroup(srcGroupId,
														group.getId(), dev.mac);
												// The target becomes the new source, so a second
												// move in the same visit starts from here.
												srcGroupId = group.getId();
												hook.setVisibility(View.VISIBLE);
												inVisibleOtherHook(group.getGroupName());
												inflateMemberList();
											} else {
												// The error code, lowercased, is looked up as a
												// string resource name; a result of 0 means no such
												// string and falls back to "error_other".
												int id = ResourceUtil
														.getStringId(
																context,
																rs.getErrorCode()
																		.toLowerCase());
												showMessage(AirSelectGroup.this
														.getString(R.string.string_prompt_title_change_group_fail)
														+ AirSelectGroup.this
																.getString(id == 0 ? ResourceUtil.getStringId(context, "error_other") : id));
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onReqError(AppException e) {
										e.makeToast(context,
												app.isVirtual);
									}
								});
					}
				}
			});
			((TextView) member.findViewById(R.id.id_name)).setText(group
					.getGroupName());
			member.findViewById(R.id.id_next_arrow).setVisibility(View.INVISIBLE); 
			parentLayout.addView(member);
		}
		// The "add more" row always comes last, after every group row, and has no tag.
		RelativeLayout member = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.common_item2, null);
		member.findViewById(R.id.id_item).setBackgroundResource(
				R.drawable.entry_down_click);
		member.findViewById(R.id.id_item).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(AirSelectGroup.this,
								AddNewAirGroup.class);
						// onActivityResult does not check this request code, so any OK result that
						// carries data adds a group.
						startActivityForResult(i, 2);
					}
				});
		((TextView) member.findViewById(R.id.id_name))
				.setText(getString(R.string.string_add_more));
		parentLayout.addView(member);
	}

	/**
	 * Hides the hook on every group row whose tag differs from the given name.
	 */
	private void inVisibleOtherHook(String excludeGroupName) {
		int count = parentLayout.getChildCount();
		// Stops at count - 1 so the trailing "add more" row is left out.
		for (int i = 0; i < count - 1; i++) {
			RelativeLayout member = (RelativeLayout) parentLayout
					.getChildAt(i);
			if(!excludeGroupName.equals(member.getTag())){
				member.findViewById(R.id.id_hook).setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_air_change_group);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_child_left:
		case R.id.title_child_right:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelling AddNewAirGroup, or returning no data, leaves the list unchanged.
		if (data != null && resultCode == RESULT_OK) {
			String groupName = data.getStringExtra("group_name");
			Group group = new Group();
			group.setGroupName(groupName);
			// An empty id marks a group the server does not yet have.
			group.setId("");
			app.gloableGroupList.add(group);
			inflateMemberList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		// Overridden so every way out, the title buttons and back, returns the current group id as
		// "group_id" with RESULT_OK.
		Intent i = new Intent();
		i.putExtra("group_id", srcGroupId);
		Log.i(TAG, "Change group srcGroupId: " + srcGroupId);
		setResult(RESULT_OK, i);
		super.finish();
	}
}
