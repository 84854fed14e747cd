package com.belderix.iydcore.dao.amusement;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belderix.iydcore.dao.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table AMUSEMENT_RECORD, written the way the greenDAO 1.3.7 generator writes it.
 */
public class AmusementRecordDao extends AbstractDao<AmusementRecord, Long> {

    public static final String TABLENAME = "AMUSEMENT_RECORD";

    /**
     * Properties of entity AmusementRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position. The cursor offset equals it, and the
         * statement bind index is one higher. Column names must match createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PackageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property State = new Property(2, Integer.class, "state", false, "STATE");
    }

    public AmusementRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here must match the Property ordinals, the bind indexes and the cursor
        // offsets. Changing one without the others makes reads land on the wrong columns.
        db.execSQL("CREATE TABLE " + constraint + "'AMUSEMENT_RECORD' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'PACKAGE_NAME' TEXT ," + // 1: packageName
                "'STATE' INTEGER);"); // 2: state
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'AMUSEMENT_RECORD'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AmusementRecord entity) {
        // Statements are reused between rows, so old bindings are cleared first. A null field is
        // then left unbound and stored as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the key unbound, so SQLite assigns the next row id.
            stmt.bindLong(1, id);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }

        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(3, state);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor. It is 0 unless other
        // columns come before it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AmusementRecord readEntity(Cursor cursor, int offset) {
        // A NULL column becomes a null field, so reading a row gives back what bindValues stored.
        return new AmusementRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // packageName
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // state
        );
    }

    @Override
    public void readEntity(Cursor cursor, AmusementRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPackageName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setState(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(AmusementRecord entity, long rowId) {
        // Writes the new row id into the entity so later updates and deletes can find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AmusementRecord entity) {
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
