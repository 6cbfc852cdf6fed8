package com.obnelio.wifilib.database.store;

import android.database.sqlite.SQLiteDatabase;

import com.zennora.AbstractDao;
import com.zennora.AbstractDaoSession;
import com.zennora.IdentityScopeType;
import com.zennora.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {
    private final DaoConfig aPEntityDaoConfig;
    private final APEntityDao aPEntityDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // daoConfigMap must contain APEntityDao.class. Otherwise get returns null and copy()
        // throws NullPointerException.
        this.aPEntityDaoConfig = daoConfigMap.get(APEntityDao.class).copy();
        this.aPEntityDaoConfig.setIdentityScope(type);
        this.aPEntityDao = new APEntityDao(this.aPEntityDaoConfig, this);
        registerDao(APEntity.class, this.aPEntityDao);
    }

    public void clear() {
        // Affects only the APEntity scope, which is the only DAO registered in this session.
        this.aPEntityDaoConfig.getIdentityScope().clear();
    }

    public APEntityDao getAPEntityDao() {
        return this.aPEntityDao;
    }
}
