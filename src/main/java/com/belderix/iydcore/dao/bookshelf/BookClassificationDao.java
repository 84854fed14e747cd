package com.belderix.iydcore.dao.bookshelf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belderix.iydcore.dao.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table BOOK_CLASSIFICATION, written the way the greenDAO 1.3.7 generator writes it.
 */
public class BookClassificationDao extends AbstractDao<BookClassification, Long> {

    public static final String TABLENAME = "BOOK_CLASSIFICATION";

    /**
     * Properties of entity BookClassification.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position. The cursor offset equals it, and the bind
         * index is one higher.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property FirstLetter = new Property(2, String.class, "firstLetter", false, "FIRST_LETTER");
        public final static Property CreateTime = new Property(3, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property ExtIntA = new Property(4, Integer.class, "extIntA", false, "EXT_INT_A");
    }

    public BookClassificationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order must match the Property ordinals, bind indexes and cursor offsets below.
        db.execSQL("CREATE TABLE " + constraint + "'BOOK_CLASSIFICATION' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAME' TEXT ," + // 1: name
                "'FIRST_LETTER' TEXT ," + // 2: firstLetter
                "'CREATE_TIME' INTEGER ," + // 3: createTime
                "'EXT_INT_A' INTEGER);"); // 4: extIntA
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BOOK_CLASSIFICATION'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BookClassification entity) {
        // The statement is reused, so bindings from the previous row are cleared. Null fields stay
        // unbound and are stored as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the key unbound, so SQLite assigns the next row id.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String firstLetter = entity.getFirstLetter();
        if (firstLetter != null) {
            stmt.bindString(3, firstLetter);
        }

        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // Stored as milliseconds since the epoch. For example, a Date 1000 ms after the epoch
            // is stored as 1000, and readEntity rebuilds it with new Date(long).
            stmt.bindLong(4, createTime.getTime());
        }

        Integer extIntA = entity.getExtIntA();
        if (extIntA != null) {
            // Widened to long for binding and read back with getInt.
            stmt.bindLong(5, extIntA);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BookClassification readEntity(Cursor cursor, int offset) {
        // Delegates to the in-place reader so both read paths decode columns the same way.
        BookClassification entity = new BookClassification();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BookClassification entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFirstLetter(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // A NULL time stays null instead of becoming a Date at the epoch.
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setExtIntA(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(BookClassification entity, long rowId) {
        // Writes the new row id into the entity so later updates and deletes can find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BookClassification entity) {
        // A null entity has no key, and neither does one that was never inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Every column has a setter, so the base class may refill an existing instance from a
        // cursor.
        return true;
    }

}
