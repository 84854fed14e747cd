package com.belderix.iydbooknote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydcore.event.booknote.EditBookNoteEvent;
import com.belderix.iydcore.event.booknote.GetBookNoteListEvent;
import com.belderix.iydcore.event.bookmark.DeleteBookNoteEvent;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.app.IydBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The notes of one book (extra bookId, the book's row id): each can be edited, shared as an image
 * or deleted. When the last one is deleted the screen closes with RESULT_OK and the list's
 * "position", so the notes list drops that book.
 */
public class NewBookNoteActivity extends IydBaseActivity {

    /**
     * Marks the edit screen's answer in onActivityResult.
     */
    private static final int REQUEST_EDIT = 1;

    private long bookId;
    private List<BookMark> notes = new ArrayList<BookMark>();
    private NoteAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_note_detail_layout);
        // -1 when the extra is missing.
        bookId = getIntent().getLongExtra("bookId", -1);
        ((TextView) findViewById(R.id.bookname)).setText(getIntent().getStringExtra("bookName"));
        emptyView = (TextView) findViewById(R.id.no_note_text);
        adapter = new NoteAdapter();
        ((ListView) findViewById(R.id.note_ListView)).setAdapter(adapter);
        findViewById(R.id.note_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Asks for every book's notes; the reply is filtered to this book by its row id.
        mEvent.post(new GetBookNoteListEvent(getClass()));
    }

    public void onEventMainThread(GetBookNoteListEvent event) {
        // Failed replies, or replies meant for another screen, leave the list untouched.
        if (!event.isSuccess() || event.targetClass != getClass() || event.bookNoteMap == null) return;
        notes.clear();
        for (Map.Entry<Book, List<BookMark>> entry : event.bookNoteMap.entrySet()) {
            if (entry.getKey().getId() == bookId) {
                notes.addAll(entry.getValue());
            }
        }
        showNotes();
    }

    public void onEventMainThread(DeleteBookNoteEvent event) {
        // Replies for other screens are skipped, and so are request events, this screen's own
        // posts among them.
        if (event.targetClass != getClass() || event.isRequest()) return;
        if (!event.isSuccess()) {
            ToastUtils.show(mApp, getString(R.string.str_booknote_not_found));
            return;
        }
        for (int i = 0; i < notes.size(); i++) {
            // Removes the first note with that id. An id not in the list still counts as deleted
            // and shows the success toast.
            if (notes.get(i).getId().equals(event.bookMarkId)) {
                notes.remove(i);
                break;
            }
        }
        ToastUtils.show(mApp, getString(R.string.str_booknote_del_success));
        // After the last note is gone, the result carries the position this screen was given, or
        // -1 if none was given.
        if (notes.isEmpty()) {
            Intent data = new Intent();
            data.putExtra("position", getIntent().getIntExtra("position", -1));
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        showNotes();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BookNoteEditActivity answers 1 with the note's id and its new remark.
        if (requestCode == REQUEST_EDIT && resultCode == 1 && data != null) {
            long bookmarkId = data.getLongExtra("bookmarkId", -1);
            String remark = data.getStringExtra("remark");
            for (BookMark note : notes) {
                if (note.getId() == bookmarkId) {
                    note.setComment(remark);
                }
            }
            showNotes();
            // The list is updated here first; the event then saves the new remark.
            mEvent.post(new EditBookNoteEvent(bookmarkId, remark));
        }
    }

    private void showNotes() {
        emptyView.setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private class NoteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return notes.size();
        }

        @Override
        public Object getItem(int position) {
            return notes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused row gets every text, visibility and listener set again, so it shows its new
            // note.
            View v = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.book_note_detail_item, parent, false);
            final BookMark note = notes.get(position);
            ((TextView) v.findViewById(R.id.note_chapter)).setText(note.getChapterName());
            ((TextView) v.findViewById(R.id.note_content)).setText(note.getContent());
            ((TextView) v.findViewById(R.id.note_remark)).setText(note.getRemark());
            // The remark is hidden when it is null or empty.
            v.findViewById(R.id.note_remark).setVisibility(note.getRemark() == null || note.getRemark().length() == 0 ? View.GONE : View.VISIBLE);
            v.findViewById(R.id.note_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(NewBookNoteActivity.this, BookNoteEditActivity.class);
                    intent.putExtra("bookmarkId", note.getId().longValue());
                    intent.putExtra("content", note.getContent());
                    intent.putExtra("remark", note.getRemark());
                    startActivityForResult(intent, REQUEST_EDIT);
                }
            });
            v.findViewById(R.id.note_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(NewBookNoteActivity.this, BookNoteStyleActivity.class);
                    intent.putExtra("id", bookId);
                    intent.putExtra("bookMarkId", note.getId().longValue());
                    startActivity(intent);
                }
            });
            v.findViewById(R.id.note_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The note stays in the list until the delete reply comes back.
                    mEvent.post(new DeleteBookNoteEvent(NewBookNoteActivity.class, note.getId()));
                }
            });
            return v;
        }
    }
}
