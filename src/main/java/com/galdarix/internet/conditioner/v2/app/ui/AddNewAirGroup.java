/*
 * Lets the user name a new air group and hands that name back to the calling screen as an activity
 * result under "group_name". The BaseActivity hooks inflate the layout, find the views and attach
 * the listeners. A text watcher caps the input while typing. The right title button checks the
 * name against the app's existing groups before returning it, and falls back to the layout's hint
 * when the field was never focused.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.common.StringUtils;
import com.itotem.loghandler.Log;

public class AddNewAirGroup extends BaseActivity implements View.OnClickListener{

	private EditText content;
	private Button buttonLeft,buttonRight;
	/**
	 * Read from the layout before any focus change replaces it, then used as the default group
	 * name.
	 */
	private String hint;
	private ImageView delete;
	/**
	 * Set the first time the field gains focus and never reset; from then on an empty name is
	 * rejected instead of falling back to the hint.
	 */
	private boolean isChangeFocus = false;
	@Override
	protected void processLogic() {
		content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					delete.setVisibility(View.VISIBLE);
					// Focus swaps in a white length prompt as the hint, which is why the original
					// hint is captured in findViewById first.
					content.setHintTextColor(0xFFFFFFFF);
					content.setHint(R.string.hint_max_input_text_size_ten);
					isChangeFocus = true;
				}
			}
		});
		delete.setOnClickListener(this);
		content.setOnClickListener(this);
		buttonLeft.setOnClickListener(this);
		buttonRight.setOnClickListener(this);
	}

	@Override
	protected void findViewById() {
		content = (EditText) findViewById(R.id.id_content);
		hint = content.getHint().toString();
		buttonLeft = (Button) findViewById(R.id.title_child_left);
		buttonRight = (Button) findViewById(R.id.title_child_right);
		delete = (ImageView) findViewById(R.id.id_content_delete);
		// Limits the group name to ten words by dropping the last typed character
		content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Saves the pre-edit text so afterTextChanged can count its words.
				temp = s;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				 selectionStart = content.getSelectionStart();
				 selectionEnd = content.getSelectionEnd();
				 if (StringUtils.getWordCount(temp.toString()) > 10) {
					 // Removes the character just before the cursor; for example, with the cursor
					 // at 11 it deletes from index 10 to the selection end.
					 s.delete(selectionStart - 1, selectionEnd);
					 int tempSelection = selectionStart;
					 content.setText(s);
					 // setText resets the cursor, so the position saved before the rewrite is put
					 // back.
					 content.setSelection(tempSelection);
					 content.setTextKeepState(s);
				 }
			}
		});
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_add_new_group);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_child_left:
			finish();
			break;
		case R.id.title_child_right:
			String groupName = content.getText().toString();
			// Once the field has had focus, an empty name shows a prompt and keeps the screen
			// open.
			if(isChangeFocus && "".equals(groupName)){
				showMessage(getResources().getString(R.string.prompt),getString(R.string.string_hint_input_group_name));
				break;
			}
			if(!isChangeFocus && TextUtils.isEmpty(groupName)){
				groupName = hint;
			}
			// A duplicate name opens a dialog whose confirm button closes the screen without
			// setting a result.
			if(app.getGroupByName(groupName) != null){
				Log.i("AddNewAirGroup", "app.getGroupByName(groupName)..." + app.getGroupByName(groupName));
				showMessage(getString(R.string.string_prompt_group_add_fail), getString(R.string.string_prompt_has_exsit_group),
						getString(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						},
						"", null);
				break;
			}
			addNewGroup(groupName);
			finish();
			break;
		case R.id.id_content_delete:
			this.content.setText("");
			break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	private void addNewGroup(String groupName){
		Intent intent = new Intent();
		intent.putExtra("group_name", groupName);
		// This only records the result; the caller's finish() afterwards delivers it.
		setResult(RESULT_OK, intent);
	}
}
