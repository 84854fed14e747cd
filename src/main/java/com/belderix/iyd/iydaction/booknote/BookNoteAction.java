package com.belderix.iyd.iydaction.booknote;

import android.content.Context;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydcore.dao.bookshelf.BookMarkDao;
import com.belderix.iydcore.event.booknote.BookNoteEvent;
import com.belderix.iydcore.event.booknote.EditBookNoteEvent;
import com.belderix.iydcore.event.bookmark.DeleteBookNoteEvent;
import com.belderix.iydcore.event.bookmark.GetBookNoteByIdEvent;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydtools.app.BaseAction;

/**
 * One note of the notes screens: loads it with its book (for the share templates and the share
 * image), stores an edited remark, deletes it.
 */
public class BookNoteAction extends BaseAction {

    public BookNoteAction(Context iydApp) {
        super(iydApp);
    }

    public void onEventBackgroundThread(BookNoteEvent event) {
        // The answer is a BookNoteEvent too; only the request is handled.
        if (!event.isRequest()) return;
        // Note and book are looked up apart; either may be null in the answer.
        BookMark bookMark = loadNote(event.bookMarkId);
        Book book = loadBook(event.id);
        mEventBus.post(new BookNoteEvent(book, bookMark, message(book, bookMark)));
    }

    public void onEventBackgroundThread(GetBookNoteByIdEvent event) {
        if (!event.isRequest()) return;
        BookMark bookMark = loadNote(event.bookMarkId);
        Book book = loadBook(event.id);
        mEventBus.post(new GetBookNoteByIdEvent(book, bookMark, message(book, bookMark)));
    }

    public void onEventBackgroundThread(EditBookNoteEvent event) {
        if (!event.isRequest()) return;
        BookMark bookMark = loadNote(event.bookMarkId);
        if (bookMark != null) {
            bookMark.setComment(event.remark);
            data(DataType.BOOKMARK).updateData(bookMark);
        }
        // Tag 1 when the remark was stored, 2 when there is no such note.
        EditBookNoteEvent reply = new EditBookNoteEvent(event.bookMarkId, event.remark);
        reply.tag = bookMark != null ? 1 : 2;
        mEventBus.post(reply);
    }

    public void onEventBackgroundThread(DeleteBookNoteEvent event) {
        if (!event.isRequest()) return;
        BookMark bookMark = loadNote(event.bookMarkId);
        DeleteBookNoteEvent reply = new DeleteBookNoteEvent(event.targetClass, event.bookMarkId);
        if (bookMark != null) {
            data(DataType.BOOKMARK).deleteData(bookMark);
            // The type is read from the note loaded before the delete, so the screen knows which
            // kind went.
            reply.type = bookMark.getType();
            reply.tag = 1;
        } else {
            reply.tag = 2;
        }
        mEventBus.post(reply);
    }

    /**
     * A null id gives null without a query.
     */
    private BookMark loadNote(Long id) {
        return id == null ? null : (BookMark) data(DataType.BOOKMARK).querySingleData(BookMarkDao.Properties.Id.eq(id));
    }

    private Book loadBook(Long id) {
        return id == null ? null : (Book) data(DataType.BOOK).querySingleData(BookDao.Properties.Id.eq(id));
    }

    private String message(Book book, BookMark bookMark) {
        // The message is null only when both were found; otherwise it is the not-found text.
        return book != null && bookMark != null ? null : mIydApp.getString(R.string.str_booknote_not_found);
    }

    private IydBaseData data(DataType type) {
        return ((IydVenusApp) mIydApp).getDataManager().getData(type);
    }
}
