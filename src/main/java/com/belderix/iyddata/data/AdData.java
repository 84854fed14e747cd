package com.belderix.iyddata.data;

import com.belderix.iydcore.dao.ad.AdModel;
import com.belderix.iydcore.dao.ad.AdModelDao;

/**
 * The cached ads (DataType.AD).
 */
public class AdData extends IydBaseData<AdModel> {

    /**
     * The same reads and writes as IydBaseData, typed to AdModel rows.
     */
    public AdData(AdModelDao dao) {
        super(dao);
    }
}
