package com.belderix.iyddata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belderix.iydcore.dao.DaoMaster;
import com.belderix.iydcore.dao.DaoSession;
import com.belderix.iydcore.dao.amusement.AmusementRecord;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookClassification;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydcore.dao.sync.SyncBookEntry;
import com.belderix.iydcore.dao.sync.SyncMark;
import com.belderix.iydcore.dao.sync.SyncSortEntry;
import com.belderix.iyddata.data.AdData;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;

import java.util.EnumMap;
import java.util.Map;

/**
 * Opens the app's database, iyd.db, and hands out one IydBaseData per DataType.
 */
public class DataManager {

    public static final String DB_NAME = "iyd.db";

    private final DaoSession daoSession;

    private final Map<DataType, IydBaseData> dataMap = new EnumMap<DataType, IydBaseData>(DataType.class);

    public DataManager(Context context) {
        // One writable database, opened once; every IydBaseData shares this session.
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(context, DB_NAME, null).getWritableDatabase();
        daoSession = new DaoMaster(db).newSession();
    }

    /**
     * Synchronized, so two threads asking for the same type get the same instance.
     */
    public synchronized IydBaseData getData(DataType type) {
        IydBaseData data = dataMap.get(type);
        if (data != null) {
            return data;
        }
        // Each DataType needs its own case here; every current value has one.
        switch (type) {
            case BOOK:
                data = new IydBaseData<Book>(daoSession.getBookDao());
                break;
            case BOOKMARK:
                data = new IydBaseData<BookMark>(daoSession.getBookMarkDao());
                break;
            case SYNC_BOOKMARK:
                data = new IydBaseData<SyncMark>(daoSession.getSyncBookMarkDao());
                break;
            case SYNC_BOOK:
                data = new IydBaseData<SyncBookEntry>(daoSession.getSyncBookDao());
                break;
            case SYNC_SORT:
                data = new IydBaseData<SyncSortEntry>(daoSession.getSyncSortDao());
                break;
            case CLASSIFICATION:
                data = new IydBaseData<BookClassification>(daoSession.getBookClassificationDao());
                break;
            case AD:
                // Ads get their own subclass; every other type uses IydBaseData directly.
                data = new AdData(daoSession.getAdModelDao());
                break;
            case AMUSEMENT:
                data = new IydBaseData<AmusementRecord>(daoSession.getAmusementRecordDao());
                break;
        }
        // Built on first request and reused after that, one per type while this manager lives.
        dataMap.put(type, data);
        return data;
    }
}
