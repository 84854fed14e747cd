package com.belderix.iyd.iydaction.iydbookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.event.shelf.AddBookEvent;
import com.belderix.iydcore.event.bookshelf.DeleteBooksEvent;
import com.belderix.iydcore.event.file.ImportRequestEvent;
import com.belderix.iydcore.event.imports.ImportResultEvent;
import com.belderix.iydcore.event.imports.ImportStartEvent;
import com.belderix.iydcore.event.shelf.DeleteBookEvent;
import com.belderix.iydcore.event.shelf.RefreshShelfEvent;
import com.belderix.iydcore.model.ImportFile;
import com.belderix.iydcore.utils.BookUtils;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydfileimport.IydFileImportResultActivity;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.event.OpenActivityEvent;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.PathUtils;

import org.zeroturnaround.zip.ZipException;
import org.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.util.List;

/**
 * Puts a book file onto the shelf (AddBookEvent, refreshing the shelf and answering a sender that
 * asks with its row id)
 * and takes it off again (DeleteBookEvent), deleting the file when asked; DeleteBooksEvent does
 * the same for a list of books, their downloaded folders included, and answers the sender. A
 * net-disk download is put on the shelf (ImportRequestEvent, answered with ImportResultEvent) or,
 * an archive, unpacked and opened in the import screen (ImportStartEvent).
 */
public class ShelfBookAction extends BaseAction {

    public ShelfBookAction(Context context) {
        super(context);
    }

    private IydBaseData bookData() {
        return ((IydVenusApp) mIydApp).getDataManager().getData(DataType.BOOK);
    }

    public void onEventBackgroundThread(AddBookEvent event) {
        if (!event.isValid()) {
            return;
        }
        IydBaseData data = bookData();
        // A path already on the shelf reuses its row: no duplicate, and no refresh.
        Book book = (Book) data.querySingleData(BookDao.Properties.FilePath.eq(event.path));
        if (book == null) {
            ImportFile file = new ImportFile();
            file.name = new File(event.path).getName();
            file.path = event.path;
            // One file gives one book, the first of the array.
            book = BookUtils.createBooksFromImports(file)[0];
            data.insertData(book);
            mEventBus.post(new RefreshShelfEvent());
        }
        // Only a sender that asked gets the reply, with the row id.
        if (event.senderClass != null) {
            AddBookEvent reply = new AddBookEvent(event.path, event.senderClass);
            reply.tag = 1;
            reply.id = book.getId();
            mEventBus.post(reply);
        }
    }

    public void onEventBackgroundThread(DeleteBookEvent event) {
        IydBaseData data = bookData();
        // Every row with that path goes.
        List<Book> books = data.queryDataByWhere(BookDao.Properties.FilePath.eq(event.path));
        for (Book book : books) {
            data.deleteData(book);
        }
        if (event.deleteFile) {
            // The file is deleted even when no row had that path.
            new File(event.path).delete();
        }
    }

    public void onEventBackgroundThread(DeleteBooksEvent event) {
        if (!event.isValid()) {
            return;
        }
        IydBaseData data = bookData();
        for (Book book : event.books) {
            data.deleteData(book);
            if (event.deleteFile) {
                // Both the book's file and its downloaded folder (book folder plus bookId) are
                // deleted.
                if (book.getFilePath() != null) {
                    new File(book.getFilePath()).delete();
                }
                if (!TextUtils.isEmpty(book.getBookId())) {
                    org.apache.commons.io.FileUtils.deleteQuietly(new File(PathUtils.getBookDir() + book.getBookId()));
                }
            }
        }
        // The reply carries the same list and flag back to the sender.
        DeleteBooksEvent reply = new DeleteBooksEvent(event.books, event.deleteFile, event.senderClass);
        reply.tag = 1;
        mEventBus.post(reply);
    }

    public void onEventBackgroundThread(ImportRequestEvent event) {
        // Built without a sender, so it posts no reply; the rows are read back by path below.
        onEventBackgroundThread(new AddBookEvent(event.path));
        ImportResultEvent result = new ImportResultEvent();
        result.books = bookData().queryDataByWhere(BookDao.Properties.FilePath.eq(event.path));
        mEventBus.post(result);
    }

    /** Unpacks "inpath" into "outpath"; the import screen then lists what came out, none for a damaged archive. */
    public void onEventBackgroundThread(ImportStartEvent event) {
        // A copy, so the flag added below does not change the event's own bundle.
        Bundle bundle = new Bundle(event.bundle);
        try {
            // A damaged archive is only logged; the import screen opens regardless and lists what
            // was unpacked.
            ZipUtil.unpack(new File(bundle.getString("inpath")), new File(bundle.getString("outpath")));
        } catch (ZipException e) {
            IydLog.e("ShelfBookAction", "cannot unpack " + bundle.getString("inpath") + ": " + e.getMessage());
        }
        bundle.putBoolean("isNetDisk", true);
        Intent intent = new Intent(mIydApp, IydFileImportResultActivity.class).putExtra("bundle", bundle);
        mEventBus.post(new OpenActivityEvent(event.from, intent));
    }
}
