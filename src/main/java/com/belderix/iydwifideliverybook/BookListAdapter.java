/*
 * Shows one list row per BookProgress. The adapter holds the list it is given, and setBooks can
 * swap it and then trigger a redraw. For each row it inflates or reuses the row layout and fills
 * in the book name and the text after the last dot as the format. It also sets an alternating
 * background and the download percentage. The item id is just the position, so ids follow the
 * order of whatever list is current.
 */
package com.belderix.iydwifideliverybook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class BookListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The list is held by reference, not copied. Changes made to it elsewhere appear only after
	 * notifyDataSetChanged runs, as setBooks does.
	 */
	private ArrayList<BookProgress> books;

	public BookListAdapter(Context context,ArrayList<BookProgress>books) {
		this.context = context;
		this.books=books;
	}
	public void setBooks(ArrayList<BookProgress>books){
		this.books=books;
		this.notifyDataSetChanged();
	}
	public int getCount() {
		return books.size();
	}

	public Object getItem(int arg0) {
		return books.get(arg0);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// A recycled row already carries its ViewHolder as a tag, so the findViewById lookups run
		// once per inflated row rather than on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.wifi_booklist_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.bookNameView = (TextView) convertView
					.findViewById(R.id.book_name_textivew);
			viewHolder.percentView = (TextView) convertView
					.findViewById(R.id.prcent_textview);
			viewHolder.formatView = (TextView) convertView
					.findViewById(R.id.format_textview);
			viewHolder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.wifi_book_item_layout);
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}
		String bookname=books.get(position).getBookName();
		
		// lastIndexOf gives -1 when there is no dot, so +1 gives 0 and the whole name becomes the
		// format. For example, "novel.epub" gives "epub".
		String form=bookname.substring(bookname.lastIndexOf(".")+1);
		
		viewHolder.bookNameView.setText(bookname);
		viewHolder.formatView.setText(form);
		// Even and odd positions alternate between two colors, so neighbouring rows stand apart.
		if (position % 2 == 0) {
			viewHolder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.iyd_reader_bg_12_text));
		} else {
			viewHolder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.iyd_note_bottom_button_layout_gray));
		}
		
		// Multiplying before dividing keeps integer precision. 512 of 2048 bytes gives 51200 /
		// 2048 = 25, while dividing first would give 0.
		long percent=books.get(position).getDownloaded()*100/books.get(position).getContentLength();
		if(percent==100){//下载完成变色
			viewHolder.percentView.setTextColor(context.getResources().getColor(R.color.color_363636));
		}else{
			viewHolder.percentView.setTextColor(context.getResources().getColor(R.color.light_setting_system_button_green));
		}
		// Only 0 to 99 shows a percentage and exactly 100 shows the completion label. Any other
		// value leaves the text as it was.
		if(percent>=0&&percent<100){
			viewHolder.percentView.setText(percent+"%");
		}else if(percent==100){
			viewHolder.percentView.setText("完成");
		}
		return convertView;
	}

	public class ViewHolder {

		public TextView bookNameView;
		public TextView percentView;
		public TextView formatView;
		public LinearLayout itemLayout;
	}

}
