package com.belderix.iydcore.dao.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belderix.iydcore.dao.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table SYNC_BOOK_ENTRY, written the way the greenDAO 1.3.7 generator writes it.
 */
public class SyncBookDao extends AbstractDao<SyncBookEntry, Long> {

    /**
     * Queries and greenDAO use this name, but createTable and dropTable repeat it, so a rename has
     * to change all three.
     */
    public static final String TABLENAME = "SYNC_BOOK_ENTRY";

    /**
     * Properties of entity SyncBookEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in createTable and its cursor offset in
         * readEntity, and one less than its bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BookId = new Property(1, String.class, "bookId", false, "BOOK_ID");
        public final static Property BookName = new Property(2, String.class, "bookName", false, "BOOK_NAME");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Action = new Property(4, String.class, "action", false, "ACTION");
        public final static Property ExtIntA = new Property(5, Integer.class, "extIntA", false, "EXT_INT_A");
    }

    /**
     * No session is kept, and this DAO does not override attachEntity.
     */
    public SyncBookDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table and its rows are left as they are.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only _id has a constraint; every other column accepts NULL. AUTOINCREMENT stops deleted
        // ids from being reused.
        db.execSQL("CREATE TABLE " + constraint + "'SYNC_BOOK_ENTRY' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'BOOK_ID' TEXT ," + // 1: bookId
                "'BOOK_NAME' TEXT ," + // 2: bookName
                "'NAME' TEXT ," + // 3: name
                "'ACTION' TEXT ," + // 4: action
                "'EXT_INT_A' INTEGER);"); // 5: extIntA
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SYNC_BOOK_ENTRY'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SyncBookEntry entity) {
        // Statements are reused; clearing makes every null field below go in as NULL rather than
        // the previous entity's value.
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

        String bookName = entity.getBookName();
        if (bookName != null) {
            stmt.bindString(3, bookName);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(5, action);
        }

        Integer extIntA = entity.getExtIntA();
        if (extIntA != null) {
            // The Integer widens to long for binding; readEntity narrows it back with getInt.
            stmt.bindLong(6, extIntA);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SyncBookEntry readEntity(Cursor cursor, int offset) {
        SyncBookEntry entity = new SyncBookEntry();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SyncBookEntry entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBookName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAction(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setExtIntA(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(SyncBookEntry entity, long rowId) {
        // Writes the row id, which equals _id, back into the entity after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SyncBookEntry entity) {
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
