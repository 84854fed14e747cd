package com.belderix.iydcore.dao.ad;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belderix.iydcore.dao.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table AD_MODEL, written the way the greenDAO 1.3.7 generator writes it.
 */
public class AdModelDao extends AbstractDao<AdModel, Long> {

    public static final String TABLENAME = "AD_MODEL";

    /**
     * Properties of entity AdModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * A property's ordinal is also its cursor offset and its bind index minus one. For
         * example, Position has ordinal 2, is read at offset + 2 and is bound at index 3.
         * Reordering must change all three together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AdId = new Property(1, String.class, "adId", false, "AD_ID");
        public final static Property Position = new Property(2, String.class, "position", false, "POSITION");
        public final static Property AdUrl = new Property(3, String.class, "adUrl", false, "AD_URL");
        public final static Property Action = new Property(4, String.class, "action", false, "ACTION");
        public final static Property Description = new Property(5, String.class, "description", false, "DESCRIPTION");
        public final static Property Download_url = new Property(6, String.class, "download_url", false, "DOWNLOAD_URL");
        public final static Property Target_url = new Property(7, String.class, "target_url", false, "TARGET_URL");
        public final static Property Expiredate = new Property(8, String.class, "expiredate", false, "EXPIREDATE");
        public final static Property Skip = new Property(9, int.class, "skip", false, "SKIP");
        public final static Property Staytime = new Property(10, String.class, "staytime", false, "STAYTIME");
    }

    public AdModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order must match the property ordinals, because readEntity reads by position,
        // not by name.
        db.execSQL("CREATE TABLE " + constraint + "'AD_MODEL' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'AD_ID' TEXT ," + // 1: adId
                "'POSITION' TEXT ," + // 2: position
                "'AD_URL' TEXT ," + // 3: adUrl
                "'ACTION' TEXT ," + // 4: action
                "'DESCRIPTION' TEXT ," + // 5: description
                "'DOWNLOAD_URL' TEXT ," + // 6: download_url
                "'TARGET_URL' TEXT ," + // 7: target_url
                "'EXPIREDATE' TEXT ," + // 8: expiredate
                "'SKIP' INTEGER NOT NULL ," + // 9: skip
                "'STAYTIME' TEXT);"); // 10: staytime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'AD_MODEL'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AdModel entity) {
        // The statement is reused between entities. Clearing first makes a null field go in as
        // NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so SQLite assigns the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String adId = entity.getAdId();
        if (adId != null) {
            stmt.bindString(2, adId);
        }

        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(3, position);
        }

        String adUrl = entity.getAdUrl();
        if (adUrl != null) {
            stmt.bindString(4, adUrl);
        }

        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(5, action);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }

        String download_url = entity.getDownload_url();
        if (download_url != null) {
            stmt.bindString(7, download_url);
        }

        String target_url = entity.getTarget_url();
        if (target_url != null) {
            stmt.bindString(8, target_url);
        }

        String expiredate = entity.getExpiredate();
        if (expiredate != null) {
            stmt.bindString(9, expiredate);
        }

        // Skip is always bound, because an int cannot be null.
        stmt.bindLong(10, entity.getSkip());

        String staytime = entity.getStaytime();
        if (staytime != null) {
            stmt.bindString(11, staytime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets a key be read from a cursor whose columns for this entity start
        // anywhere, not only at 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AdModel readEntity(Cursor cursor, int offset) {
        AdModel entity = new AdModel();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AdModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAdId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPosition(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAdUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAction(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDownload_url(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTarget_url(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setExpiredate(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // There is no null check, because the SKIP column is NOT NULL.
        entity.setSkip(cursor.getInt(offset + 9));
        entity.setStaytime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected Long updateKeyAfterInsert(AdModel entity, long rowId) {
        // After an insert the entity carries its new row id, so later updates and deletes find the
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AdModel entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True lets greenDAO run updates for this entity; false would make it read-only through
        // this DAO.
        return true;
    }

}
