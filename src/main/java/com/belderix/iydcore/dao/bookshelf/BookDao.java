package com.belderix.iydcore.dao.bookshelf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belderix.iydcore.dao.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table BOOK, written the way the greenDAO 1.3.7 generator writes it.
 */
public class BookDao extends AbstractDao<Book, Long> {

    public static final String TABLENAME = "BOOK";

    /**
     * Properties of entity Book.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position. The cursor offset equals it, and the bind
         * index is one higher. Names must match the columns in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BookId = new Property(1, String.class, "bookId", false, "BOOK_ID");
        public final static Property BookName = new Property(2, String.class, "bookName", false, "BOOK_NAME");
        public final static Property CustomName = new Property(3, String.class, "customName", false, "CUSTOM_NAME");
        public final static Property Author = new Property(4, String.class, "author", false, "AUTHOR");
        public final static Property Detail = new Property(5, String.class, "detail", false, "DETAIL");
        public final static Property Incipit = new Property(6, String.class, "incipit", false, "INCIPIT");
        public final static Property CoverUri = new Property(7, String.class, "coverUri", false, "COVER_URI");
        public final static Property CustomCoverUri = new Property(8, String.class, "customCoverUri", false, "CUSTOM_COVER_URI");
        public final static Property FirstLetter = new Property(9, String.class, "firstLetter", false, "FIRST_LETTER");
        /**
         * float, boolean, byte and int properties are the NOT NULL columns in createTable. The
         * entity holds them as primitives, so they always have a value.
         */
        public final static Property BookStars = new Property(10, float.class, "bookStars", false, "BOOK_STARS");
        public final static Property MyStars = new Property(11, float.class, "myStars", false, "MY_STARS");
        public final static Property AddedDate = new Property(12, java.util.Date.class, "addedDate", false, "ADDED_DATE");
        public final static Property LastReadDate = new Property(13, java.util.Date.class, "lastReadDate", false, "LAST_READ_DATE");
        public final static Property Downloaded = new Property(14, boolean.class, "downloaded", false, "DOWNLOADED");
        public final static Property DownloadStatus = new Property(15, String.class, "downloadStatus", false, "DOWNLOAD_STATUS");
        public final static Property FilePath = new Property(16, String.class, "filePath", false, "FILE_PATH");
        public final static Property AddedFrom = new Property(17, byte.class, "addedFrom", false, "ADDED_FROM");
        public final static Property Type = new Property(18, int.class, "type", false, "TYPE");
        public final static Property CmBookId = new Property(19, String.class, "cmBookId", false, "CM_BOOK_ID");
        public final static Property ClassificationId = new Property(20, Long.class, "classificationId", false, "CLASSIFICATION_ID");
        public final static Property ExtIntA = new Property(21, Integer.class, "extIntA", false, "EXT_INT_A");
        public final static Property ExtLongA = new Property(22, Long.class, "extLongA", false, "EXT_LONG_A");
        public final static Property ExtStrA = new Property(23, String.class, "extStrA", false, "EXT_STR_A");
    }

    public BookDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The number after each column is its Property ordinal. Reordering, adding or removing a
        // column means updating Properties, bindValues and readEntity to match.
        db.execSQL("CREATE TABLE " + constraint + "'BOOK' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'BOOK_ID' TEXT ," + // 1: bookId
                "'BOOK_NAME' TEXT ," + // 2: bookName
                "'CUSTOM_NAME' TEXT ," + // 3: customName
                "'AUTHOR' TEXT ," + // 4: author
                "'DETAIL' TEXT ," + // 5: detail
                "'INCIPIT' TEXT ," + // 6: incipit
                "'COVER_URI' TEXT ," + // 7: coverUri
                "'CUSTOM_COVER_URI' TEXT ," + // 8: customCoverUri
                "'FIRST_LETTER' TEXT ," + // 9: firstLetter
                "'BOOK_STARS' REAL NOT NULL ," + // 10: bookStars
                "'MY_STARS' REAL NOT NULL ," + // 11: myStars
                "'ADDED_DATE' INTEGER ," + // 12: addedDate
                "'LAST_READ_DATE' INTEGER ," + // 13: lastReadDate
                "'DOWNLOADED' INTEGER NOT NULL ," + // 14: downloaded
                "'DOWNLOAD_STATUS' TEXT ," + // 15: downloadStatus
                "'FILE_PATH' TEXT ," + // 16: filePath
                "'ADDED_FROM' INTEGER NOT NULL ," + // 17: addedFrom
                "'TYPE' INTEGER NOT NULL ," + // 18: type
                "'CM_BOOK_ID' TEXT ," + // 19: cmBookId
                "'CLASSIFICATION_ID' INTEGER ," + // 20: classificationId
                "'EXT_INT_A' INTEGER ," + // 21: extIntA
                "'EXT_LONG_A' INTEGER ," + // 22: extLongA
                "'EXT_STR_A' TEXT);"); // 23: extStrA
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BOOK'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Book entity) {
        // The statement is reused, so bindings from the previous book are cleared. Nullable fields
        // that are null stay unbound and are stored as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the key unbound, so SQLite assigns the next row id.
            stmt.bindLong(1, id);
        }

        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }

        String bookName = entity.getBookName();
        if (bookName != null) {
            stmt.bindString(3, bookName);
        }

        String customName = entity.getCustomName();
        if (customName != null) {
            stmt.bindString(4, customName);
        }

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(5, author);
        }

        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(6, detail);
        }

        String incipit = entity.getIncipit();
        if (incipit != null) {
            stmt.bindString(7, incipit);
        }

        String coverUri = entity.getCoverUri();
        if (coverUri != null) {
            stmt.bindString(8, coverUri);
        }

        String customCoverUri = entity.getCustomCoverUri();
        if (customCoverUri != null) {
            stmt.bindString(9, customCoverUri);
        }

        String firstLetter = entity.getFirstLetter();
        if (firstLetter != null) {
            stmt.bindString(10, firstLetter);
        }

        // Always bound, even when 0, because the column is NOT NULL. The float is widened to
        // double, so 4.5f is stored as 4.5.
        stmt.bindDouble(11, entity.getBookStars());

        stmt.bindDouble(12, entity.getMyStars());

        java.util.Date addedDate = entity.getAddedDate();
        if (addedDate != null) {
            // Dates are stored as milliseconds since the epoch. A null date is left unbound.
            stmt.bindLong(13, addedDate.getTime());
        }

        java.util.Date lastReadDate = entity.getLastReadDate();
        if (lastReadDate != null) {
            stmt.bindLong(14, lastReadDate.getTime());
        }

        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        stmt.bindLong(15, entity.getDownloaded() ? 1L : 0L);

        String downloadStatus = entity.getDownloadStatus();
        if (downloadStatus != null) {
            stmt.bindString(16, downloadStatus);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(17, filePath);
        }

        // The byte widens with its sign, so (byte) -1 is stored as -1.
        stmt.bindLong(18, entity.getAddedFrom());

        // NOT NULL, so it is bound even when 0.
        stmt.bindLong(19, entity.getType());

        String cmBookId = entity.getCmBookId();
        if (cmBookId != null) {
            stmt.bindString(20, cmBookId);
        }

        Long classificationId = entity.getClassificationId();
        if (classificationId != null) {
            // A null classification is left unbound and stored as NULL.
            stmt.bindLong(21, classificationId);
        }

        Integer extIntA = entity.getExtIntA();
        if (extIntA != null) {
            stmt.bindLong(22, extIntA);
        }

        Long extLongA = entity.getExtLongA();
        if (extLongA != null) {
            stmt.bindLong(23, extLongA);
        }

        String extStrA = entity.getExtStrA();
        if (extStrA != null) {
            stmt.bindString(24, extStrA);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Book readEntity(Cursor cursor, int offset) {
        // Delegates to the in-place reader so both read paths decode columns the same way.
        Book entity = new Book();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Book entity, int offset) {
        // Nullable columns are checked with isNull first, so NULL becomes null rather than 0 or an
        // empty value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBookName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCustomName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAuthor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDetail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIncipit(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCoverUri(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCustomCoverUri(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFirstLetter(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // No null check here: this column and the other primitive columns are NOT NULL.
        entity.setBookStars(cursor.getFloat(offset + 10));
        entity.setMyStars(cursor.getFloat(offset + 11));
        // Rebuilt from milliseconds since the epoch. NULL stays null.
        entity.setAddedDate(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setLastReadDate(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
        // Any non-zero value reads as true, not only 1.
        entity.setDownloaded(cursor.getShort(offset + 14) != 0);
        entity.setDownloadStatus(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setFilePath(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // The cast keeps the low 8 bits, so a stored 200 reads back as -56.
        entity.setAddedFrom((byte) cursor.getShort(offset + 17));
        entity.setType(cursor.getInt(offset + 18));
        entity.setCmBookId(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setClassificationId(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
        entity.setExtIntA(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setExtLongA(cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22));
        entity.setExtStrA(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
    }

    @Override
    protected Long updateKeyAfterInsert(Book entity, long rowId) {
        // Writes the new row id into the book so later updates and deletes can find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Book entity) {
        // A null entity has no key, and neither does one that was never inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Every column has a setter, so the base class may refill an existing Book from a cursor.
        return true;
    }

}
