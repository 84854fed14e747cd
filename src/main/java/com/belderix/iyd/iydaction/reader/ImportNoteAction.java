package com.belderix.iyd.iydaction.reader;

import android.content.Context;
import android.text.TextUtils;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydcore.event.note.ImportNoteLocalEvent;
import com.belderix.iydcore.event.note.ImportNoteOtherEvent;
import com.belderix.iyddata.data.DataType;
import com.belderix.iydreader.R;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.utils.PathUtils;

import de.greenrobot.dao.query.WhereCondition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Exports a book's notes (bookmarks of type 2) as text: to notebook/《name》笔记.txt under the
 * app's folder (ImportNoteLocalEvent), or as the text to share (ImportNoteOtherEvent).
 */
public class ImportNoteAction extends BaseAction {

    public ImportNoteAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(ImportNoteLocalEvent event) {
        // Answers reuse the event type, so only requests are handled.
        if (!event.isRequest()) {
            return;
        }
        ImportNoteLocalEvent answer = new ImportNoteLocalEvent(event.path, null, event.id);
        // The answer starts as a failure and turns to 1 only after the file is written. No book,
        // or a write error, gives tag 2.
        answer.tag = 2;
        Book book = book(event.id);
        if (book != null) {
            // An empty path writes to the default notebook file, for example notebook/《A》<note
            // label>.txt under the root path. Any other path is used as given.
            answer.path = TextUtils.isEmpty(event.path) ? PathUtils.getRootPath() + "notebook" + File.separator
                    + "《" + book.getBookName() + "》" + mIydApp.getString(R.string.str_booknote_list_note) + ".txt" : event.path;
            answer.content = notesText(book);
            File file = new File(answer.path);
            // The result of mkdirs is not checked. A folder that cannot be made makes the stream
            // fail below, and the tag stays 2.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(answer.content.getBytes(StandardCharsets.UTF_8));
                answer.tag = 1;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mEventBus.post(answer);
    }

    public void onEventBackgroundThread(ImportNoteOtherEvent event) {
        if (!event.isRequest()) {
            return;
        }
        ImportNoteOtherEvent answer = new ImportNoteOtherEvent(event.id);
        Book book = book(event.id);
        answer.tag = book == null ? 2 : 1;
        // Content is null when the book is missing.
        answer.content = book == null ? null : notesText(book);
        mEventBus.post(answer);
    }

    private Book book(long id) {
        return (Book) ((IydVenusApp) mIydApp).getDataManager().getData(DataType.BOOK)
                .querySingleData(BookDao.Properties.Id.eq(id));
    }

    /** The book's name, then each note: its chapter, the text it marks and its remark. */
    private String notesText(Book book) {
        List<BookMark> notes = ((IydVenusApp) mIydApp).getDataManager().getData(DataType.BOOKMARK)
                .queryDataByWhere(new WhereCondition.StringCondition("BOOK_ID = ? AND TYPE = 2", book.getId()));
        StringBuilder sb = new StringBuilder("《" + book.getBookName() + "》\n");
        for (BookMark note : notes) {
            // A null chapter name or text becomes an empty line, so each note keeps its shape, and
            // a remark line is added only when non-empty. For book "A" with one note in chapter
            // "C1", text "x" and no remark, the result is "《A》\n\nC1\nx\n".
            sb.append('\n').append(note.getChapterName() == null ? "" : note.getChapterName()).append('\n');
            sb.append(note.getContent() == null ? "" : note.getContent()).append('\n');
            if (!TextUtils.isEmpty(note.getRemark())) {
                sb.append(note.getRemark()).append('\n');
            }
        }
        return sb.toString();
    }
}
