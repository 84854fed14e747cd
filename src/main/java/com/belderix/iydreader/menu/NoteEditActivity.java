/*
 * Shows a passage of book text beside an editable remark and hands the edited remark back to the
 * reader screen. onCreate fills both views from the launching intent's extras, focuses the remark
 * field and asks for the soft keyboard. Confirm starts IydReaderActivity carrying the bookmark id,
 * the remark text and an isNote flag, then closes this screen. Back only closes it.
 */
package com.belderix.iydreader.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belderix.iydreader.R;
import com.belderix.iydtools.app.IydBaseActivity;

import ui.IydReaderActivity;

public class NoteEditActivity extends IydBaseActivity {

    private TextView contentTextView;
    private EditText remarkEditText;

    private long id;
    private String content;
    private String remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booknote_edit_layout);
        initView();
        initListeners();
        // With no extras, id stays 0 and content and remark stay null; the views are still filled
        // from those values.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getLong("bookmarkId");
            content = bundle.getString("content");
            remark = bundle.getString("remark");
        }
        contentTextView.setText(content);
        remarkEditText.setText(remark);
        // Focus goes to the remark field before the window asks for the keyboard, so the keyboard
        // opens for that field.
        remarkEditText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void initView() {
        // The enter animation is set here because onCreate calls initView right after
        // setContentView.
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        contentTextView = (TextView) findViewById(R.id.content_string_textview);
        remarkEditText = (EditText) findViewById(R.id.note_edit_edittext);
    }

    private void initListeners() {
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
                // The edited remark leaves this screen only through these extras; bookmarkId
                // repeats the id received in onCreate, or 0 if none arrived.
                Intent intent = new Intent(NoteEditActivity.this, IydReaderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("bookmarkId", id);
                bundle.putString("remark", remarkEditText.getText().toString());
                bundle.putBoolean("isNote", true);
                intent.putExtras(bundle);
                startActivity(intent);
                NoteEditActivity.this.finish();
                // The transition is overridden after finish() so that it applies to this screen
                // closing, matching the back button.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        contentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The remark field's window token is used because that field holds the keyboard
                // input.
                inputMethodManager.hideSoftInputFromWindow(remarkEditText.getWindowToken(), 0);
            }
        });
    }
}
