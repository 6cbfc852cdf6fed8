/*
 * Round-trips one access point row through the generated DAO on a file database. It inserts the
 * row, reloads it by its BSSID key, queries it by SSID, deletes it, then reloads again to confirm
 * the row is gone.
 */
package com.obnelio.wifilib.database.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class APEntityStoreTest {

    @Test
    public void storesAndLoadsAnAccessPointByBssidAndSsid() {
        // Opens or creates ap_test.db on the Robolectric application. Each DaoMaster below wraps
        // this same handle, so every session reads the same table.
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "ap_test.db", null)
                .getWritableDatabase();
        APEntityDao dao = new DaoMaster(db).newSession().getAPEntityDao();
        APEntity entity = new APEntity("00:11:22:33:44:55");
        entity.setSSID("Cafe");
        entity.setPassword("secret123");
        entity.setSecurity(2);
        entity.setIsValid(2);
        entity.setLatitude(52.5);
        dao.insertOrReplace(entity);

        // A new session has an empty identity scope, so this load reads the row back from the table.
        APEntity loaded = new DaoMaster(db).newSession().getAPEntityDao().load("00:11:22:33:44:55");
        assertEquals("Cafe", loaded.getSSID());
        assertEquals("secret123", loaded.getPassword());
        assertEquals(2, loaded.getIsValid());
        assertEquals(52.5, loaded.getLatitude(), 0);

        List<APEntity> bySsid = dao.queryBuilder().where(APEntityDao.Properties.SSID.eq("Cafe")).list();
        // Exactly one row matches: the one inserted above.
        assertEquals(1, bySsid.size());
        dao.deleteByKey("00:11:22:33:44:55");
        // A fresh session again, so null means the row is gone from the table, not just from a
        // cache.
        assertNull(new DaoMaster(db).newSession().getAPEntityDao().load("00:11:22:33:44:55"));
        db.close();
    }
}
