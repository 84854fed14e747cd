package com.belderix.iydcore.dao.bookshelf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belderix.iydcore.dao.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table BOOK_MARK, written the way the greenDAO 1.3.7 generator writes it.
 */
public class BookMarkDao extends AbstractDao<BookMark, Long> {

    /**
     * Queries and greenDAO use this name, but createTable and dropTable spell the table out again,
     * so a rename has to change all three.
     */
    public static final String TABLENAME = "BOOK_MARK";

    /**
     * Properties of entity BookMark.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in createTable and its cursor offset in
         * readEntity. Plus one, it is the bind index in bindValues. Adding or moving a column
         * means renumbering all of them.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BookId = new Property(1, Long.class, "bookId", false, "BOOK_ID");
        public final static Property BookKey = new Property(2, String.class, "bookKey", false, "BOOK_KEY");
        public final static Property ChapterId = new Property(3, String.class, "chapterId", false, "CHAPTER_ID");
        public final static Property ChapterName = new Property(4, String.class, "chapterName", false, "CHAPTER_NAME");
        public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property SelectStartPos = new Property(6, String.class, "selectStartPos", false, "SELECT_START_POS");
        public final static Property SelectEndPos = new Property(7, String.class, "selectEndPos", false, "SELECT_END_POS");
        public final static Property Label = new Property(8, String.class, "label", false, "LABEL");
        public final static Property Keyword = new Property(9, String.class, "keyword", false, "KEYWORD");
        public final static Property Comment = new Property(10, String.class, "comment", false, "COMMENT");
        public final static Property Percent = new Property(11, Float.class, "percent", false, "PERCENT");
        public final static Property CreateDate = new Property(12, java.util.Date.class, "createDate", false, "CREATE_DATE");
        public final static Property Extra = new Property(13, String.class, "extra", false, "EXTRA");
        public final static Property SourceId = new Property(14, String.class, "sourceId", false, "SOURCE_ID");
        public final static Property ServerId = new Property(15, String.class, "serverId", false, "SERVER_ID");
    }

    /**
     * Kept so that attachEntity can hand it to every entity this DAO loads or inserts.
     */
    private DaoSession daoSession;

    public BookMarkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table and its rows are left as they are.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted row. _id is an INTEGER
        // PRIMARY KEY, so it is the rowid that updateKeyAfterInsert receives.
        db.execSQL("CREATE TABLE " + constraint + "'BOOK_MARK' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'BOOK_ID' INTEGER ," + // 1: bookId
                "'BOOK_KEY' TEXT ," + // 2: bookKey
                "'CHAPTER_ID' TEXT ," + // 3: chapterId
                "'CHAPTER_NAME' TEXT ," + // 4: chapterName
                "'TYPE' INTEGER NOT NULL ," + // 5: type
                "'SELECT_START_POS' TEXT ," + // 6: selectStartPos
                "'SELECT_END_POS' TEXT ," + // 7: selectEndPos
                "'LABEL' TEXT ," + // 8: label
                "'KEYWORD' TEXT ," + // 9: keyword
                "'COMMENT' TEXT ," + // 10: comment
                "'PERCENT' REAL ," + // 11: percent
                "'CREATE_DATE' INTEGER ," + // 12: createDate
                "'EXTRA' TEXT ," + // 13: extra
                "'SOURCE_ID' TEXT ," + // 14: sourceId
                "'SERVER_ID' TEXT);"); // 15: serverId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BOOK_MARK'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BookMark entity) {
        // greenDAO reuses compiled statements. Without clearing, a null field would keep the value
        // bound for the previous entity instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // An unbound id stays NULL, so SQLite assigns a new one on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindLong(2, bookId);
        }

        String bookKey = entity.getBookKey();
        if (bookKey != null) {
            stmt.bindString(3, bookKey);
        }

        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindString(4, chapterId);
        }

        String chapterName = entity.getChapterName();
        if (chapterName != null) {
            stmt.bindString(5, chapterName);
        }

        // TYPE is NOT NULL and type is a primitive int, so it is always bound, and is 0 when never
        // set.
        stmt.bindLong(6, entity.getType());

        String selectStartPos = entity.getSelectStartPos();
        if (selectStartPos != null) {
            stmt.bindString(7, selectStartPos);
        }

        String selectEndPos = entity.getSelectEndPos();
        if (selectEndPos != null) {
            stmt.bindString(8, selectEndPos);
        }

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(9, label);
        }

        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(10, keyword);
        }

        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(11, comment);
        }

        Float percent = entity.getPercent();
        if (percent != null) {
            // The Float widens exactly to double for the REAL column; readEntity narrows it back
            // with getFloat.
            stmt.bindDouble(12, percent);
        }

        java.util.Date createDate = entity.getUpdateTime();
        if (createDate != null) {
            // Stored as epoch milliseconds: a Date 1000 ms after the epoch is stored as 1000.
            stmt.bindLong(13, createDate.getTime());
        }

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(14, extra);
        }

        String sourceId = entity.getSourceId();
        if (sourceId != null) {
            stmt.bindString(15, sourceId);
        }

        String serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindString(16, serverId);
        }
    }

    @Override
    protected void attachEntity(BookMark entity) {
        // The library's own attach step runs first; the entity then gets the session passed to the
        // constructor.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column, so the same code reads rows whose
        // columns start later in a wider select.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BookMark readEntity(Cursor cursor, int offset) {
        BookMark entity = new BookMark();
        // Fills a fresh entity through the overload below, so both paths share one column mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BookMark entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setBookKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChapterId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setChapterName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // No isNull check here, because the column is NOT NULL.
        entity.setType(cursor.getInt(offset + 5));
        entity.setSelectStartPos(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSelectEndPos(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLabel(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setKeyword(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setComment(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPercent(cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11));
        // Rebuilds the Date from the epoch milliseconds that bindValues wrote.
        entity.setCreateDate(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setExtra(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSourceId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setServerId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
    }

    @Override
    protected Long updateKeyAfterInsert(BookMark entity, long rowId) {
        // Copies the SQLite row id back, so after an insert the entity carries the _id it was
        // stored under.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BookMark entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that the entity may be changed, so the new key is written back and the
        // entity gets attached.
        return true;
    }

}
