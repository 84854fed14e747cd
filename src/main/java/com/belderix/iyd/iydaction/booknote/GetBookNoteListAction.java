package com.belderix.iyd.iydaction.booknote;

import android.content.Context;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydcore.dao.bookshelf.BookMarkDao;
import com.belderix.iydcore.event.booknote.GetBookNoteListEvent;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydtools.app.BaseAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers GetBookNoteListEvent with every book that has notes (BOOKMARK rows of type 2) and its
 * notes, newest first. Notes whose book is gone are left out.
 */
public class GetBookNoteListAction extends BaseAction {

    public GetBookNoteListAction(Context iydApp) {
        super(iydApp);
    }

    public void onEventBackgroundThread(GetBookNoteListEvent event) {
        if (!event.isRequest()) return;
        IydBaseData bookMarkData = ((IydVenusApp) mIydApp).getDataManager().getData(DataType.BOOKMARK);
        IydBaseData bookData = ((IydVenusApp) mIydApp).getDataManager().getData(DataType.BOOK);

        // Copied so it can be sorted.
        List<BookMark> notes = new ArrayList<BookMark>(bookMarkData.queryDataByWhere(BookMarkDao.Properties.Type.eq(2)));
        Collections.sort(notes, new Comparator<BookMark>() {
            @Override
            public int compare(BookMark a, BookMark b) {
                // A note without an update time counts as 0, so such notes come last.
                long ta = a.getUpdateTime() == null ? 0 : a.getUpdateTime().getTime();
                long tb = b.getUpdateTime() == null ? 0 : b.getUpdateTime().getTime();
                // Newest first by comparing; subtracting two longs into an int could overflow and
                // reverse the order.
                return ta < tb ? 1 : (ta == tb ? 0 : -1);
            }
        });

        // Caches each book lookup, a missing book's null included, so each book is queried once.
        Map<Long, Book> books = new LinkedHashMap<Long, Book>();
        // Kept in insertion order, so books come ordered by their newest note.
        Map<Book, List<BookMark>> bookNoteMap = new LinkedHashMap<Book, List<BookMark>>();
        for (BookMark note : notes) {
            Book book = books.get(note.getBookId());
            // containsKey tells "not looked up yet" from "looked up and gone".
            if (book == null && !books.containsKey(note.getBookId())) {
                book = (Book) bookData.querySingleData(BookDao.Properties.Id.eq(note.getBookId()));
                books.put(note.getBookId(), book);
                if (book != null) {
                    bookNoteMap.put(book, new ArrayList<BookMark>());
                }
            }
            if (book != null) {
                // The Book from the cache is the key used at insertion, so the lookup always finds
                // its list.
                bookNoteMap.get(book).add(note);
            }
        }
        mEventBus.post(new GetBookNoteListEvent(event.targetClass, bookNoteMap));
    }
}
