package com.belderix.iydcore.dao.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belderix.iydcore.dao.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table SYNC_SORT_ENTRY, written the way the greenDAO 1.3.7 generator writes it.
 */
public class SyncSortDao extends AbstractDao<SyncSortEntry, Long> {

    /**
     * Quoted as 'SYNC_SORT_ENTRY' in the SQL below; a rename must change both places.
     */
    public static final String TABLENAME = "SYNC_SORT_ENTRY";

    /**
     * Properties of entity SyncSortEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal here must equal the column's position in createTable and its readEntity
         * offset; its bindValues index is the ordinal plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Action = new Property(2, String.class, "action", false, "ACTION");
        public final static Property ExtIntA = new Property(3, Integer.class, "extIntA", false, "EXT_INT_A");
    }

    public SyncSortDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here fixes the cursor positions readEntity reads and the bind indexes
        // bindValues uses; reorder all of them together.
        db.execSQL("CREATE TABLE " + constraint + "'SYNC_SORT_ENTRY' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAME' TEXT ," + // 1: name
                "'ACTION' TEXT ," + // 2: action
                "'EXT_INT_A' INTEGER);"); // 3: extIntA
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SYNC_SORT_ENTRY'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SyncSortEntry entity) {
        // The statement is reused between entities, and a null field skips its bind. Clearing
        // first makes that column NULL rather than the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id unbound, so AUTOINCREMENT hands out a new row id on insert.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(3, action);
        }

        Integer extIntA = entity.getExtIntA();
        if (extIntA != null) {
            // The Integer widens to long for SQLite's INTEGER column; readEntity narrows it back
            // with getInt.
            stmt.bindLong(4, extIntA);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so a joined query can read it
        // from further along.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SyncSortEntry readEntity(Cursor cursor, int offset) {
        SyncSortEntry entity = new SyncSortEntry();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SyncSortEntry entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAction(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExtIntA(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(SyncSortEntry entity, long rowId) {
        // Copies the new _id onto the entity so later updates and deletes by key find this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SyncSortEntry entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True lets rows be updated in place by _id.
        return true;
    }

}
