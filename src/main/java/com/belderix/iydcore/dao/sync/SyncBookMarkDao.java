package com.belderix.iydcore.dao.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belderix.iydcore.dao.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table SYNC_MARK, written the way the greenDAO 1.3.7 generator writes it.
 */
public class SyncBookMarkDao extends AbstractDao<SyncMark, Long> {

    /**
     * Queries and greenDAO use this name, but createTable and dropTable repeat it, so a rename has
     * to change all three.
     */
    public static final String TABLENAME = "SYNC_MARK";

    /**
     * Properties of entity SyncMark.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals match column order in createTable, the cursor offsets in readEntity, and bind
         * index minus one. The property names follow the columns, not the entity's setters.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BookId = new Property(1, String.class, "bookId", false, "BOOK_ID");
        public final static Property ResourceName = new Property(2, String.class, "resourceName", false, "RESOURCE_NAME");
        public final static Property ChapterId = new Property(3, String.class, "chapterId", false, "CHAPTER_ID");
        public final static Property ChapterName = new Property(4, String.class, "chapterName", false, "CHAPTER_NAME");
        public final static Property Comment = new Property(5, String.class, "comment", false, "COMMENT");
        public final static Property Keyword = new Property(6, String.class, "keyword", false, "KEYWORD");
        public final static Property Position = new Property(7, String.class, "position", false, "POSITION");
        public final static Property LocalCDate = new Property(8, Long.class, "localCDate", false, "LOCAL_CDATE");
        public final static Property Action = new Property(9, String.class, "action", false, "ACTION");
        /**
         * Long and nullable, unlike TYPE in BOOK_MARK, so a mark with no type is stored as NULL.
         */
        public final static Property Type = new Property(10, Long.class, "type", false, "TYPE");
        public final static Property ServerId = new Property(11, String.class, "serverId", false, "SERVER_ID");
    }

    public SyncBookMarkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true, an existing table and its rows are kept. AUTOINCREMENT stops
        // deleted ids from being reused.
        db.execSQL("CREATE TABLE " + constraint + "'SYNC_MARK' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'BOOK_ID' TEXT ," + // 1: bookId
                "'RESOURCE_NAME' TEXT ," + // 2: resourceName
                "'CHAPTER_ID' TEXT ," + // 3: chapterId
                "'CHAPTER_NAME' TEXT ," + // 4: chapterName
                "'COMMENT' TEXT ," + // 5: comment
                "'KEYWORD' TEXT ," + // 6: keyword
                "'POSITION' TEXT ," + // 7: position
                "'LOCAL_CDATE' INTEGER ," + // 8: localCDate
                "'ACTION' TEXT ," + // 9: action
                "'TYPE' INTEGER ," + // 10: type
                "'SERVER_ID' TEXT);"); // 11: serverId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SYNC_MARK'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SyncMark entity) {
        // Statements are reused; clearing makes each null field below go in as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, so SQLite assigns one on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }

        String resourceName = entity.getResourceName();
        if (resourceName != null) {
            stmt.bindString(3, resourceName);
        }

        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindString(4, chapterId);
        }

        String chapterName = entity.getChapterName();
        if (chapterName != null) {
            stmt.bindString(5, chapterName);
        }

        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(6, comment);
        }

        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(7, keyword);
        }

        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(8, position);
        }

        Long localCDate = entity.getLocalCDate();
        if (localCDate != null) {
            stmt.bindLong(9, localCDate);
        }

        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(10, action);
        }

        // getSyncType reads the field behind the TYPE column.
        Long type = entity.getSyncType();
        if (type != null) {
            stmt.bindLong(11, type);
        }

        String serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindString(12, serverId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SyncMark readEntity(Cursor cursor, int offset) {
        SyncMark entity = new SyncMark();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SyncMark entity, int offset) {
        // Each setter here writes the same field that the getter in bindValues reads, so a row
        // read and written back is unchanged.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBookName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChapterId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setChapterName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setComment(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNoteText(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setData(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUpdatedAt(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setAction(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSyncType(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setServerId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    protected Long updateKeyAfterInsert(SyncMark entity, long rowId) {
        // Writes the row id, which equals _id, back into the entity after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SyncMark entity) {
        // A null entity yields a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that the entity may be changed, so the new key is written back.
        return true;
    }

}
