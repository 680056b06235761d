/*
 * Lists push messages for the user. In virtual mode it builds two sample messages from string
 * resources, only when the app language is Chinese. Otherwise it reads every row of the message
 * provider and reloads the whole list whenever the provider reports a change. The edit button
 * toggles mCanEditor, which is passed to the adapter and turns item clicks on or off. Tapping an
 * item marks it read and opens MessageInfoActivity. In virtual mode this is done for a result, so
 * that position can be removed when it comes back. Outside Chinese locales the back button is
 * hidden and keys are not passed on, and switching away from a Chinese locale closes the screen.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.adapter.MessageAdapter;
import com.galdarix.internet.conditioner.v2.app.bean.MessageInfo;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.dao.HaierProvider;
import com.itotem.loghandler.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 给用户的推送提醒界面
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "MessageActivity";
	private ListView mMsgLv;
	private Button mEditor, mBtn_Back;
	/**
	 * Edit-mode flag, false at start; it is pushed to the adapter and decides whether item clicks
	 * open details.
	 */
	private boolean mCanEditor = false;
	private List<MessageInfo> mMsgs;
	private MessageAdapter adapter;
	private ContentResolver resolver;
	private SharedPreferencesUtil spUtil;
	private MessageContentObserver msgCOB;
	
	/**
	 * Used both as the request code and as the result code that onActivityResult checks.
	 */
	private final static int VIRTUAL_CODE = 20;
	
	@Override
	protected void processLogic() {
		spUtil = SharedPreferencesUtil.getInstance(this);
		if(app.isVirtual){
			mMsgs = new ArrayList<MessageInfo>();
			// Both sample messages get the current time, to the minute.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            if(app.isChinese()){
            	mMsgs.add(new MessageInfo(getString(R.string.string_virtual_msg_title1),
            			getString(R.string.string_virtual_msg_content1), df.format(new Date()), 0, 0, ""));
            	mMsgs.add(new MessageInfo(getString(R.string.string_virtual_msg_title2),
            			getString(R.string.string_virtual_msg_content2), df.format(new Date()), 0, 0, ""));
            }
            // resolver is never assigned in this branch, so the adapter receives null.
            adapter = new MessageAdapter(context, mMsgs, mCanEditor,resolver,app); 
            Log.i(TAG, "mMsgs: " + mMsgs.toString());
		}else{
			mMsgs = new ArrayList<MessageInfo>();
			// resolver has to be set before initDataForProvider, which queries through it.
			resolver = getContentResolver();
			initDataForProvider();
			adapter = new MessageAdapter(context, mMsgs, mCanEditor,resolver,app);
			msgCOB = new MessageContentObserver(new Handler());
	        // notifyForDescendants is true, so changes under child URIs of the message URI also
	        // trigger a reload.
	        resolver.registerContentObserver(HaierProvider.Message.CONTENT_URI, true, msgCOB);
		}
        // In virtual mode outside Chinese no adapter is set, and the list shows nothing.
        if(!app.isVirtual || app.isChinese()){
        	mMsgLv.setAdapter(adapter);
        }
		
		setAllOnClickListener();
	}

	/**
	 * Appends every provider row to mMsgs without clearing it first, so callers that reload clear
	 * the list beforehand. Rows come highest _id first.
	 */
	private void initDataForProvider() {
		Cursor cursor = null;
		try{
			String sortOrder = "_ID DESC";
			cursor = resolver.query(HaierProvider.Message.CONTENT_URI, null, null, null, sortOrder);
			while (cursor.moveToNext()) {
				int msgType = cursor.getInt(cursor.getColumnIndex("MESSAGETYPE"));
				String msgId = cursor.getString(cursor.getColumnIndex("_id"));
				String msgContent = cursor.getString(cursor.getColumnIndex("MESSAGECONTENT"));
				String msgTitle = cursor.getString(cursor.getColumnIndex("MESSAGETITLE"));
				String msgContentOri = cursor.getString(cursor.getColumnIndex("MESSAGECONTENTORI"));
				String msgTime = cursor.getString(cursor.getColumnIndex("MESSAGETIME"));
				String msgMac = cursor.getString(cursor.getColumnIndex("MAC"));
				// Air warning messages get a fixed title and show the content as original text
				if(msgType == 1){
					msgTitle = getString(R.string.string_air_warn);
					msgContentOri = msgContent;
				}
				// Read state is stored as an int; the click handler sets it to 1.
				int msgRead = cursor.getInt(cursor.getColumnIndex("MESSAGEREAD"));
					
				MessageInfo messageInfo = new MessageInfo(msgTitle, msgContent, msgTime, msgRead,
						msgType, msgMac);
				messageInfo.origMsg = msgContentOri;
				messageInfo.setId(msgId);
				mMsgs.add(messageInfo);
			}
		}finally{
			// The finally block closes the cursor even if a column lookup throws part way through.
			if(cursor != null){
				try{
					cursor.close();
					Log.i(TAG, "initDataForProvider cursor is close");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void findViewById() {
		mMsgLv = (ListView) findViewById(R.id.message_lv);
		mEditor = (Button) findViewById(R.id.title_child_right);
		mBtn_Back = (Button) findViewById(R.id.title_child_left);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_message);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Outside Chinese locales the back button is hidden, and onKeyDown below also swallows key
		// presses.
		if(!isChinese()){
			mBtn_Back.setVisibility(View.GONE);
		}
	}
	
	public void setAllOnClickListener() {
		mEditor.setOnClickListener(this);
		mBtn_Back.setOnClickListener(this);
		setAdaoterListener();
	}

	private void setAdaoterListener() {
		// In edit mode the item listener is removed, so taps no longer open the detail screen.
		if (!mCanEditor) {
			mMsgLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					Intent intent1 = new Intent(MessageActivity.this, MessageInfoActivity.class);
					// position indexes mMsgs directly, and the adapter was built on this same
					// list.
					final MessageInfo messageInfo = mMsgs.get(position);
					// Only the in-memory object is marked read here.
					messageInfo.isRead = 1;
					adapter.notifyDataSetChanged();
					if(app.isVirtual){
						
						// Virtual messages have no provider id, so their list position is used as
						// the id; the detail screen returns it in the "position" extra.
						messageInfo.setId(String.valueOf(position));
						intent1.putExtra("msgInfo", messageInfo);
						startActivityForResult(intent1, VIRTUAL_CODE);
					}else{
						intent1.putExtra("msgInfo", messageInfo);
						startActivity(intent1);
					}
				}
			});
			
		} else {
			mMsgLv.setOnItemClickListener(null);
		}

	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Closes only on a change from a Chinese country (as saved in onStop) to a non-Chinese
		// one.
		if(app.isChinese(spUtil.getLastUserLanguageInfo()) && ! app.isChinese(newConfig.locale.getCountry())){
			finish();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Saved country is what onConfigurationChanged compares against.
		spUtil.saveLastUserLanguageInfo(getResources().getConfiguration().locale.getCountry());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_child_left:
			finish();
			break;
		case R.id.title_child_right:
			mCanEditor = !mCanEditor;
			if (mCanEditor) {
				mEditor.setText(getString(R.string.ok));
			} else {
				mEditor.setText(getString(R.string.edit));
			}
			setAdaoterListener();
			adapter.setEditorState(mCanEditor);
			adapter.notifyDataSetChanged();
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches on resultCode; the "position" extra is parsed as an int, so "1" removes the
		// second message. A non-numeric value throws NumberFormatException.
		if(resultCode == VIRTUAL_CODE){
			int position = Integer.valueOf(data.getStringExtra("position"));
			mMsgs.remove(position);
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// The observer is registered only outside virtual mode, so it is unregistered only there.
		if(!app.isVirtual){
			if(resolver != null){
				resolver.unregisterContentObserver(msgCOB);
			}
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(isChinese()){
			return super.onKeyDown(keyCode, event);
		}else{
			// Keys, back included, never reach super here, so back does not close the screen in
			// non-Chinese locales.
			return false;
		}
	}
	
	public boolean isChinese() {
		// CN and TW, as everywhere in the app: there this screen is opened from settings.
		return app.isChinese();
	}
	
	/**
	 * Runs on the Handler created in processLogic. Each change clears mMsgs and reloads all rows
	 * from the provider before refreshing the adapter.
	 */
	private class MessageContentObserver extends ContentObserver{

		public MessageContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			mMsgs.clear();
			initDataForProvider();
            adapter.notifyDataSetChanged();  
            super.onChange(selfChange);
		}
	}
}
