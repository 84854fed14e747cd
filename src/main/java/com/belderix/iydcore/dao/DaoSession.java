package com.belderix.iydcore.dao;

import android.database.sqlite.SQLiteDatabase;

import com.belderix.iydcore.dao.ad.AdModel;
import com.belderix.iydcore.dao.ad.AdModelDao;
import com.belderix.iydcore.dao.amusement.AmusementRecord;
import com.belderix.iydcore.dao.amusement.AmusementRecordDao;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookClassification;
import com.belderix.iydcore.dao.bookshelf.BookClassificationDao;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydcore.dao.bookshelf.BookMarkDao;
import com.belderix.iydcore.dao.sync.SyncBookDao;
import com.belderix.iydcore.dao.sync.SyncBookEntry;
import com.belderix.iydcore.dao.sync.SyncBookMarkDao;
import com.belderix.iydcore.dao.sync.SyncMark;
import com.belderix.iydcore.dao.sync.SyncSortDao;
import com.belderix.iydcore.dao.sync.SyncSortEntry;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity for a database, written the way the greenDAO 1.3.7 generator
 * writes it.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig bookDaoConfig;
    private final DaoConfig bookMarkDaoConfig;
    private final DaoConfig bookClassificationDaoConfig;
    private final DaoConfig syncBookMarkDaoConfig;
    private final DaoConfig syncBookDaoConfig;
    private final DaoConfig syncSortDaoConfig;
    private final DaoConfig adModelDaoConfig;
    private final DaoConfig amusementRecordDaoConfig;

    private final BookDao bookDao;
    private final BookMarkDao bookMarkDao;
    private final BookClassificationDao bookClassificationDao;
    private final SyncBookMarkDao syncBookMarkDao;
    private final SyncBookDao syncBookDao;
    private final SyncSortDao syncSortDao;
    private final AdModelDao adModelDao;
    private final AmusementRecordDao amusementRecordDao;

    /**
     * `type` sets the identity scope of every DAO in this session, for example Session or None.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config and identity scope. The master's map stays a
        // shared template for later sessions.
        bookDaoConfig = daoConfigMap.get(BookDao.class).clone();
        bookDaoConfig.initIdentityScope(type);

        bookMarkDaoConfig = daoConfigMap.get(BookMarkDao.class).clone();
        bookMarkDaoConfig.initIdentityScope(type);

        bookClassificationDaoConfig = daoConfigMap.get(BookClassificationDao.class).clone();
        bookClassificationDaoConfig.initIdentityScope(type);

        syncBookMarkDaoConfig = daoConfigMap.get(SyncBookMarkDao.class).clone();
        syncBookMarkDaoConfig.initIdentityScope(type);

        syncBookDaoConfig = daoConfigMap.get(SyncBookDao.class).clone();
        syncBookDaoConfig.initIdentityScope(type);

        syncSortDaoConfig = daoConfigMap.get(SyncSortDao.class).clone();
        syncSortDaoConfig.initIdentityScope(type);

        adModelDaoConfig = daoConfigMap.get(AdModelDao.class).clone();
        adModelDaoConfig.initIdentityScope(type);

        amusementRecordDaoConfig = daoConfigMap.get(AmusementRecordDao.class).clone();
        amusementRecordDaoConfig.initIdentityScope(type);

        // The DAOs are created only after every config has its identity scope, since each DAO
        // takes its config as it is now.
        bookDao = new BookDao(bookDaoConfig, this);
        bookMarkDao = new BookMarkDao(bookMarkDaoConfig, this);
        bookClassificationDao = new BookClassificationDao(bookClassificationDaoConfig, this);
        syncBookMarkDao = new SyncBookMarkDao(syncBookMarkDaoConfig, this);
        syncBookDao = new SyncBookDao(syncBookDaoConfig, this);
        syncSortDao = new SyncSortDao(syncSortDaoConfig, this);
        adModelDao = new AdModelDao(adModelDaoConfig, this);
        amusementRecordDao = new AmusementRecordDao(amusementRecordDaoConfig, this);

        // registerDao maps an entity class to its DAO, so session-level calls given an entity find
        // the table. Entity and DAO names differ for SyncMark, SyncBookEntry and SyncSortEntry.
        registerDao(Book.class, bookDao);
        registerDao(BookMark.class, bookMarkDao);
        registerDao(BookClassification.class, bookClassificationDao);
        registerDao(SyncMark.class, syncBookMarkDao);
        registerDao(SyncBookEntry.class, syncBookDao);
        registerDao(SyncSortEntry.class, syncSortDao);
        registerDao(AdModel.class, adModelDao);
        registerDao(AmusementRecord.class, amusementRecordDao);
    }

    public BookDao getBookDao() {
        return bookDao;
    }

    public BookMarkDao getBookMarkDao() {
        return bookMarkDao;
    }

    public BookClassificationDao getBookClassificationDao() {
        return bookClassificationDao;
    }

    public SyncBookMarkDao getSyncBookMarkDao() {
        return syncBookMarkDao;
    }

    public SyncBookDao getSyncBookDao() {
        return syncBookDao;
    }

    public SyncSortDao getSyncSortDao() {
        return syncSortDao;
    }

    public AdModelDao getAdModelDao() {
        return adModelDao;
    }

    public AmusementRecordDao getAmusementRecordDao() {
        return amusementRecordDao;
    }

}
