/*
 * Gives each session its own APEntityDao, built from a copy of the master's config, and sets up an
 * identity scope of the requested type on that copy; entities are cached in that scope by BSSID.
 */
package com.obnelio.wifilib.database.store;

import android.database.sqlite.SQLiteDatabase;


import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;
import java.util.Map;

public class DaoSession extends AbstractDaoSession {
    private final DaoConfig aPEntityDaoConfig;
    private final APEntityDao aPEntityDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // daoConfigMap must contain APEntityDao.class. Otherwise get returns null and clone()
        // throws NullPointerException.
        this.aPEntityDaoConfig = daoConfigMap.get(APEntityDao.class).clone();
        // A Session scope caches loaded entities by key for this session, while None keeps no
        // cache.
        this.aPEntityDaoConfig.initIdentityScope(type);
        this.aPEntityDao = new APEntityDao(this.aPEntityDaoConfig, this);
        registerDao(APEntity.class, this.aPEntityDao);
    }

    public void clear() {
        // Empties only the in-memory identity scope; rows in the table are untouched.
        this.aPEntityDaoConfig.getIdentityScope().clear();
    }

    public APEntityDao getAPEntityDao() {
        return this.aPEntityDao;
    }
}
