/*
 * Shows a note's quoted content as read-only text and lets the user edit its remark. The note's
 * values arrive as intent extras "bookmarkId", "content" and "remark". Confirming returns result
 * code 1 with the same id and the edited remark. Back closes the screen without setting a result.
 * The soft keyboard is forced open on entry, and tapping the content text hides it.
 */
package com.belderix.iydbooknote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belderix.iydtools.app.IydBaseActivity;

public class BookNoteEditActivity extends IydBaseActivity{

	private EditText remarkEdit;
	private TextView contentView;
	private String content, remark;
	private long id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.note_edit_layout);
		
		initView();
		bindClickListeners();
		
		// Without extras, id stays 0 and content and remark stay null, so both views show empty
		// text.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			id = bundle.getLong("bookmarkId");
			content = bundle.getString("content");
			remark = bundle.getString("remark");
		}
		
		contentView.setText(content);
		remarkEdit.setText(remark);
		remarkEdit.requestFocus();
			
		// ALWAYS_VISIBLE opens the keyboard as soon as the window gains focus, so the focused
		// remark field can be typed into at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	private void initView() {
		// Slide-in animation on entry; each finish() below applies the reverse pair.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		contentView = (TextView) findViewById(R.id.content_string_textview);
		remarkEdit = (EditText) findViewById(R.id.note_edit_edittext);
	}
	
	private void bindClickListeners() {
		findViewById(R.id.note_top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		findViewById(R.id.note_edit_ensure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("bookmarkId", id);
				intent.putExtra("remark", remarkEdit.getText().toString());
				// The result code is the literal 1, not RESULT_OK (-1), so the caller must test
				// for 1. The id is sent back so the caller knows which note the remark belongs to.
				setResult(1, intent);
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		
		// 处理软件盘状态的问题
		contentView.setOnClickListener(new View.OnClickListener() {
			private InputMethodManager imm;
			@Override
			public void onClick(View v) {
				imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// The remark field's window token is used because both views share this activity's
				// window; flag 0 hides the keyboard unconditionally.
				imm.hideSoftInputFromWindow(remarkEdit.getWindowToken(), 0);
			}
		});
	}
}
