/*
 * Shows the user's weekly timers in two lists, one for items whose type is 00000033 and one for
 * all other items, and hosts an inline CustomTimingDetailView for adding or editing a timer. On
 * each resume the timers are fetched, parsed from XML and split by set() into mTimingPur and
 * mTimingAc. Each list is wrapped by a TimingAdapter whose rows are TimingViewHolder objects. The
 * title bar's two buttons change role with the layout: Add and Edit in the list layout, Cancel and
 * Save while the editor is visible. Rows send START/STOP and delete requests to the server, and
 * each bind or successful toggle sends a local broadcast saying whether any timer for that mac is
 * started. A static haversine helper and a main method that prints one distance sit beside the
 * activity.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.bean.Group;
import com.galdarix.internet.conditioner.v2.app.bean.Result;
import com.galdarix.internet.conditioner.v2.app.bean.Timing;
import com.galdarix.internet.conditioner.v2.app.bean.TimingItem;
import com.galdarix.internet.conditioner.v2.app.common.ADAnimationUtils;
import com.galdarix.internet.conditioner.v2.app.common.ListViewUtil;
import com.galdarix.internet.conditioner.v2.app.common.ResourceUtil;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;
import com.galdarix.internet.conditioner.v2.app.widget.CustomTimingDetailView;
import com.galdarix.internet.conditioner.v2.app.widget.TitleBar;
import com.itotem.loghandler.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TimingActivity extends Activity {

    protected static final String TAG = "TimingActivity";

    /**
     * Shows the timers in mTimingPur; it is paired with the tvPurTitle header, and the two are
     * always shown or hidden together.
     */
    private ListView mListView;
    
    /**
     * Shows the timers in mTimingAc; it is paired with the tvConTitle header in the same way.
     */
    private ListView mListView2;

    private TextView tvConTitle;
    
    private TextView tvPurTitle;

    /**
     * initData gives each adapter a placeholder with null data. set() replaces an adapter only
     * when its list has entries, so a placeholder can stay detached from its ListView.
     */
    private TimingAdapter mAdapter;
    
    private TimingAdapter mAdapter2;

    private TitleBar mTitleBar;

    /**
     * Inline editor. Its visibility is the only record of which layout is showing.
     */
    protected CustomTimingDetailView mDetailRoot;
    
    /**
     * Holds timers of type 00000033, and only when app.isChinese(). The adapter holds this same
     * list object, so deletions made through the adapter change it directly.
     */
    private ArrayList<TimingItem> mTimingPur = new ArrayList<TimingItem>();

    /**
     * Holds every other timer; mAdapter2 shares this list object.
     */
    private ArrayList<TimingItem> mTimingAc = new ArrayList<TimingItem>();

    /**
     * Holds the last list from a successful load. It is set to null when a load request fails.
     */
    protected ArrayList<TimingItem> mTimingItems;

    /**
     * Edit mode of the list layout. It is set together with the adapters' toEidt flag, and onPause
     * reads it to leave edit mode.
     */
    private boolean isEditing = false;

    private AppContext app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_timing);
        app = ((AppContext) getApplication());
        // initViews only looks up views. Loading waits for onResume, so the lists are fetched
        // again each time the activity returns to the front.
        initViews();
    }

    private void initData() {
        // This only starts the request. set() runs from its reply callback and replaces these
        // placeholders for the lists that are non-empty.
        loadTimingInfo();
        mAdapter = new TimingAdapter(this, null);
        mAdapter2 = new TimingAdapter(this, null);
    }

    private void initViews() {
        initTitleBar();
        initListView();
        initTimingDetail();
    }

    private void initTimingDetail() {
        mDetailRoot = (CustomTimingDetailView) this.findViewById(R.id.detailTiming);
    }

    private void initListView() {
        mListView = (ListView) this.findViewById(R.id.list);
        mListView2 = (ListView) this.findViewById(R.id.list2);
        tvConTitle = (TextView) findViewById(R.id.tv_con_title);
        tvPurTitle = (TextView) findViewById(R.id.tv_pur_title);
    }

    protected void initTitleBar() {
        mTitleBar = (TitleBar) this.findViewById(R.id.titleBar);
        // The right button restores these same three labels when it toggles edit mode.
        mTitleBar.setTexts(
                new int[]{R.string.title_bar_left_text_timing_add,
                        R.string.title_bar_middle_text_timing_title,
                        R.string.title_bar_right_text_timing_edit});
        // Left button: it is Add in the list layout and Cancel in the detail layout, because
        // switchLayout swaps its label.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // From the list layout, the device kind for the new timer is chosen first. From
                // the detail layout, it goes straight to onAddTiming, which then closes the
                // editor.
                if (!isDetailLayoutShowing()) {
                    // The Handler is created on the UI thread, so the runnable is queued there and
                    // runs after this click callback returns.
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            if (app.isChinese()) {
                                // 选择是空调还是净化器
                                AlertDialog.Builder builder = new AlertDialog.Builder(TimingActivity.this);
                                // The custom layout is placed on the dialog's window after show(),
                                // so the builder supplies no content of its own.
                                final AlertDialog dialogChoose = builder.create();
                                dialogChoose.show();
                                Window window = dialogChoose.getWindow();
                                window.setContentView(R.layout.item_bangding);
                                TextView titleText = (TextView) window.findViewById(R.id.dialog_title_msg);
                                Button btn_ac = (Button) window.findViewById(R.id.item_bangding_kt);
                                Button btn_jhq = (Button) window.findViewById(R.id.item_bangding_jhq);
                                Button btn_quxiao = (Button) window.findViewById(R.id.item_bangding_quxiao);
                                titleText.setText("请选择您要添加定时的设备");

                                btn_ac.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogChoose.dismiss();
                                        // isAC is static, so its value is shared by every
                                        // CustomTimingDetailView. Each branch sets it before
                                        // calling devSwap.
                                        CustomTimingDetailView.isAC = true;
                                        mDetailRoot.devSwap();
                                        onAddTiming();
                                    }
                                });
                                btn_jhq.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogChoose.dismiss();
                                        CustomTimingDetailView.isAC = false;
                                        mDetailRoot.devSwap();
                                        onAddTiming();
                                    }
                                });
                                btn_quxiao.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogChoose.dismiss();
                                    }
                                });
                            } else {
                                // 如果不是中国,默认按照空调处理
                                CustomTimingDetailView.isAC = true;
                                mDetailRoot.devSwap();
                                onAddTiming();
                            }
                        }
                    });
                } else {
                    onAddTiming();
                }
            }

            // Nothing switches unless the AC is online and the group is valid. When the AC is
            // offline and a network is present, a dialog offers Retry, which runs this whole check
            // again; with no network it returns silently after updateForLabel.
            private void onAddTiming() {
                // Runs before every check, so the editor's labels are refreshed even when the
                // switch below is refused.
                mDetailRoot.updateForLabel();
                if (!app.checkIfAcOnline(TimingActivity.this)) {
                    if (app.isNetworkConnected()) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(TimingActivity.this);
                        alert.setMessage(getString(R.string.can_not_add_timing_as_network_fault));
                        alert.setNegativeButton(R.string.cancel, null);
                        alert.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                onAddTiming();
                            }

                        });
                        alert.show();
                    }
                } else if (app.isInValidGroup()) {
                    showMessage(R.string.string_operation_forbidden_valid_group);
                } else if (isDetailLayoutShowing()) {
                    switchToTimingLayout();
                } else {
                    // The editor is reset before the switch. Unlike a row click, which passes the
                    // item's taskid, switchToDetailLayout() passes none here.
                    mDetailRoot.reSetInitializtion();
                    switchToDetailLayout();
                }
            }
        };
        mTitleBar.setListenerLeft(listener);
        // Right button: it is Save in the detail layout and Edit/Done in the list layout.
        listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isDetailLayoutShowing()) {
                    // save sends the editor's timer. Only an OK result returns to the list and
                    // reloads from the server; otherwise the editor stays open and an error toast
                    // is chosen from the lower-cased error code.
                    mDetailRoot.save(new ReqDataTask.RequestInterface() {

                        @Override
                        public void onReqSuccess(InputStream in) {
                            try {
                                Result rs = Result.parse(in);

                                // All success and error toasts in this callback are skipped when
                                // app.isVirtual is set.
                                if (rs.OK()) {
                                    if (!app.isVirtual) {
                                        Toast.makeText(app, getString(R.string.cmd_exe_result_set_success),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    mTitleBar.setRightButtonText(R.string.title_bar_right_text_timing_edit);
                                    switchToTimingLayout();
                                    // Reloading rebuilds both lists from the server, so a saved
                                    // timer shows with the server's data.
                                    loadTimingInfo();
                                } else {
                                    if (!app.isVirtual) {
                                        Toast.makeText(
                                                app,
                                                getString(ResourceUtil.getStringId(TimingActivity.this,
                                                        rs.getErrorCode().toLowerCase())), Toast.LENGTH_SHORT).show();

                                    }
                                }
                            } catch (AppException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onReqError(AppException e) {
                            e.makeToast(app, app.isVirtual);
                        }
                    });
                } else {
                    mTitleBar.setTexts(
                            new int[]{R.string.title_bar_left_text_timing_add,
                                    R.string.title_bar_middle_text_timing_title,
                                    R.string.title_bar_right_text_timing_edit});
                    // Flips edit mode. For example, going from false to true shows Done on the
                    // right and the delete controls in every row.
                    isEditing = !isEditing;
                    mTitleBar.setTitleText(R.string.title_bar_middle_text_timing_title);
                    mTitleBar.setRightButtonText(isEditing ? R.string.title_bar_right_text_timing_edit_done
                            : R.string.title_bar_right_text_timing_edit);
                    // mAdapter is null only when initData has not run, because onResume skips it
                    // for an invalid group.
                    if (mAdapter != null) {
                        mAdapter.setEidt(isEditing);
                        mAdapter2.setEidt(isEditing);

                        // Heights are computed again because edit mode changes which widgets each
                        // row shows.
                        ListViewUtil.setListViewHeightBasedOnChildren(mListView);
                        ListViewUtil.setListViewHeightBasedOnChildren(mListView2);
                    }
                }
            }
        };
        mTitleBar.setListenerRight(listener);
    }

    protected boolean isDetailLayoutShowing() {
        return mDetailRoot.getVisibility() == View.VISIBLE;
    }

    protected void switchToDetailLayout() {
        switchToDetailLayout(null);
    }

    /**
     * The layout switches first and then the task id is handed to the editor; a new timer passes
     * null.
     */
    protected void switchToDetailLayout(String taskid) {
        switchLayout(true);
        mDetailRoot.setTaskId(taskid);
    }

    protected void switchToTimingLayout() {
        switchLayout(false);
        // The task id is cleared on the way out, so the next open has none unless a row supplies
        // it.
        mDetailRoot.setTaskId(null);
    }

    protected void switchLayout(boolean detail) {
        // Opening the editor leaves list edit mode, resetting both adapters and isEditing.
        // mAdapter's flag is the only one checked, and it stands for both.
        if (detail && mAdapter.isToEdit()) {
            mAdapter.setEidt(false);
            mAdapter2.setEidt(false);
            isEditing = false;
        }
        mTitleBar.setLeftButtonText(detail ? R.string.cancel : R.string.title_bar_left_text_timing_add);
        mTitleBar.setRightButtonText(detail ? R.string.save : R.string.title_bar_right_text_timing_edit);
        if (detail) {
            tvPurTitle.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            tvConTitle.setVisibility(View.GONE);
            mListView2.setVisibility(View.GONE);
        } else {
            // Back in the list layout, each header and list is shown only if its list has entries.
            // For example, having no 00000033 timers hides tvPurTitle and mListView.
            if (mTimingPur.size() > 0) {
                tvPurTitle.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
            } else {
                tvPurTitle.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
            }
            if (mTimingAc.size() > 0) {
                tvConTitle.setVisibility(View.VISIBLE);
                mListView2.setVisibility(View.VISIBLE);
            } else {
                tvConTitle.setVisibility(View.GONE);
                mListView2.setVisibility(View.GONE);
            }
        }

        // The editor's visibility changes last, so isDetailLayoutShowing reports the old layout
        // until this line.
        mDetailRoot.setVisibility(detail ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // For an invalid group nothing is loaded and the adapters keep their earlier state.
        if (!app.isInValidGroup()) {
            initData();
        }
    }

    @Override
    public void onPause() {
        // Edit mode is left before the pause, so the activity comes back in the plain list layout.
        performOnPause();
        super.onPause();
    }

    private void performOnPause() {
        closeEditorIfNesscery();
    }

    private void closeEditorIfNesscery() {
        if (isEditing) {
            // performClick runs the right-button listener. In the list layout this flips edit mode
            // off and resets both adapters; if the editor were showing, the same click would start
            // a save instead.
            mTitleBar.getRightButton().performClick();
        }
    }

    private void loadTimingInfo() {
        // Fetches the weekly timers with the current session, which can be null when there is no
        // login info.
        RequestSender.getWeekTimingInfo(this, getSession(), null, new ReqDataTask.RequestInterface() {

            public void onReqSuccess(InputStream in) {
                try {
                    Timing timing;
                    timing = XMLParserUtil.getWeekTimingInfo(in);
                    Log.i(TAG, "error_info:" + timing.error_info);
                    // Only ERROR_OK replaces mTimingItems and rebuilds the lists; any other value
                    // keeps the lists from the last load. Parse exceptions are only printed.
                    if (timing.error.equals("ERROR_OK")) {
                        mTimingItems = timing.timgingItems;
                        set();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqError(AppException e) {
                e.makeToast(TimingActivity.this, app.isVirtual);
                // The lists and adapters keep their previous contents; only mTimingItems is
                // dropped.
                mTimingItems = null;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super, so none of the Activity's own key
        // handling runs and each key-down is reported as unhandled.
        return false;
    }

    protected void set() {
    	// Both lists are cleared in place because the existing adapters hold these same objects.
    	mTimingAc.clear();
    	mTimingPur.clear();
		for (TimingItem timingItem : mTimingItems) {
			// Items of type 00000033 go to mTimingPur only when app.isChinese(); otherwise they
			// are left out of both lists. Every other type goes to mTimingAc.
			if (timingItem.type.equals("00000033")) {
			if (app.isChinese()) {
					mTimingPur.add(timingItem);
				}
			} else {
				mTimingAc.add(timingItem);
			}
		}
		if (mTimingPur != null && mTimingPur.size() >= 1) {
			mListView.setVisibility(View.VISIBLE);
			tvPurTitle.setVisibility(View.VISIBLE);
			// A fresh adapter wraps the shared list on every load, so its toEidt flag starts
			// false.
			mAdapter = new TimingAdapter(TimingActivity.this, mTimingPur);
			mListView.setAdapter(mAdapter);
			ListViewUtil.setListViewHeightBasedOnChildren(mListView);
		} else {
			mListView.setVisibility(View.GONE);
			tvPurTitle.setVisibility(View.GONE);
		}
		if (mTimingAc != null && mTimingAc.size() >= 1) {
			mListView2.setVisibility(View.VISIBLE);
			tvConTitle.setVisibility(View.VISIBLE);
			mAdapter2 = new TimingAdapter(TimingActivity.this, mTimingAc);
			mListView2.setAdapter(mAdapter2);
			ListViewUtil.setListViewHeightBasedOnChildren(mListView2);
		} else {
			mListView2.setVisibility(View.GONE);
			tvConTitle.setVisibility(View.GONE);
		}
    }

    /**
     * Adapter over one of the two shared lists. Its toEidt flag switches every row between toggle
     * mode and delete mode.
     */
    private class TimingAdapter extends BaseAdapter {

        private ArrayList<TimingItem> data;
        private boolean toEidt;
        private Context context;

        public TimingAdapter(Context context, ArrayList<TimingItem> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            // data must be non-null once the adapter is set on a ListView. set() attaches an
            // adapter only with a non-empty list, and the null-data placeholders are never
            // attached.
            return data.size();
        }

        @Override
        public TimingItem getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the id 0.
            return 0;
        }

        public void setEidt(boolean eidt) {
            this.toEidt = eidt;
            // notifyDataSetChanged rebinds the visible rows, and getView applies the flag to each
            // row's holder.
            this.notifyDataSetChanged();
        }

        public boolean isToEdit() {
            return toEidt;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            TimingViewHolder holder;
            // holder.timingItem is fixed to the item at pos when the view is first inflated and is
            // not updated when the view is reused. setImgConfigZone reads that item's type.
            if (convertView == null) {
                holder = new TimingViewHolder(context, data.get(pos));
                convertView = LayoutInflater.from(context).inflate(R.layout.item_timing, null);
                holder.initialize(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TimingViewHolder) convertView.getTag();
            }

            // Order matters here. setData calls setConfig, which sets the toggle's tag to false
            // before setChecked, so a listener left from an earlier binding ignores that change.
            // setToggleButton then sets the tag to true and installs this row's listener.
            setBackgroundResource(convertView, pos);
            setData(holder, pos);
            holder.setEidit(toEidt);
            setHolderListener(holder, pos);
            setToggleButton(pos, holder);

            // A new listener is made on every bind and captures pos. Row clicks act only in edit
            // mode, and setListeners makes the row unclickable while its delete button is out.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (toEidt) {
                        TimingItem item = getItem(pos);
                        // Uses the same type test as set(): type 00000033 opens the editor in
                        // non-AC mode.
                        if (item.type.equals("00000033")) {
							CustomTimingDetailView.isAC = false;
							mDetailRoot.devSwap();
						} else {
							CustomTimingDetailView.isAC = true;
							mDetailRoot.devSwap();
						}
                        // switchToDetailLayout leaves edit mode and stores the taskid before the
                        // editor is filled from the item.
                        switchToDetailLayout(item.taskid);
                        mDetailRoot.editWithTimingItem(item);
                    }
                }
            });
            return convertView;
        }

        /**
         * The toggle's tag decides whether a change is sent. When it is true, the change sends
         * START or STOP for the row's taskid. When it is false, the change was made by code: it is
         * absorbed and the tag goes back to true. For example, a failed request sets the tag to
         * false and then reverts the check; the listener fires once more, finds false, restores
         * true and sends nothing.
         */
        private void setToggleButton(final int pos, final TimingViewHolder holder) {
            holder.toggleButton.setTag(true);
            holder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

                    // When the AC is offline the change is always reverted. With a network, the
                    // dialog's Retry calls setToggleButton again, which resets the tag to true and
                    // replaces the listener.
                    if (!app.checkIfAcOnline(TimingActivity.this)) {
                        if (app.isNetworkConnected()) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(TimingActivity.this);
                            alert.setMessage(getString(R.string.can_not_add_timing_as_network_fault));
                            alert.setNegativeButton(R.string.cancel, null);
                            alert.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    setToggleButton(pos, holder);
                                }

                            });
                            alert.show();
                        }
                        // Reverted inside this callback, the change is not dispatched again, so
                        // the tag stays true and the next tap is sent.
                        holder.toggleButton.setChecked(!isChecked);
                    } else {
                        ToggleButton toggle = holder.toggleButton;
                        boolean tag = (Boolean) toggle.getTag();
                        if (tag) {
                            // The status sent is the new checked state, and the taskid is read by
                            // pos when the request is made.
                            RequestSender.changeWeekTiming(context, getSession(), getItem(pos).taskid,
                                    isChecked ? "START" : "STOP", new ReqDataTask.RequestInterface() {

                                        @Override
                                        public void onReqSuccess(InputStream in) {
                                            try {
                                                Result rs = Result.parse(in);
                                                TimingItem item = getItem(pos);
                                                if (rs.OK()) {
                                                    // The row keeps its own state. The broadcast carries,
                                                    // on a copy, START if any timer in this list with
                                                    // the same mac is started.
                                                    data.get(pos).status = isChecked ? "START" : "STOP";
                                                    sendTimingFlag(holder, item);
                                                    if (!app.isVirtual) {
                                                        Toast.makeText(app,
                                                                getString(R.string.cmd_exe_result_set_success),
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    // On a refusal the tag goes false before the revert,
                                                    // so the listener absorbs the revert instead of
                                                    // sending it.
                                                    holder.toggleButton.setTag(false);
                                                    holder.toggleButton.setChecked(!isChecked);
                                                    if (!app.isVirtual) {
                                                        Toast.makeText(
                                                                app,
                                                                getString(ResourceUtil.getStringId(TimingActivity.this,
                                                                        rs.getErrorCode().toLowerCase())),
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            } catch (AppException e) {
                                                // A parse failure is handled like a refusal: the
                                                // check is reverted and no new request is made.
                                                holder.toggleButton.setTag(false);
                                                holder.toggleButton.setChecked(!isChecked);
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onReqError(AppException e) {
                                            holder.toggleButton.setTag(false);
                                            holder.toggleButton.setChecked(!isChecked);
                                            e.makeToast(app, app.isVirtual);
                                        }
                                    });
                        } else {
                            // The change came from code, so it is absorbed and the tag is reset
                            // for the next user tap.
                            toggle.setTag(true);
                        }
                    }
                }

            });
        }

        /**
         * The holder's delete button calls this listener; pos is captured at bind time.
         */
        private void setHolderListener(final TimingViewHolder holder, final int pos) {
            holder.setOnDeleteListener(new TimingViewHolder.OnDeleteListener() {

                @Override
                public void OnDelete() {
                    // The session is read from app.loginInfo directly rather than through
                    // getSession.
                    RequestSender.delWeekTiming(TimingActivity.this, app.loginInfo.getSession(), getItem(pos).taskid,
                            new ReqDataTask.RequestInterface() {

                                @Override
                                public void onReqSuccess(InputStream in) {
                                    try {
                                        Result rs = Result.parse(in);
                                        if (rs.OK()) {
                                            // data is the mTimingPur or mTimingAc object itself,
                                            // so this removal also shrinks the activity's list,
                                            // and the size checks below see the new count. For
                                            // example, deleting the only AC timer hides tvConTitle
                                            // and mListView2.
                                            data.remove(pos);
                                            // Closes this holder's delete controls before the list
                                            // is rebound.
                                            holder.setEidit(false);
                                            
                                            if (mTimingPur.size() > 0) {
                                                tvPurTitle.setVisibility(View.VISIBLE);
                            					mListView.setVisibility(View.VISIBLE);
                            				} else {
                            					tvPurTitle.setVisibility(View.GONE);
                            					mListView.setVisibility(View.GONE);
                            				}
                            				if (mTimingAc.size() > 0) {
                            					tvConTitle.setVisibility(View.VISIBLE);
                            					mListView2.setVisibility(View.VISIBLE);
                            				} else {
                            					tvConTitle.setVisibility(View.GONE);
                            					mListView2.setVisibility(View.GONE);
                            				}
                                            // Rebinds the remaining rows, so their positions and
                                            // top/middle/bottom backgrounds follow the shorter
                                            // list.
                                            notifyDataSetChanged();
                                            if (!app.isVirtual) {
                                                Toast.makeText(app, getString(R.string.delete_successed),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            // Unlike the other error toasts, this one is shown
                                            // even when app.isVirtual is set.
                                            Toast.makeText(
                                                    app,
                                                    getString(ResourceUtil.getStringId(TimingActivity.this,
                                                            rs.getErrorCode().toLowerCase())), Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    } catch (AppException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onReqError(AppException e) {
                                    e.makeToast(app, app.isVirtual);
                                }
                            });
                }
            });
        }

        private void setData(TimingViewHolder holder, int index) {
            // Binding also broadcasts the status for the item's mac, so every getView call sends
            // one broadcast.
            TimingItem i = getItem(index);
            holder.setData(i);
            sendTimingFlag(holder, i);
        }

        // Broadcasts, on a copy, START if any timer in this list with the item's mac is started.
        private void sendTimingFlag(TimingViewHolder holder, TimingItem item) {
            TimingItem flag = new TimingItem();
            flag.mac = item.mac;
            flag.status = TimingStatus(data, item) ? "START" : "STOP";
            holder.sendTimingStatusChangeBroadcast(flag);
        }

        /**
         * Scans the given list in order for a timer with the same mac string and the status START,
         * and stops at the first match. For example, two rows for mac M with STOP and START give
         * true for either row. Macs are compared as whole strings, so a comma-joined mac matches
         * only an identical string.
         */
        private boolean TimingStatus(ArrayList<TimingItem> timingList, TimingItem timingBean) {
            boolean statusFlag = false;
            for (int i = 0; i < timingList.size(); i++) {

                if (timingBean.mac.equals(timingList.get(i).mac) && "START".equals(timingList.get(i).status)) {
                    statusFlag = true;
                    break;
                }
            }
            return statusFlag;
        }

        private void setBackgroundResource(View v, int pos) {
            // A single row gets the plain background. Otherwise, with a count of 3, pos 0 gets the
            // top selector, pos 1 the middle one and pos 2 the bottom one.
            if (getCount() == 1) {
                v.setBackgroundResource(R.drawable.bg_timing_detail_item_normal);
            } else {
                v.setBackgroundResource(pos == 0 ? R.drawable.selector_timing_item_top : (pos == getCount() - 1 ? R.drawable.selector_timing_item_bottom
                        : R.drawable.selector_timing_item_middle));
            }
        }
    }

    /**
     * Holds the views of one row. It also owns lookup tables: command pairs to icons and
     * temperatures, device macs to nicknames, and day numbers to day names.
     */
    static class TimingViewHolder {
        private View vTimingVerticalLine;
        private TextView txtTime;
        private View imgConfigZone;
        private TextView txtOff;
        private ImageView imgConfigMode;
        private TextView txtConfigTemp;
        private ImageView imgConfigWind;
        private ToggleButton toggleButton;
        private View vMode;
        private TextView txtWeekDay;
        private TextView txtFor;
        ImageView btnDeleteLeft;
        ImageView imgArrow;
        Button btnDelete;

        /**
         * Maps each mac to its nickname across all groups, filled once when the holder is
         * constructed.
         */
        private Map<String, String> macs = new HashMap<String, String>();

        private Map<String, Integer> mWeekMap = new HashMap<String, Integer>();

        private OnDeleteListener deleteListener;

        private Context context;

        /**
         * Static table shared by all rows. Full key:value command pairs map to drawable ids for
         * mode and wind, and to degrees for temperature.
         */
        private static final HashMap<String, Integer> mMap = new HashMap<String, Integer>();

        TimingItem timingItem;

        static {
            // Keys are taken from CustomTimingDetailView's command arrays, so the editor and this
            // table use the same strings. Mode indices 4, 5 and 6 all map to the cloud icon.
            mMap.put(CustomTimingDetailView.TimingDetailDataCenter.sCommandsModeMap[3],
                    R.drawable.ic_songfeng_4timing);
            mMap.put(CustomTimingDetailView.TimingDetailDataCenter.sCommandsModeMap[4],
                    R.drawable.ic_cloud_4timing);
            mMap.put(CustomTimingDetailView.TimingDetailDataCenter.sCommandsModeMap[2],
                    R.drawable.ic_chushi_4timing);
            mMap.put(CustomTimingDetailView.TimingDetailDataCenter.sCommandsModeMap[1],
                    R.drawable.ic_zhire_4timing);
            mMap.put(CustomTimingDetailView.TimingDetailDataCenter.sCommandsModeMap[0],
                    R.drawable.ic_zhileng_4timing);
            mMap.put(CustomTimingDetailView.TimingDetailDataCenter.sCommandsModeMap[5],
                    R.drawable.ic_cloud_4timing);
            mMap.put(CustomTimingDetailView.TimingDetailDataCenter.sCommandsModeMap[6],
                    R.drawable.ic_cloud_4timing);

            // Wind indices 4, 5 and 6 reuse the icons of indices 2, 1 and 0.
            mMap.put(CustomTimingDetailView.TimingDetailDataCenter.sCommandsWindMap[3], R.drawable.ic_wind_auto_tap);
            mMap.put(CustomTimingDetailView.TimingDetailDataCenter.sCommandsWindMap[2], R.drawable.ic_wind3_tap);
            mMap.put(CustomTimingDetailView.TimingDetailDataCenter.sCommandsWindMap[1], R.drawable.ic_wind2_tap);
            mMap.put(CustomTimingDetailView.TimingDetailDataCenter.sCommandsWindMap[0], R.drawable.ic_wind1_tap);
            mMap.put(CustomTimingDetailView.TimingDetailDataCenter.sCommandsWindMap[4], R.drawable.ic_wind3_tap);
            mMap.put(CustomTimingDetailView.TimingDetailDataCenter.sCommandsWindMap[5], R.drawable.ic_wind2_tap);
            mMap.put(CustomTimingDetailView.TimingDetailDataCenter.sCommandsWindMap[6], R.drawable.ic_wind1_tap);

            // 初始化commands中设置温度的数值，使其能够和text对应
            for (int i = 16; i < 31; i++) {
                // f and s are ints, and StringBuilder.append(int) writes their decimal digits. For
                // i = 16, f = 1 + 48 = 49 and s = 6 + 48 = 54, so the key is "20e002:4954", mapped
                // to 16.
                int f = i / 10 + 0x30;
                int s = i % 10 + 0x30;
                StringBuilder sb = new StringBuilder();
                sb.append("20e002:").append(f).append(s);
                // Covers 16 through 30 inclusive. A temperature pair that is not among these keys
                // falls back to 16 in setImgConfigZone.
                mMap.put(sb.toString(), i);
            }
        }

        public interface OnDeleteListener {
            public void OnDelete();
        }

        /**
         * Builds the mac map from AppContext.gloableGroupList, which must be non-null when a row
         * is first inflated.
         */
        public TimingViewHolder(Context c, TimingItem item) {
            context = c;
            this.timingItem = item;
            initMacs();
            initWeekMap();
        }

        private void initWeekMap() {
            // Keys are the day numbers used in TimingItem.period: 1 is Monday and 7 is Sunday.
            mWeekMap.put("1", R.string.string_monday);
            mWeekMap.put("2", R.string.string_tuesday);
            mWeekMap.put("3", R.string.string_wednesday);
            mWeekMap.put("4", R.string.string_thursday);
            mWeekMap.put("5", R.string.string_friday);
            mWeekMap.put("6", R.string.string_saturday);
            mWeekMap.put("7", R.string.string_sunday);
        }

        public void initMacs() {
            AppContext c = (AppContext) this.context.getApplicationContext();
            // A mac that appears on several devices keeps the nickname of the last device visited.
            for (Group g : c.gloableGroupList) {
                for (Device info : g.getDevList()) {
                    macs.put(info.mac, info.nickName);
                }
            }
        }

        public void setOnDeleteListener(OnDeleteListener deleteListener) {
            this.deleteListener = deleteListener;
        }

        /**
         * findViews must run before setListeners, which uses btnDeleteLeft and btnDelete.
         */
        public void initialize(View v) {
            findViews(v);
            setListeners(v);
            this.hidePurWidgets();
        }

        void hidePurWidgets() {
            timingItem.type.equals("00000033");
        }

        public void findViews(View v) {
            vMode = v.findViewById(R.id.v_mode);
            vTimingVerticalLine = v.findViewById(R.id.v_timing_vertical_line);
            txtTime = (TextView) v.findViewById(R.id.txtTime);
            imgConfigZone = v.findViewById(R.id.imgZone);
            txtOff = (TextView) v.findViewById(R.id.txtOff);
            imgConfigMode = (ImageView) v.findViewById(R.id.imgMode);
            txtConfigTemp = (TextView) v.findViewById(R.id.txtTempratrue);
            imgConfigWind = (ImageView) v.findViewById(R.id.imgWind);
            toggleButton = (ToggleButton) v.findViewById(R.id.toggleButton);
            txtWeekDay = (TextView) v.findViewById(R.id.txtWeekDay);
            txtFor = (TextView) v.findViewById(R.id.txtFor);
            btnDeleteLeft = (ImageView) v.findViewById(R.id.btnLeftDelete);
            imgArrow = (ImageView) v.findViewById(R.id.arrow);
            btnDelete = (Button) v.findViewById(R.id.btnDelete);
        }

        private void setListeners(final View v) {
            // The tag records whether the delete button is out; it starts false.
            btnDeleteLeft.setTag(false);
            btnDeleteLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Each tap inverts the tag. Going from false to true hides the arrow, locks
                    // row clicks, rotates the icon and slides the delete button in; the opposite
                    // tap undoes each step.
                    Boolean toDelete = !(Boolean) btnDeleteLeft.getTag();
                    if (toDelete) {
                        imgArrow.setVisibility(View.GONE);
                        // With row clicks locked, a tap on the row can't open the editor while the
                        // delete button is showing.
                        v.setClickable(false);
                        ADAnimationUtils.rotateRight(btnDeleteLeft);
                        ADAnimationUtils.rightIn(btnDelete);
                    } else {
                        v.setClickable(true);
                        imgArrow.setVisibility(View.VISIBLE);
                        ADAnimationUtils.rotateBackFromRight(btnDeleteLeft);
                        ADAnimationUtils.rightOut(btnDelete);
                    }
                    btnDeleteLeft.setTag(toDelete);
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // No request is made unless the adapter has set a listener.
                    if (deleteListener != null) {
                        deleteListener.OnDelete();
                    }
                }
            });
        }

        public void setData(TimingItem i) {
            setTime(i);
            setConfig(i);
            setWeek(i);
            setFor(i);
        }

        private void setFor(TimingItem item) {
            // Names the devices the timer is for by matching each comma-separated mac against
            // every device in every group. Names follow the group and device order, not the order
            // of the mac string.
            StringBuilder sb = new StringBuilder();
            String s = item.mac;
            if (s != null) {
                String[] sArr = s.split(",");
                for (Group g : ((AppContext) context.getApplicationContext()).gloableGroupList) {
                    for (Device info : g.getDevList()) {
                        for (int i = 0; i < sArr.length; i++) {
                            if (sArr[i].equals(info.mac)) {
                                if (sb.length() > 0) {
                                    sb.append(",");
                                }
                                sb.append(info.nickName);
                            }
                        }
                    }
                }

            }
            if (sb.length() > 0) {
                txtFor.setText(
                        context.getString(R.string.timing_label_for) + sb.toString().replaceAll("null,", ""));
            } else {
                txtFor.setText("");
            }
        }

        private void setWeek(TimingItem item) {

            StringBuilder sb = new StringBuilder();
            // period is a comma list of day numbers. For example, "1,3,5" shows the repeat label
            // followed by Monday,Wednesday,Friday.
            String s = item.period;
            if (s != null) {
                String[] sArr = s.split(",");
                for (int i = 0; i < sArr.length; i++) {
                    sb.append(context.getString(mWeekMap.get(sArr[i])));
                    if (i < sArr.length - 1) {
                        sb.append(",");
                    }
                }
            }
            // A null period gives no days, so the repeat label is followed by the single string.
            if (sb.length() > 0) {
                txtWeekDay.setText(
                        context.getString(R.string.timing_detail_label_timing_repeat) + sb.toString());
            } else {
                txtWeekDay.setText(context.getString(R.string.timing_detail_label_timing_repeat)
                        + context.getString(R.string.single));
            }
        }

        public void setTime(TimingItem i) {
            this.txtTime.setText(i.time);
        }

        public void setConfig(TimingItem i) {
            // The tag is set false first, so the toggle listener from an earlier binding absorbs
            // this setChecked.
            this.banToggleCheckHandleEvent();
            this.toggleButton.setChecked(!i.isOff());
            setImgConfigZone(i.command);
        }

        public void sendTimingStatusChangeBroadcast(TimingItem i) {
            if (i != null) {
                // Sent through LocalBroadcastManager, so it stays inside this app's process. It
                // carries !isOff() and the mac.
                Intent intent = new Intent(
                        "com.galdarix.internet.conditioner.v2.action.BROADCAST_ACTION_TIMING_STATUS_CHANGE");
                intent.putExtra("com.galdarix.extra.EXTRA_TIMING_STATUS", !i.isOff());
                intent.putExtra("com.galdarix.extra.EXTRA_TIMING_MAC", i.mac);
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            }
        }

        public void showConfigs() {
            imgConfigZone.setVisibility(View.VISIBLE);
            txtOff.setVisibility(View.INVISIBLE);
        }

        public void hideConfigs() {
            imgConfigZone.setVisibility(View.INVISIBLE);
            txtOff.setVisibility(View.VISIBLE);
        }

        /**
         * Edit mode shows the delete icon and arrow and hides the toggle. Leaving edit mode resets
         * the delete icon's tag and hides the delete button, so the row opens closed the next
         * time.
         */
        public void setEidit(boolean eidt) {
            // Stops any rotation still running from the delete toggle.
            this.btnDeleteLeft.clearAnimation();
            this.btnDeleteLeft.setVisibility(eidt ? View.VISIBLE : View.GONE);
            this.imgArrow.setVisibility(eidt ? View.VISIBLE : View.GONE);
            this.toggleButton.setVisibility(eidt ? View.GONE : View.VISIBLE);
            if (!eidt) {
                this.btnDeleteLeft.setTag(eidt);
                if (this.btnDelete.getVisibility() != View.INVISIBLE) {
                    this.btnDelete.setVisibility(View.INVISIBLE);
                }
            }
        }

        private void setImgConfigZone(String commands) {
            if (commands != null) {
                System.out.println("commands is " + commands);
                // commands is a comma list of key:value pairs. The loop stops one short, so the
                // last entry is never read, and each pair is looked up whole in mMap. For example,
                // "20e001:30e002,20e002:4954,X" shows the configs with temperature 16 and ignores
                // X.
                String[] cs = commands.split(",");
                for (int i = 0; i < cs.length - 1; i++) {
                    String[] s = cs[i].split(":");
                    if (s[0].equals("20e007")) {
                        // For a type 00000033 item (the holder's fixed item) the mode, temperature
                        // and wind views are hidden.
                        if (timingItem.type.equals("00000033")) {
                            imgConfigMode.setVisibility(View.INVISIBLE);
                        } else {
                            imgConfigMode.setVisibility(View.VISIBLE);
                            if (mMap.get(cs[i]) != null) {
                                imgConfigMode.setImageResource(mMap.get(cs[i]));
                            }
                        }
                    } else if (s[0].equals("20e002")) {
                        if (timingItem.type.equals("00000033")) {
                            txtConfigTemp.setVisibility(View.INVISIBLE);
                        } else {
                            txtConfigTemp.setVisibility(View.VISIBLE);
                            // 16 is shown when the pair is not in mMap.
                            int temp = 16;
                            if (mMap.get(cs[i]) != null) {
                                temp = mMap.get(cs[i]);
                            }
                            txtConfigTemp.setText(temp + "");
                        }
                    } else if (s[0].equals("20e004")) {
                        if (timingItem.type.equals("00000033")) {
                            imgConfigWind.setVisibility(View.INVISIBLE);
                        } else {
                            imgConfigWind.setVisibility(View.VISIBLE);
                            if (mMap.get(cs[i]) != null) {
                                imgConfigWind.setImageResource(mMap.get(cs[i]));
                            }
                        }
                    } else if (s[0].equals("20e001")) {
                        if (cs[i].equals("20e001:30e002")) {// 开机
                            showConfigs();
                        } else if (cs[i].equals("20e001:30e001")) {// 关机
                            hideConfigs();
                        }
                    } else {
                        // Unrecognised keys hide the configs only for type 00000033 items.
                        if (timingItem.type.equals("00000033")) {
                            hideConfigs();
                        }
                    }
                }
            }
        }

        private void banToggleCheckHandleEvent() {
            // A false tag makes the toggle listener treat the next change of the check as one made
            // by code.
            toggleButton.setTag(false);
        }
    }

    /**
     * Returns null when there is no login info or when reading it throws.
     */
    private String getSession() {
        String sessionId = null;
        try {
            sessionId = (((AppContext) getApplication()).loginInfo != null)
                    ? ((AppContext) getApplication()).loginInfo.getSession() : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sessionId;
    }

    /**
     * The dialog is non-cancelable, so only the confirm button closes it.
     */
    private void showMessage(int stringOperationForbiddenValidGroup) {
        String msg = getResources().getString(stringOperationForbiddenValidGroup);
        new AlertDialog.Builder(this).setMessage(msg)
                .setNegativeButton(getString(R.string.confirm), null).setCancelable(false).create().show();
    }

    /**
     * Prints the distance between two nearby points, about 0.009 km (roughly 9 m).
     */
    public static void main(String[] args) {
        System.out.print(getDistatce(36.140275, 36.140248, 120.432148, 120.432054));
    }

    /**
     * Haversine great-circle distance on a sphere of radius 6371 km, returned in km. The arguments
     * come as both latitudes, then both longitudes, all in degrees.
     */
    public static double getDistatce(double lat1, double lat2, double lon1, double lon2) {
        double R = 6371; // km
        double dLat = (lat2 - lat1) * Math.PI / 180;
        double dLon = (lon2 - lon1) * Math.PI / 180;
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1 * Math.PI / 180)
                * Math.cos(lat2 * Math.PI / 180) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // c is the central angle in radians. Using atan2 of the two square roots keeps it stable
        // for the very small angles between nearby points.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = R * c;
        return d;
    }
}
