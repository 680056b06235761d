/*
 * Lets the user name an air-conditioner group, move single devices into or out of it, rename it,
 * or dissolve it. processLogic reads the flagged MACs from a content provider and the "group_name"
 * extra, then inflateAirMembers builds one row per device across every group in
 * app.gloableGroupList. Tapping a row compares that row's group with the name in the edit box and
 * sends a change-class request through changeGroup. Success callbacks update the app's in-memory
 * groups and rebuild the rows. The groupName field is shared state: it decides which rows show the
 * check mark, and successful renames and moves overwrite it.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.AC;
import com.galdarix.internet.conditioner.v2.app.bean.ChangeGroupResult;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.bean.Group;
import com.galdarix.internet.conditioner.v2.app.bean.Result;
import com.galdarix.internet.conditioner.v2.app.common.ResourceUtil;
import com.galdarix.internet.conditioner.v2.app.common.SNGenerator;
import com.galdarix.internet.conditioner.v2.app.common.StringUtils;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;
import com.galdarix.internet.conditioner.v2.app.dao.HaierProvider;
import com.galdarix.internet.conditioner.v2.app.widget.ProgressDialog;
import com.itotem.loghandler.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 空调组设置界面
 */
public class AirControlWarnActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AirControlWarnActivity.class.getSimpleName();
    private EditText etGroupName;
    private String groupName;
    /**
     * Only the MAC column is queried; the values fill macList, which inflateAirMembers uses to
     * decide which rows show the warning label.
     */
    private String[] projections = new String[] { "MAC" };
    /**
     * Filled once in processLogic and only read with contains, so duplicate MACs from the cursor
     * have no effect.
     */
    private List<String> macList = new ArrayList<String>();
    private ContentResolver resolver;
    private LinearLayout airGroup;
    private Button delete;
    private LayoutInflater inflater;
    private AlertDialog.Builder builder;
    /**
     * Written from the rename callback; it holds the most recently parsed rename response.
     */
    private Result result; // 修改名称返回结果
    private ProgressDialog dialog;
    private Button mBack, okBtn;

    /*
     * 删除空调组后关闭进度框并退出界面
     */
    private Handler mHandler = new Handler() {
        // Runs for any message, whatever its what value. The dismiss is wrapped so that a failure
        // there still lets finish run, which ends the screen after a delete attempt.
        @Override
        public void handleMessage(Message msg) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
            finish();
        };
    };

    /**
     * Relies on the views assigned in findViewById, which must already have run. The mode depends
     * on the extra. With no "group_name" this is a new group: delete and confirm are hidden and
     * only the hint shows. With an extra, the name is shown, and delete is offered only when the
     * app has a non-empty id for that name.
     */
    @Override
    protected void processLogic() {
        builder = new AlertDialog.Builder(this);
        dialog = new ProgressDialog(this);
        resolver = getContentResolver();
        Cursor cursor = resolver.query(HaierProvider.Message.CONTENT_URI, projections, null,
                null, null);
        // Copies the MAC of every row. The cursor is then closed, and a failure while closing is
        // only printed.
        while (cursor.moveToNext()) {
            macList.add(cursor.getString(cursor.getColumnIndex("MAC")));
        }
        try {
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        groupName = getIntent().getStringExtra("group_name");
        if (groupName == null) {
            delete.setVisibility(View.GONE);
            etGroupName.setHint(getString(R.string.max_fiver_zi));
            okBtn.setVisibility(View.GONE);
        } else {
            // getGroupIdByName returning the empty string means the group has no id, and the
            // delete request needs one, so the button stays hidden.
            if ("".equals(app.getGroupIdByName(groupName))) {
                delete.setVisibility(View.GONE);
            } else {
                delete.setVisibility(View.VISIBLE);
                delete.setOnClickListener(this);
            }
            etGroupName.setText(groupName);
        }

        // Done on the keyboard clears focus, which triggers the focus listener below. Returning
        // false leaves the keyboard's default handling in place.
        etGroupName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    etGroupName.clearFocus();
                return false;
            }
        });
        etGroupName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field empty only restores the hint. Nothing is renamed here;
                // renaming happens only through the confirm button.
                if (!hasFocus) {
                    String inputGroupName = etGroupName.getText().toString();
                    if (TextUtils.isEmpty(inputGroupName)) {
                        etGroupName.setHint(getString(R.string.max_fiver_zi));
                    }
                }
            }
        });
        mBack.setOnClickListener(AirControlWarnActivity.this);
        okBtn.setOnClickListener(AirControlWarnActivity.this);
        // The inflater must be set before inflateAirMembers, because it inflates every row with
        // it.
        inflater = LayoutInflater.from(this);
        inflateAirMembers();
    }

    /**
     * Ignores an unchanged name and shows a warning for an empty one. Otherwise it looks up the
     * group for the current groupName; if there is none, nothing is sent.
     */
    private void renameGroup(final String inputGroupName) {

        if (StringUtils.isEmpty(inputGroupName)) {
            showMessage(R.string.warn_group_name_empty);
        } else if (!inputGroupName.equals(groupName)) {

            Group group = app.getGroupByName(groupName);
            if (group != null) {
                // A group with an empty id cannot be renamed by id. Instead every MAC from the
                // current group is moved, one after another, into a fresh Group under the new
                // name. That Group is appended to the global list at once and filled in later by
                // the callbacks. Example: "m1,m2" splits into two entries, and m2 is sent only
                // after m1 succeeds.
                if ("".equals(group.getId())) {
                    String macs = app.getAllMacFromCurGroup();
                    String[] aryMacs = macs.split(",");
                    int length = aryMacs.length;
                    Group group2 = new Group();
                    changeGroupByOrder(group2, aryMacs, inputGroupName, 0);
                    app.gloableGroupList.add(group2);
                } else {
                    // Renames on the server by group id with the login session. The local name
                    // changes only after the server answers OK.
                    RequestSender.sendChangeGroupName(context,
                            app.loginInfo.getSession(),
                            group.getId(),
                            inputGroupName,
                            new ReqDataTask.RequestInterface() {
                                @Override
                                public void onReqSuccess(InputStream result) {
                                    try {
                                        AirControlWarnActivity.this.result = Result
                                                .parse(result);
                                        // After success the app's copy is renamed and groupName is
                                        // advanced, so the rebuilt rows tick under the new name.
                                        if (AirControlWarnActivity.this.result.OK()) {
                                            app.modifyGroupName(groupName, inputGroupName);
                                            groupName = inputGroupName;
                                            inflateAirMembers();
                                            showMessage(getString(R.string.alert_group_success));
                                        } else {
                                            // The server's error text, lowercased, is used as a
                                            // string resource name. A lookup result of 0 means
                                            // there is no such resource, and the generic
                                            // error_other text is shown instead. Example: an error
                                            // "ABC" looks up a resource named "abc".
                                            int stringId = ResourceUtil
                                                    .getStringId(
                                                            context,
                                                            AirControlWarnActivity.this.result
                                                                    .getErrorMessage().toLowerCase());
                                            showMessage(getString(stringId == 0 ? ResourceUtil
                                                    .getStringId(
                                                            context,
                                                            "error_other")
                                                    : stringId));
                                            // Puts the old name back in the edit box, because the
                                            // rename was refused.
                                            etGroupName.setText(groupName);
                                        }
                                    } catch (AppException e) {
                                        e.printStackTrace();
                                        e.makeToast(
                                                context,
                                                app.isVirtual);
                                    }
                                }

                                @Override
                                public void onReqError(AppException e) {
                                    // A failed request also restores the last accepted name.
                                    etGroupName.setText(groupName);
                                    e.makeToast(
                                            context,
                                            app.isVirtual);
                                }
                            });
                }
            }
        }
    }

    /**
     * Moves macArray[index] and, on success, recurses with index + 1, so the requests run strictly
     * one at a time. The chain ends when index reaches the array length. An error response or a
     * failed request stops the chain, and the MACs after that point are never sent.
     */
    private void changeGroupByOrder(final Group newGroup, final String[] macArray, final String inputGroupName,
            final int index) {
        if (index < macArray.length) {
            // Before the first success newGroup has no id, so the first request sends an empty
            // destination with the new name. Later requests reuse the id learned from the
            // response.
            changeGroup(macArray[index], "", newGroup.getId() != null ? newGroup.getId() : "", inputGroupName,
                    new ReqDataTask.RequestInterface() {

                        @Override
                        public void onReqSuccess(InputStream result) {
                            try {
                                ChangeGroupResult rs = XMLParserUtil.parseChangeGroup(result);
                                if (rs.OK()) {

                                    // The returned classId is stored only when the response
                                    // carries one; otherwise any earlier id is kept.
                                    if (!TextUtils.isEmpty(rs.classId)) {
                                        newGroup.setId(rs.classId);
                                    }
                                    groupName = inputGroupName;
                                    newGroup.setGroupName(inputGroupName);
                                    // Mirrors the move locally with an empty source id, matching
                                    // the id-less group the MACs came from.
                                    app.changeGroup("", newGroup.getId(), macArray[index]);
                                    // The next request is issued before the rows are rebuilt, so
                                    // each step both continues the chain and refreshes the list.
                                    changeGroupByOrder(newGroup, macArray, inputGroupName, index + 1);
                                    inflateAirMembers();
                                } else {
                                    int strId = ResourceUtil.getStringId(context, rs.getErrorMessage().toLowerCase());
                                    showMessage(getString(strId == 0 ? ResourceUtil.getStringId(context,
                                            "error_other") : strId));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onReqError(AppException e) {
                            e.makeToast(
                                    context,
                                    app.isVirtual);
                        }
                    });
        }

    }

    /**
     * Discards every row and rebuilds them from app.gloableGroupList, group by group and device by
     * device. The first row overall gets the top background and the last device of the last group
     * gets the bottom one; the rest keep the layout default. Example: groups A(d1,d2) and B(d3)
     * give d1 top, d2 default and d3 bottom. With a single device, only the top background
     * applies.
     */
    private void inflateAirMembers() {
        airGroup.removeAllViews();
        boolean isfirsted = false;
        for (final Group group : app.gloableGroupList) {
            List<Device> devices = group.getDevList();
            for (final Device dev : devices) {
                RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.common_item, null);
                // The row and its button share the device MAC as tag. The click handler uses that
                // tag to find its own row with findViewWithTag, which returns the first matching
                // row.
                layout.setTag(dev.mac);
                ImageButton imageButton = (ImageButton) layout.findViewById(R.id.air_bg);
                if (!isfirsted) {
                    imageButton.setBackgroundResource(R.drawable.entry_up_click);
                    isfirsted = true;
                } else {
                    if (isLastItem(dev, group)) {
                        imageButton.setBackgroundResource(R.drawable.entry_down_click);
                    }
                }
                imageButton.setTag(dev.mac);
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 选定组时点击
                        final String mac = v.getTag().toString();
                        // The row's group and the name typed in the edit box decide the action. An
                        // empty name shows a warning. A name that differs from the row's group
                        // moves the device there, creating the group when the name is unknown. The
                        // same name removes the device from that group.
                        final RelativeLayout item = (RelativeLayout) airGroup.findViewWithTag(v.getTag());
                        final ImageView hook = (ImageView) item.findViewById(R.id.air_warn_lv);
                        final TextView srcGroupNameTextView = ((TextView) item.findViewById(R.id.air_group));
                        // srcGroupName为当前点击对象的组名
                        String srcGroupName = srcGroupNameTextView.getText().toString();
                        // Strips the parentheses added when the row was built, so "(Living)"
                        // becomes "Living". This depends on that exact format.
                        srcGroupName = srcGroupName.substring(1, srcGroupName.length() - 1);
                        Log.i(TAG, "srcGroupName: " + srcGroupName);
                        // 参数srcGroupId为当前点的组Id
                        final String srcGroupId = app.getGroupIdByName(srcGroupName);
                        Log.i(TAG, "srcGroupId:" + srcGroupId);
                        // targetGroupName为目标组名
                        final String targetGroupName = ((EditText) findViewById(R.id.group_name)).getText().toString();
                        Log.i(TAG, "targetGroupName:" + targetGroupName);
                        // 参数 targetGroupId为目标组Id
                        final String targetGroupId = app.getGroupIdByName(targetGroupName);
                        Log.i(TAG, "targetGroupId:" + targetGroupId);
                        // Checks the raw text in the edit box, so a cleared field blocks every
                        // move.
                        if ("".equals(targetGroupName)) {
                            builder = new AlertDialog.Builder(context);
                            builder.setTitle(getString(R.string.unable_to_operate)).setMessage(
                                    R.string.string_warning_illegal_oper);
                            builder.setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        } else {
                            if (!srcGroupName.equals(targetGroupName)) {
                                // A null id means no group has that name, so the request passes an
                                // empty destination id and the name, and the response supplies the
                                // new class id.
                                if (targetGroupId == null) {
                                    // 将原来空调加入新组
                                    changeGroup(mac, srcGroupId, "", targetGroupName, new ReqDataTask.RequestInterface() {

                                        @Override
                                        public void onReqSuccess(InputStream result) {
                                            try {
                                                ChangeGroupResult rs = XMLParserUtil.parseChangeGroup(result);
                                                if (rs.OK()) {
                                                    // A local Group is created to match the server's new
                                                    // class. groupName switches to it, so the rebuilt
                                                    // rows tick that group.
                                                    Group newGroup = new Group();
                                                    if (!TextUtils.isEmpty(rs.classId)) {
                                                        newGroup.setId(rs.classId);
                                                    }
                                                    groupName = targetGroupName;
                                                    newGroup.setGroupName(targetGroupName);
                                                    app.gloableGroupList.add(newGroup);
                                                    app.changeGroup(srcGroupId, newGroup.getId(), mac);
                                                    inflateAirMembers();
                                                } else {
                                                    int strId = ResourceUtil.getStringId(context, rs.getErrorMessage()
                                                            .toLowerCase());
                                                    showMessage(getString(strId == 0 ? ResourceUtil.getStringId(
                                                            context, "error_other") : strId));
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onReqError(AppException e) {
                                            e.makeToast(
                                                    context,
                                                    app.isVirtual);
                                        }
                                    });
                                } else {
                                    // The localized default group name is sent as an empty
                                    // after_name rather than as its display text. Any other target
                                    // name is passed through unchanged.
                                    String after_name = "";
                                    if (getString(R.string.default_group_name).equals(targetGroupName)) {
                                        after_name = "";
                                    } else {
                                        after_name = targetGroupName;
                                    }
                                    changeGroup(mac, srcGroupId, targetGroupId, after_name, new ReqDataTask.RequestInterface() {

                                        @Override
                                        public void onReqSuccess(InputStream result) {
                                            try {
                                                ChangeGroupResult rs = XMLParserUtil.parseChangeGroup(result);
                                                if (rs.OK()) {
                                                    app.changeGroup(srcGroupId, targetGroupId, mac);
                                                    // The hook is set here, but inflateAirMembers below
                                                    // then rebuilds all rows after both success and
                                                    // error, so the list reflects the app state.
                                                    hook.setVisibility(View.VISIBLE);
                                                } else {
                                                    int strId = ResourceUtil.getStringId(context, rs.getErrorMessage()
                                                            .toLowerCase());
                                                    showMessage(getString(strId == 0 ? ResourceUtil.getStringId(
                                                            context, "error_other") : strId));
                                                }
                                                inflateAirMembers();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onReqError(AppException e) {
                                            e.makeToast(
                                                    context,
                                                    app.isVirtual);
                                        }
                                    });
                                }
                            } else { // 删除当前组，并将最后的空调加入默认的组
                                // A device already in an id-less group cannot be taken out of it,
                                // so only a warning is shown.
                                if ("".equals(srcGroupId)) {
                                    showMessage(R.string.string_warning_delete_last_group_default);
                                } else {
                                    // The group is looked up by targetGroupId, which here names
                                    // the row's own group. If it is missing or has any size other
                                    // than one, the device alone is moved to no group. If it has
                                    // exactly one member, a confirmation dialog offers to dissolve
                                    // the whole group.
                                    Group g = app.getGroupById(targetGroupId);
                                    if (g == null || g.size() != 1) {
                                        changeGroup(mac, srcGroupId, "", "", new ReqDataTask.RequestInterface() {

                                            @Override
                                            public void onReqSuccess(InputStream result) {
                                                try {
                                                    ChangeGroupResult rs = XMLParserUtil.parseChangeGroup(result);
                                                    if (rs.OK()) {
                                                        // After the local move the device gets a command
                                                        // built from the current device's generator with a
                                                        // fixed key-value pair. It is executed on the moved
                                                        // device, found by its MAC, with a fresh serial from
                                                        // SNGenerator.
                                                        app.changeGroup(srcGroupId, "", mac);
                                                        hook.setVisibility(View.INVISIBLE);
                                                        HashMap<String, String> cmdMap = new HashMap<String, String>();
                                                        cmdMap.put("20e001", "30e001");
                                                        Device device = app.getCurrentDev();
                                                        String cmd = device.genGroupCmdString(cmdMap);
                                                        Device dev = app.getDevByMac(mac);
                                                        dev.exeCommand(cmd, SNGenerator.sn());
                                                    } else {
                                                        int strId = ResourceUtil.getStringId(context,
                                                                rs.getErrorMessage().toLowerCase());
                                                        showMessage(getString(strId == 0 ? ResourceUtil.getStringId(
                                                                context, "error_other") : strId));
                                                    }
                                                    inflateAirMembers();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onReqError(AppException e) {
                                                e.makeToast(
                                                        context,
                                                        app.isVirtual);
                                            }
                                        });
                                    } else {
                                        builder = new AlertDialog.Builder(context);
                                        builder.setTitle(getString(R.string.warn)).setMessage(
                                                R.string.string_warning_delete_last_group);
                                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 最后组长空调之后解散组
                                                RequestSender.removeGroup(AirControlWarnActivity.this,
                                                        app.loginInfo.getSession(), srcGroupId,
                                                        new ReqDataTask.RequestInterface() {

                                                            @Override
                                                            public void onReqSuccess(InputStream result) {
                                                                try {
                                                                    Result rs = Result.parse(result);
                                                                    if (rs.OK()) {
                                                                        closeDev();
                                                                        app.changeGroup(srcGroupId, "", mac);
                                                                        finish();
                                                                    }
                                                                } catch (AppException e) {
                                                                    e.printStackTrace();
                                                                    e.makeToast(context, app.isVirtual);
                                                                }
                                                            }

                                                            @Override
                                                            public void onReqError(AppException e) {
                                                                e.makeToast(context, app.isVirtual);
                                                            }
                                                        });

                                            }
                                        });
                                        builder.show();
                                    }
                                }
                            }
                        }
                    }
                });

                // Rows whose MAC was read from the provider show the warning label; all others
                // hide it.
                TextView warn = (TextView) layout.findViewById(R.id.air_warn);
                if (macList.contains(dev.mac)) {
                    warn.setVisibility(View.VISIBLE);
                } else {
                    warn.setVisibility(View.GONE);
                }
                ImageView icon = (ImageView) layout.findViewById(R.id.air_icon);
                // Only AC instances choose an icon, picked by isGuaAC; other devices keep the
                // layout's icon.
                if (dev instanceof AC) {
                    AC ac = (AC) dev;
                    icon.setImageResource(ac.isGuaAC() ? R.drawable.air_trans : R.drawable.air_vertical);
                }
                TextView name = (TextView) layout.findViewById(R.id.air_name);
                name.setText(dev.nickName);
                TextView tvGroupName = (TextView) layout.findViewById(R.id.air_group);
                // This bracketed format is what the click handler strips back off to get the group
                // name.
                tvGroupName.setText("(" + group.getGroupName() + ")");
                ImageView hook = (ImageView) layout.findViewById(R.id.air_warn_lv);
                // The check mark marks devices whose group name equals the screen's current
                // groupName.
                if (group.getGroupName().equals(groupName)) {
                    hook.setVisibility(View.VISIBLE);
                } else {
                    hook.setVisibility(View.INVISIBLE);
                }
                airGroup.addView(layout);
            }
        }
    }

    /**
     * 将空调移入目标组
     * 
     * @param srcGroupId
     *            当前选中空调组的Id
     * @param dstGroupId
     *            目标空调组的Id
     * @param after_name
     *            新组名
     */
    protected void changeGroup(String mac, String srcGroupId, String dstGroupId, String after_name,
            ReqDataTask.RequestInterface callback) {
        Log.i(TAG, "srcGroupId: " + srcGroupId + "dstGroupId: " +
                dstGroupId);
        // All moves go through this one request with the login session. The callback receives the
        // raw response, which callers parse with XMLParserUtil.parseChangeGroup.
        RequestSender.sendChangeClass(this, app.loginInfo.getSession(), mac,
                srcGroupId, dstGroupId, after_name, callback);
    }

    /**
     * True only for the last device of the last group. Both positions are found with indexOf.
     */
    private boolean isLastItem(Device dev, Group group) {
        List<Group> groups = app.gloableGroupList;
        return groups.indexOf(group) == (groups.size() - 1)
                && group.getDevList().indexOf(dev) == (group.getDevList().size() - 1);
    }

    @Override
    protected void findViewById() {
        mBack = (Button) findViewById(R.id.title_child_left);
        etGroupName = ((EditText) findViewById(R.id.group_name));
        airGroup = (LinearLayout) findViewById(R.id.airs);
        delete = (Button) findViewById(R.id.group_delete);
        okBtn = (Button) findViewById(R.id.title_child_right);

        // Limits the name length. temp holds the CharSequence passed to beforeTextChanged. When
        // StringUtils.getWordCount of it exceeds 10, the text from one before the selection start
        // to the selection end is deleted, and the text and cursor are written back.
        etGroupName.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;
            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = etGroupName.getSelectionStart();
                selectionEnd = etGroupName.getSelectionEnd();
                if (StringUtils.getWordCount(temp.toString()) > 10) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    etGroupName.setText(s);
                    etGroupName.setSelection(tempSelection);
                    etGroupName.setTextKeepState(s);
                }
            }
        });
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.layout_air_warn);
    }

    /**
     * Back closes the screen, confirm renames the group to the typed text, and delete dissolves
     * the app's current group.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_child_left:
                finish();
                break;

            case R.id.title_child_right:
                String inputGroupName = etGroupName.getText().toString();
                renameGroup(inputGroupName);
                break;
            // The progress dialog is shown before the request. Each outcome handled here (OK,
            // non-OK, parse failure or request error) ends by posting to mHandler, which dismisses
            // the dialog and finishes.
            case R.id.group_delete:
                dialog.show();
                dialog.setMessage(getString(R.string.deleting_ac_group_name));
                RequestSender.removeGroup(this, app.loginInfo.getSession(), app.getCurrentGroup().getId(),
                        new ReqDataTask.RequestInterface() {

                            @Override
                            public void onReqSuccess(InputStream result) {
                                try {
                                    Result rs = Result.parse(result);
                                    if (rs.OK()) {
                                        // closeDev and the local delete run on a new thread. The
                                        // handler message then brings the dismiss and finish back
                                        // to the thread mHandler was created on.
                                        new Thread(new Runnable() {

                                            @Override
                                            public void run() {
                                                closeDev();
                                                app.deleteGroup(app.getCurrentGroup().getId());
                                                mHandler.sendEmptyMessage(100);
                                            }
                                        }).start();
                                    } else {
                                        mHandler.sendEmptyMessage(100);
                                    }
                                } catch (AppException e) {
                                    e.printStackTrace();
                                    e.makeToast(
                                            context,
                                            app.isVirtual);
                                    mHandler.sendEmptyMessage(100);
                                }
                            }

                            @Override
                            public void onReqError(AppException e) {
                                mHandler.sendEmptyMessage(100);
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * Builds the same fixed command as the single-device path from the current device, but
     * executes it on the whole current group with that device's type and a fresh serial. An
     * AppException is shown as a toast and not rethrown.
     */
    private void closeDev() {
        HashMap<String, String> cmdMap = new HashMap<String, String>();
        cmdMap.put("20e001", "30e001");
        Device device = app.getCurrentDev();
        String cmd = device.genGroupCmdString(cmdMap);
        try {
            app.getCurrentGroup().exeCommand(device.getType(), cmd, SNGenerator.sn());
        } catch (AppException e) {
            e.printStackTrace();
            e.makeToast(context, app.isVirtual);
        }
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
