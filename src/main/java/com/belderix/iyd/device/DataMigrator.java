/*
 * Copies one user's data from older local storage into the current data manager. migrate first
 * resolves the user id. It then saves the subscription read from the "iyd" preferences, imports
 * books from the bookcity and subscriptionBookcity databases, and imports bookmarks from two
 * per-user databases, in that order. The order matters because bookmarks are matched against books
 * already in the store and are dropped without a match. INIT_58BOOK is written only after all
 * three steps return, so an empty user id or an escaping exception leaves it unset and the
 * migration runs again on the next call.
 */
package com.belderix.iyd.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydbookshelf.activity.BookshelfActivityHelper;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydcore.model.UserSubscription;
import com.belderix.iydcore.utils.BookPathUtils;
import com.belderix.iydcore.utils.SubscriptionUtils;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.IydBaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataMigrator {
    public void migrate(IydBaseApplication application) {
        if (PrefUtils.getBoolean(SPKey.INIT_58BOOK, false)){
            return;
        }
        String userId = PrefUtils.getString(SPKey.USER_ID, null);
        // Only a missing id triggers loadUserId. A stored empty string skips the load and then
        // ends the migration at the emptiness check.
        if (userId == null) {
            userId = ((IydVenusApp) application).loadUserId();
            PrefUtils.putString(SPKey.USER_ID, userId);
        }

        if (TextUtils.isEmpty(userId)) {
            return;
        }

        saveUserSubscription(application, userId);
        importBooks(application, userId);
        importBookmarks(application, userId);
        PrefUtils.putBoolean(SPKey.INIT_58BOOK, true);
    }

    /**
     * Reads legacy subscription entries whose keys embed the user id; for id u1 they are
     * login_isu1, u1Subscription, u1SubscriptionStart and so on. Missing keys fall back to false
     * and 0.
     */
    public void saveUserSubscription(IydBaseApplication application, String userId){
        SharedPreferences sp = application.getSharedPreferences(
                "iyd", Context.MODE_PRIVATE);

        if(sp == null){
            return;
        }

        Map<String, ?> usVar = sp.getAll();

        // An empty preference file means nothing is migrated here: neither the subscription nor
        // the login flag is written.
        if (usVar == null || usVar.size() == 0) {
            return;
        }
        boolean isLogin = sp.getBoolean("login_is" + userId, false);
        boolean isSubscribing = sp.getBoolean(userId + "Subscription", false);
        long subScriptionStart = sp.getLong(userId + "SubscriptionStart", 0);
        long subScriptionEnd = sp.getLong(userId + "SubscriptionEnd", 0);
        long subScriptionCurrent = sp.getLong(userId + "SubscriptionServerCurrent", 0);
        UserSubscription userSb = new UserSubscription();
        userSb.subscribed = isSubscribing;
        userSb.subscriptionStart = subScriptionStart;
        userSb.subscriptionEnd = subScriptionEnd;
        userSb.userId = userId;
        userSb.serverCurrentTime = subScriptionCurrent;
        SubscriptionUtils.saveSubscription(userSb);
        PrefUtils.putBoolean(SPKey.IS_LOGIN_USER, isLogin);



    }

    /**
     * Bookmarks from the ordinary and the subscription databases are merged and inserted as one
     * transactional batch. Nothing is inserted when both yield none.
     */
    private void importBookmarks(IydBaseApplication application, String userId) {
        String mybooksDb_58 = userId + "webreader.db";
        String ordermarksDb_58 = userId + "subscriptionWebreader.db";
        final List<BookMark> bookmarks = readBookmarksFromDb(application, mybooksDb_58);
        List<BookMark> orderbooks = readBookmarksFromDb(application, ordermarksDb_58);
        if(orderbooks.size() > 0){
            bookmarks.addAll(orderbooks);
        }

        int length = bookmarks.size();
        if (length > 0) {
            final BookMark[] bookmarkArray = bookmarks.toArray(new BookMark[length]);
            ((IydVenusApp) application).getDataManager().getData(DataType.BOOKMARK).insertInTxData(bookmarkArray);
        }
    }

    /**
     * Always returns a new list. A missing database, a failed query or a null cursor each give an
     * empty one.
     */
    private List<BookMark> readBookmarksFromDb(IydBaseApplication application, String dbPath){
        List<BookMark> bookmarks = new ArrayList<BookMark>();

        SQLiteDatabase bookMarkDB_58 = openLegacyDb(application, dbPath);
        if (bookMarkDB_58 != null) {
            IydBaseData bookData = ((IydVenusApp) application).getDataManager().getData(DataType.BOOK);
            String sql = " select book_id, chapter_id , chapter_name, _type, _lable, _note, selectstartpos , selectendpos from web_bookmark ";
            Cursor c;
            try {
                c = bookMarkDB_58.rawQuery(sql, new String[]{});
            } catch (Exception e) {
                Log.d("LegacyData", "DataTransfer bookMarkDB_58 查询失败");
                return bookmarks;
            }

            if (c == null) {
                return bookmarks;
            }

            // One timestamp is shared by every bookmark migrated in this pass.
            final Date date = new Date(System.currentTimeMillis());
            // Loads the stored books once so rows are matched in memory. With n rows and m books
            // that is up to n×m comparisons.
            List<Book> localBooks = bookData.queryData();
            while (c.moveToNext()) {
                BookMark bookmark = new BookMark();
                String bookId58 = c.getString(c.getColumnIndex("book_id"));
                if (TextUtils.isEmpty(bookId58)) {
                    // 无效书籍
                    continue;
                }
                Book book;
                // A legacy id that starts with the path separator is a local file path and is
                // matched against stored file paths; any other value is matched against stored
                // book ids. Rows whose book is not found are dropped.
                if(bookId58.startsWith(File.separator)){
                    book = findBookByFilePath(localBooks, bookId58);
                }else {
                    book = findBookById(localBooks, bookId58);
                }
                if(book == null){
                    continue;
                }
                String chapterId = c.getString(c.getColumnIndex("chapter_id"));
                String chapterName = c.getString(c.getColumnIndex("chapter_name"));
                int type58 = c.getInt(c.getColumnIndex("_type"));
                String label = c.getString(c.getColumnIndex("_lable"));
                String note = c.getString(c.getColumnIndex("_note"));
                int startIndex = c.getInt(c.getColumnIndex("selectstartpos"));
                int endIndex = c.getInt(c.getColumnIndex("selectendpos"));

                // Types other than 0, 1 and 2 map to -1, and that row is skipped.
                int type = mapBookmarkType(type58);
                if (type == -1) {
                    continue;
                }
                // The bookmark links to the store's own key from getId, not to the legacy id.
                bookmark.setBookId(book.getId());
                bookmark.setDate(date);
                bookmark.setChapterId(chapterId);
                bookmark.setChapterName(chapterName);
                bookmark.setType(type);
                // Positions are kept as decimal strings, so 120 becomes "120".
                bookmark.setSelectStartPos(String.valueOf(startIndex));
                bookmark.setSelectEndPos(String.valueOf(endIndex));
                // The legacy label fills both the content and the label.
                bookmark.setContent(label);
                bookmark.setLabel(label);
                bookmark.setNote(note);
                bookmarks.add(bookmark);
            }
            c.close();
            bookMarkDB_58.close();
        }

        return bookmarks;
    }

    /**
     * Returns the first book whose book id equals the legacy id. A null list, a null id or no
     * match gives null.
     */
    private Book findBookById(List<Book> books, String bookId58){
        if (books == null || bookId58 == null){
            return null;
        }

        int size = books.size();
        for (int idx = 0; idx < size; idx++){
            Book book = books.get(idx);
            if(bookId58.equals(book.getBookId())){
                return book ;
            }
        }

        return null;
    }

    /**
     * Works like findBookById but compares file paths.
     */
    private Book findBookByFilePath(List<Book> books, String filePath){
        if (books == null || filePath == null){
            return null;
        }

        int size = books.size();
        for (int idx = 0; idx < size; idx++){
            Book book = books.get(idx);
            if(filePath.equals(book.getFilePath())){
                return book ;
            }
        }

        return null;
    }

    /**
     * Books from the subscription database are marked with type 1 and appended after the ordinary
     * ones. Each book is looked up by book id before insertion, and any already in the store is
     * left unchanged.
     */
    private void importBooks(IydBaseApplication application, final String userId) {
        List<Book> books = readBooksFromDb(application, userId, "bookcity");
        List<Book> subscribedBooks = readBooksFromDb(application, userId, "subscriptionBookcity");
        if(subscribedBooks.size() > 0){
            // 标记订阅书籍
            for (Book orderBook : subscribedBooks){
                orderBook.setType(1);
            }
            books.addAll(subscribedBooks);
        }

        final int length = books.size();
        final IydBaseData bookData = ((IydVenusApp) application).getDataManager().getData(DataType.BOOK);
        for (int idx = 0; idx < length; idx++) {
            Book book = books.get(idx);
            Book localBook = (Book) bookData.querySingleData(BookDao.Properties.BookId.eq(book.getBookId()));
            if (localBook == null) {
                bookData.insertData(book);
            }
        }
    }

    /**
     * Reads the user's rows from the mybooks table of the named legacy database, skipping any row
     * that throws while it is parsed. CM_SERIALIZED books are set aside at first. They are kept
     * only when cmreaderList maps their book id to a non-empty cmBookId; that id is stored on the
     * book and the book is appended after the others.
     */
    private List<Book> readBooksFromDb(IydBaseApplication application, String userId, String bookcityDB_58){
        final List<Book> books = new ArrayList<Book>();
        final SQLiteDatabase bookDB_58 = openLegacyDb(application, bookcityDB_58);
        final List<Book> cmBooks = new ArrayList<Book>();

        if (bookDB_58 != null) {
            Cursor c;
            try {
                c = bookDB_58.rawQuery(" select * from mybooks where userid = ?", new String[]{userId});
            } catch (Exception e) {
                Log.d("LegacyData", "DataTransfer bookDB_58 查询失败");
                return books;
            }
            if (c == null) {
                return books;
            }
            while (c.moveToNext()) {
                try {
                    addBookFromCursor(books, cmBooks, c);
                } catch (Exception e) {
                }
            }
            c.close();
            if (cmBooks.size() > 0) {
                Cursor cursor = bookDB_58.rawQuery(" select * from cmreaderList where userid = ?", new String[]{userId});
                if (cursor == null) {
                    return books;
                }
                final Map<String, String> cmBookIds = new HashMap<String, String>();
                while (cursor.moveToNext()) {
                    String bookId = cursor.getString(cursor.getColumnIndex("bookId"));
                    String cmBookId = cursor.getString(cursor.getColumnIndex("cmBookId"));
                    if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(cmBookId)) {
                        cmBookIds.put(bookId, cmBookId);
                    }
                }
                cursor.close();
                for (Book book : cmBooks) {
                    String cmBookId = cmBookIds.get(book.getBookId());
                    if (TextUtils.isEmpty(cmBookId)) {
                        continue;
                    }
                    book.setCmBookId(cmBookId);
                    books.add(book);
                }
            }
            bookDB_58.close();
        }

        return books;
    }

    /**
     * Builds one Book from the current cursor row. It goes to cmBooks when its status maps to 4,
     * and to books otherwise.
     */
    private void addBookFromCursor(List<Book> books, List<Book> cmBooks, Cursor c){
        Book b = new Book();
        String bookId = c.getString(c.getColumnIndex("bookid"));
        b.setBookId(bookId);
        String bookName = c.getString(c.getColumnIndex("bookname"));
        b.setBookName(bookName);
        b.setCustomName(bookName);
        b.setAuthor(c.getString(c.getColumnIndex("bookauthor")));
        String status = c.getString(c.getColumnIndex("bookstatus"));
        byte addedFrom = parseBookStatus(status);
        // Only these two statuses are kept as the download status; any other value leaves it
        // unset.
        if("preview".equals(status) || "download".equals(status)) {
            b.setDownloadStatus(status);
        }
        String filePath = c.getString(c.getColumnIndex("url"));
        b.setFilePath(filePath);
        b.setExtStrA(filePath);
        // A book counts as downloaded only when its path is non-empty and its status maps to 1.
        // Other paths ending in .iyd or .iyd/ are also flagged with iydPackageFlag in extLongA.
        if(TextUtils.isEmpty(filePath)){
            b.setDownloaded(false);
        }else {
            if (addedFrom == 1) {
                b.setDownloaded(true);
            } else {

                if(filePath.endsWith(".iyd/") || filePath.endsWith(".iyd")) {
                    b.setDownloaded(false);
                    b.setExtLongA(BookshelfActivityHelper.iydPackageFlag);
                }else {
                    b.setDownloaded(false);
                }
            }
        }
        b.setAddedFrom(addedFrom);
        b.setFirstLetter("a");
        // The legacy date, read as milliseconds since the epoch, becomes both the last-read and
        // the added date.
        long time = c.getLong(c.getColumnIndex("date"));
        Date lastReadDate = new Date(time);
        b.setLastReadDate(lastReadDate);
        b.setAddedDate(lastReadDate);
        String icon = c.getString(c.getColumnIndex("icon"));
        if (TextUtils.isEmpty(icon) || addedFrom == 1) {
            icon = "";
        } else {
            // Local cover files are moved into the cover directory
            if (!icon.startsWith("http")) {
                final String toDir = BookPathUtils.getBookDirectory(".bookCover");
                File parent = new File(toDir);
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                File file = new File(icon);
                File newFile = new File(parent, bookId + ".jpg");
                if (file.renameTo(newFile)) {
                    icon = "file:///" + newFile.getAbsolutePath();
                } else {
                    icon = "file:///" + file.getAbsolutePath();
                }
            }
        }
        b.setCustomCoverUri(icon);
        if (addedFrom == 4) {
            cmBooks.add(b);
        } else {
            books.add(b);
        }
    }

    /**
     * Resolves the name inside the app's database directory and opens that file read-write.
     * Returns null when no such file exists; callers close the handle.
     */
    private SQLiteDatabase openLegacyDb(IydBaseApplication application, String bookcityDB_58) {
        File bookDbPath_58 = application.getDatabasePath(bookcityDB_58);

        if (bookDbPath_58 == null || !bookDbPath_58.exists()) {
            return null;
        } else {
            return SQLiteDatabase.openDatabase(bookDbPath_58.getAbsolutePath(),
                    null, SQLiteDatabase.OPEN_READWRITE);
        }
    }


    /**
     * Maps the legacy status to the addedFrom code. import gives 2, CM_SERIALIZED gives 4, and the
     * one remaining literal checked gives 1. Every other value, null included, gives 0.
     */
    private byte parseBookStatus(String status){
        if ("0".equals(status)) {
            return 0;
        } else if ("1".equals(status)) {
            return 0;
        } else if ("import".equals(status)) {
            return 2;
        } else if ("本机".equals(status)) {
            return 1;
        } else if ("CM_SERIALIZED".equals(status)) {
            return 4;
        } else if ("preview".equals(status)) {
            return 0;
        } else if ("download".equals(status)) {
            return 0;
        } else {
               return 0;
        }
    }

    /**
     * Keeps types 0 to 2 unchanged and returns -1 for anything else, which readBookmarksFromDb
     * treats as skip.
     */
    private int mapBookmarkType(int in){
        switch (in){
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return -1;
        }
    }

}
