package com.belderix.iyddata.data;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

/**
 * Reads and writes the rows of one table through its greenDAO DAO.
 */
public class IydBaseData<T> {

    /**
     * Every table handled here is keyed by a Long row id.
     */
    protected final AbstractDao<T, Long> dao;

    public IydBaseData(AbstractDao<T, Long> dao) {
        this.dao = dao;
    }

    public List<T> queryData() {
        return dao.loadAll();
    }

    public List<T> queryDataByWhere(WhereCondition condition) {
        return dao.queryBuilder().where(condition).list();
    }

    public List<T> queryLimitDataByWhere(int limit, WhereCondition condition) {
        return dao.queryBuilder().where(condition).limit(limit).list();
    }

    /**
     * The first row that matches, or null when none does.
     */
    public T querySingleData(WhereCondition condition) {
        // Asks the database for one row only. With no order given, which match comes first is up
        // to the database.
        List<T> list = queryLimitDataByWhere(1, condition);
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    public long queryAllDataCount() {
        return dao.count();
    }

    /**
     * Inserts the row and sets the new row id on the entity.
     */
    public void insertData(T entity) {
        dao.insert(entity);
    }

    public void insertOrReplaceData(T entity) {
        // A row with the same key is replaced rather than rejected.
        dao.insertOrReplace(entity);
    }

    /**
     * The InTx methods run all the rows in one transaction, so a failure applies none of them.
     */
    public void insertInTxData(T[] entities) {
        dao.insertInTx(entities);
    }

    public void updateData(T entity) {
        dao.update(entity);
    }

    public void updateDataInTx(T[] entities) {
        dao.updateInTx(entities);
    }

    public void deleteData(T entity) {
        dao.delete(entity);
    }

    public void deleteInTxData(T[] entities) {
        dao.deleteInTx(entities);
    }

    public void deleteAllData() {
        dao.deleteAll();
    }
}
