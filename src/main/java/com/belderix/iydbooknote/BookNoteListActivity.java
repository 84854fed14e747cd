/*
 * Lists the books that have notes, one row per book showing its cover, name, note count and latest
 * update date. onCreate posts GetBookNoteListEvent. Its reply handler turns the book-to-notes map
 * into BookNoteGroup objects, sorts them and calls updateEmptyState, which shows either the list
 * or the empty layout. Tapping a row opens NewBookNoteActivity for a result. On return, the
 * reported row is removed and the whole list is requested again. The adapter reads the activity's
 * bookGroups field directly, so replacing that field and notifying the adapter is all a refresh
 * needs.
 */
package com.belderix.iydbooknote;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydcore.event.booknote.GetBookNoteListEvent;
import com.belderix.iydcore.event.bookmark.BookNoteChangedEvent;
import com.belderix.iydcore.event.bookmark.DeleteBookNoteEvent;
import com.belderix.iydcore.newsearch.NewSearchActivity;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.utils.IydLog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class BookNoteListActivity extends IydBaseActivity {

	private ListView noteListView;
	private List<BookNoteGroup> bookGroups;
	private BookNoteListAdapter adapter;
	/**
	 * One flag per book group. It is reallocated, all false, to the current group count each time
	 * updateEmptyState runs.
	 */
	private boolean checkedStates[];
	private FrameLayout listContainer;
	private LinearLayout noDataLayout;
	private ImageView backButton;
	private ImageView searchButton;
	private ImageView homeButton;
	private TextView bookNameView;
	private WebView webView;
	private FrameLayout menuBarLayout;
	private TextView exportTextView;
	private FrameLayout closeLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booknote_layout);
		initView();
		bindListeners();
		// The event carries this class so the reply handler can skip replies that were posted for
		// other screens.
		mEvent.post(new GetBookNoteListEvent(getClass()));
	}
	
	/**
	 * Both branches show the list container, and only the empty-data layout differs. With no
	 * groups the adapter reports 0 rows and the empty layout is shown.
	 */
	private void updateEmptyState() {
		resetCheckedStates();
		if (bookGroups == null || bookGroups.size() == 0) {
			showNoteList();
			noDataLayout.setVisibility(View.VISIBLE);
		} else {
			showNoteList();
			noDataLayout.setVisibility(View.GONE);
		}
	}
	
	public void onEventMainThread(GetBookNoteListEvent event) {
		// Class objects are compared by identity, so only replies tagged with this activity's
		// class are handled. A null map returns early and leaves the previous list on screen.
		if(event.isSuccess() && event.targetClass == getActivityClass()) {
			if (event.bookNoteMap == null)
				return;
			
			final Map<Book, List<BookMark>> map = event.bookNoteMap;
			// A fresh list replaces the old one on every reply. The adapter reads this field, so
			// it sees the new data on the next notifyDataSetChanged.
			bookGroups = new ArrayList<BookNoteGroup>();
			for (final Map.Entry<Book, List<BookMark>> entry : map.entrySet()) {
				BookNoteGroup group = new BookNoteGroup();
				group.bookId = entry.getKey().getId();
				group.book = entry.getKey();
				group.bookNotes = entry.getValue();
				bookGroups.add(group);
			}
			
			// 按一本书最新一条笔记的时间排列
			Collections.sort(bookGroups, new Comparator() {
				@Override
				public int compare(Object obj1, Object obj2) {
					BookNoteGroup group1 = (BookNoteGroup) obj1;
					BookNoteGroup group2 = (BookNoteGroup) obj2;

					// group2 is compared to group1, which gives descending order: the book whose
					// note at index 0 was updated most recently comes first. Only index 0 of each
					// note list is consulted, so the order depends on how the event delivers each
					// list.
					return group2.bookNotes.get(0).getUpdateTime().compareTo(group1.bookNotes.get(0).getUpdateTime());
				}
			});

			updateEmptyState();
			
		} else if (event.isFailed()) {
			ToastUtils.show(mApp, "获取数据失败!");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail screen reports a row to drop by returning its position. The default -1 means
		// nothing is removed.
		if (resultCode == RESULT_OK && data != null) {
			try {
				int position = data.getIntExtra("position", -1);
				IydLog.i("BookNote","从笔记详情页返回 position:" + position);
				if (position != -1 && adapter != null) {
					// The row is removed from the shared bookGroups list at once, before the
					// re-request below brings fresh data.
					adapter.getBookGroups().remove(position);
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The list is re-requested after every return, whatever the result code, so counts and
		// order are rebuilt from the data source.
		mEvent.post(new GetBookNoteListEvent(getClass()));
	}
	
	/**
	 * Hides the web view, the book name and the close button, and shows the menu bar and the list.
	 * The adapter is created on first use and then only notified.
	 */
	private void showNoteList(){
		webView.setVisibility(View.GONE);
		bookNameView.setVisibility(View.GONE);
		closeLayout.setVisibility(View.GONE);
		menuBarLayout.setVisibility(View.VISIBLE);
		
		noteListView.setVisibility(View.VISIBLE);
		listContainer.setVisibility(View.VISIBLE);
		
		if (adapter == null) {
			adapter = new BookNoteListAdapter();
			noteListView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}
	
	private void bindListeners() {
		noteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<BookNoteGroup> groups = adapter.getBookGroups();
				if (groups != null) {
					// The row position indexes bookGroups directly, because the adapter maps rows
					// to groups one to one.
					final long bookId = groups.get(position).bookId;
					Intent intent = new Intent(BookNoteListActivity.this, NewBookNoteActivity.class);
					intent.putExtra("bookId", bookId);
					intent.putExtra("position", position);
					// The book name comes from the first note's book, while the cover, source and
					// string id come from the group's own book.
					intent.putExtra("bookName", groups.get(position).bookNotes.get(0).getBook().getBookName());
					intent.putExtra("bookCoverUrl",groups.get(position).book.getCoverUri());
					intent.putExtra("bookAndFrom", groups.get(position).book.getAddedFrom());
					intent.putExtra("bookidString", groups.get(position).book.getBookId());
					// Request code 0. onActivityResult does not check the request code, so any
					// result triggers its handling.
					startActivityForResult(intent, 0);
					
					String bookNotes = String.valueOf(adapter.getBookGroup(position).bookNotes.size());
					String bookId2 = String.valueOf(adapter.getBookGroup(position).bookId);
				}
			}
		});
		
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		// The close button finishes without the slide-out animation that back and home apply.
		closeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BookNoteListActivity.this, NewSearchActivity.class));
			}
		});
		
		homeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}
	
	private void initView() {
		bookNameView = (TextView) findViewById(R.id.bookname);
		listContainer = (FrameLayout) findViewById(R.id.title_layout);
		noteListView = (ListView) findViewById(R.id.note_ListView);
		webView = (WebView) findViewById(R.id.noteWebView);
		noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
		menuBarLayout = (FrameLayout) findViewById(R.id.note_menubar_layout);
		closeLayout = (FrameLayout) findViewById(R.id.close_layout);
		
		LinearLayout menuLayout = (LinearLayout) findViewById(R.id.note_detail_menu);
		exportTextView = (TextView) findViewById(R.id.note_top_export);
		exportTextView.setVisibility(View.GONE);
		
		backButton = (ImageView) findViewById(R.id.note_top_back);
		
		searchButton = (ImageView) findViewById(R.id.search_btn);
		searchButton.setVisibility(View.VISIBLE);
		
		homeButton = (ImageView) findViewById(R.id.iyd_home_btn);
		homeButton.setVisibility(View.VISIBLE);
		menuLayout.setVisibility(View.GONE);
		
		
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	
	private void resetCheckedStates() {
		if (bookGroups != null) {
			checkedStates = new boolean[bookGroups.size()];
		}
	}
	
	public class BookNoteListAdapter extends BaseAdapter {

		/**
		 * The inflater and image options are built once per adapter and reused for every row.
		 */
		private LayoutInflater inflater = LayoutInflater.from(BookNoteListActivity.this);
		/**
		 * A small default image is shown for an empty URI or a failed load, and default_image
		 * while loading. Loaded images are cached in memory and on disk.
		 */
		private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.default_image_small).showImageOnFail(R.drawable.default_image_small).showImageOnLoading(R.drawable.default_image)
				.build();

		@Override
		public int getCount() {
			// Before the first reply, bookGroups is null, and the list shows zero rows.
			return bookGroups == null ? 0 : bookGroups.size();
		}

		@Override
		public Object getItem(int position) {
			return getBookGroup(position);
		}

		public List<BookNoteGroup> getBookGroups() {
			return bookGroups;
		}
		
		public BookNoteGroup getBookGroup(int position) {
			return bookGroups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ItemViewHolder holder;
			View v = convertView;
			// A row is inflated only when no recycled view is offered. The holder stored in the
			// view's tag avoids repeated findViewById on reuse.
			if (convertView == null) {
				holder = new ItemViewHolder();
				v = inflater.inflate(R.layout.book_note_item, parent, false);
				holder.bookNameView = (TextView) v.findViewById(R.id.note_book_name);
				holder.updateTimeView = (TextView) v.findViewById(R.id.note_update_time);
				holder.noteCountView = (TextView) v.findViewById(R.id.note_number);
				holder.coverView = (ImageView) v.findViewById(R.id.note_book_cover);
				v.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			holder.bookNameView.setText(bookGroups.get(position).book.getBookName());
			holder.noteCountView.setText(getResources().getString(R.string.str_booknote_num) + bookGroups.get(position).bookNotes.size());
			// Shows the date of the group's note at index 0, formatted in the default locale's
			// MEDIUM date style.
			holder.updateTimeView.setText(getResources().getString(R.string.str_booknote_update_time) + DateFormat.getDateInstance(DateFormat.MEDIUM).format(bookGroups.get(position).bookNotes.get(0).getUpdateTime()));
			String customCovrUri = bookGroups.get(position).book.getCustomCoverUri();
			// A non-empty custom cover takes precedence over the book's regular cover.
			String cover = TextUtils.isEmpty(customCovrUri) ? bookGroups.get(position).book.getCoverUri() : customCovrUri;
			mApp.imageLoader.displayImage(cover, holder.coverView, imageOptions);
			return v;
		}
		
		class ItemViewHolder {
			TextView bookNameView;
			TextView updateTimeView;
			TextView noteCountView;
			ImageView coverView;
		}
	}
	
	/**
	 * One book and its notes. bookId repeats book.getId() so the click handler can put it straight
	 * into the intent.
	 */
	public static class BookNoteGroup {
		public long bookId;
		public List<BookMark> bookNotes;
		public Book book;
	}
	
	public void onEventMainThread(DeleteBookNoteEvent event) {
		if (event.isSuccess() && event.targetClass == getActivityClass()) {
			// The deletion's type is narrowed to a byte for the change event, which carries this
			// class as its target.
			mEvent.post(new BookNoteChangedEvent(getActivityClass(), (byte)event.type));
			ToastUtils.show(mApp, getString(R.string.str_booknote_del_success));
		}
	}
	
	/**
	 * Returns the runtime class, which matches the getClass() used when posting requests, so the
	 * identity checks above line up.
	 */
	private Class<?> getActivityClass() {
		return getClass();
	}
}
