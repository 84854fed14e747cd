package com.belderix.iyd.iydaction.iydbookshelf;

import android.content.Context;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.event.shelf.AddBookEvent;
import com.belderix.iydcore.event.shelf.DeleteBookEvent;
import com.belderix.iydcore.model.ImportFile;
import com.belderix.iydcore.utils.BookUtils;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydtools.app.BaseAction;

import java.io.File;
import java.util.List;

/**
 * Puts a book file onto the shelf (AddBookEvent) and takes it off again (DeleteBookEvent),
 * deleting the file when asked.
 */
public class ShelfBookAction extends BaseAction {

    public ShelfBookAction(Context context) {
        super(context);
    }

    private IydBaseData bookData() {
        return ((IydVenusApp) mIydApp).getDataManager().getData(DataType.BOOK);
    }

    public void onEventBackgroundThread(AddBookEvent event) {
        IydBaseData data = bookData();
        if (data.querySingleData(BookDao.Properties.FilePath.eq(event.path)) != null) {
            return;
        }
        ImportFile file = new ImportFile();
        file.name = new File(event.path).getName();
        file.path = event.path;
        data.insertData(BookUtils.createBooksFromImports(file)[0]);
    }

    public void onEventBackgroundThread(DeleteBookEvent event) {
        IydBaseData data = bookData();
        List<Book> books = data.queryDataByWhere(BookDao.Properties.FilePath.eq(event.path));
        for (Book book : books) {
            data.deleteData(book);
        }
        if (event.deleteFile) {
            new File(event.path).delete();
        }
    }
}
