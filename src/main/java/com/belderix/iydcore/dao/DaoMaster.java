package com.belderix.iydcore.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belderix.iydcore.dao.ad.AdModelDao;
import com.belderix.iydcore.dao.amusement.AmusementRecordDao;
import com.belderix.iydcore.dao.bookshelf.BookClassificationDao;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.dao.bookshelf.BookMarkDao;
import com.belderix.iydcore.dao.sync.SyncBookDao;
import com.belderix.iydcore.dao.sync.SyncBookMarkDao;
import com.belderix.iydcore.dao.sync.SyncSortDao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs, written the way the greenDAO 1.3.7
 * generator writes it.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper gets this number. Raising it makes DevOpenHelper drop every table, losing
     * all stored rows.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Each DAO creates its own table. A new entity needs a line here, in dropAllTables and in
        // the constructor.
        BookDao.createTable(db, ifNotExists);
        BookMarkDao.createTable(db, ifNotExists);
        BookClassificationDao.createTable(db, ifNotExists);
        SyncBookMarkDao.createTable(db, ifNotExists);
        SyncBookDao.createTable(db, ifNotExists);
        SyncSortDao.createTable(db, ifNotExists);
        AdModelDao.createTable(db, ifNotExists);
        AmusementRecordDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        BookDao.dropTable(db, ifExists);
        BookMarkDao.dropTable(db, ifExists);
        BookClassificationDao.dropTable(db, ifExists);
        SyncBookMarkDao.dropTable(db, ifExists);
        SyncBookDao.dropTable(db, ifExists);
        SyncSortDao.dropTable(db, ifExists);
        AdModelDao.dropTable(db, ifExists);
        AmusementRecordDao.dropTable(db, ifExists);
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends SQLiteOpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // It passes false because onCreate runs only on a fresh database. An existing table
            // would make the CREATE fail.
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // With ifExists true, tables missing from the old file do not stop the drop. onCreate
            // then rebuilds them empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration puts a DaoConfig into daoConfigMap. DaoSession looks them up by class
        // and calls clone(), so a DAO missing here fails there with a NullPointerException.
        registerDaoClass(BookDao.class);
        registerDaoClass(BookMarkDao.class);
        registerDaoClass(BookClassificationDao.class);
        registerDaoClass(SyncBookMarkDao.class);
        registerDaoClass(SyncBookDao.class);
        registerDaoClass(SyncSortDao.class);
        registerDaoClass(AdModelDao.class);
        registerDaoClass(AmusementRecordDao.class);
    }

    /**
     * With Session scope, loading the same key twice in this session gives the same entity object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
