package com.belderix.iydcore.event.imports;

import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydtools.app.LoadingCallback;

import java.util.List;

/** The result of an import: the books it added. Made with no books, it is a success without any. */
public class ImportResultEvent extends LoadingCallback {

    public List<Book> books;

    /**
     * tag is 1 from the start and books stays null until set.
     */
    public ImportResultEvent() {
        this.tag = 1;
    }
}
