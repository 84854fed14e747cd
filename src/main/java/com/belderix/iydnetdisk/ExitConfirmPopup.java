/*
 * Builds a full-width confirmation popup from the delete_book_popup layout, hides its
 * file-deletion checkbox and sets the message to a download prompt. Subclasses supply onConfirm
 * and onCancel. Each button runs its hook and then dismisses the window. The window is built once
 * in the constructor, so the same instance can be shown again after it is dismissed.
 */
package com.belderix.iydnetdisk;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

public abstract class ExitConfirmPopup{
	
	private TextView titleView;
	private TextView messageView;
	private Button okButton;
	private Button cancelButton;
	private CheckBox deleteFileCheckBox;

	private Context mContext;
	
	private PopupWindow popupWindow;
	
	public ExitConfirmPopup(Context context) {
		this.mContext = context;
		// init must run here so popupWindow exists before show or either click listener can reach
		// it.
		init();
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.delete_book_popup, null);
		view.setBackgroundColor(mContext.getResources().getColor(R.color.theme_bg_pop));
		titleView = (TextView) view.findViewById(R.id.delete_title_textview);
		titleView.setTextColor(mContext.getResources().getColor(R.color.theme_text_pop));
		titleView.setText(mContext.getResources().getString(R.string.str_common_prompt));
		
		messageView = (TextView) view.findViewById(R.id.delete_msg_textview);
		messageView.setTextColor(mContext.getResources().getColor(R.color.theme_text_pop));
		messageView.setText(R.string.str_net_disk_download_prompt);
		
		deleteFileCheckBox = (CheckBox) view.findViewById(R.id.delete_file_checkbox);
		// The shared layout has a checkbox that this prompt does not use, so it is removed from
		// layout rather than just made invisible.
		deleteFileCheckBox.setVisibility(View.GONE);
		
		okButton = (Button) view.findViewById(R.id.delete_ok);
		cancelButton = (Button) view.findViewById(R.id.delete_cancel);

		okButton.setBackgroundResource(R.drawable.disk_background_opposite);
		cancelButton.setBackgroundResource(R.drawable.disk_btn_background);
		view.findViewById(R.id.titleBodySpliteLine).setBackgroundColor(mContext.getResources().getColor(R.color.theme_bg_pop_division_line));

		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The subclass hook runs before dismiss; the cancel button keeps the same order.
				onConfirm();
				popupWindow.dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCancel();
				popupWindow.dismiss();
			}
		});
		
		// Full width, content height, and focusable (the last argument) so the buttons get input;
		// outside touches are enabled on the next line.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
	}
	
	public void show(View parent, int y) {
		// Nothing is shown without an anchor, and a finishing Activity is skipped because
		// attaching a new window to it can fail.
		if (popupWindow == null || parent == null) {
			return;
		}
		if (mContext instanceof Activity) {
			if (((Activity)mContext).isFinishing()) {
				return;
			}
		}
		// Placed against the bottom edge of the parent's window and raised by y pixels; x is 0
		// because the width already fills the screen.
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, y);
	}
	
	/**
	 * Runs on the click from the OK button, before the window closes.
	 */
	public abstract void onConfirm();
	public abstract void onCancel();
	
}
