package com.zennora;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric uses this application in place of AppContext (its name is "Test" + the manifest's
 * class). Static fields outlive a test, so the singletons that hold the previous test's
 * application, database or receivers are dropped before the app's start makes them anew.
 */
public class TestAppContext extends AppContext {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(WifiConnectManager.class, "instance", null);
        ReflectionHelpers.setStaticField(WifiSdk.class, "connectManager", null);
        ReflectionHelpers.setStaticField(AccessPointRepository.class, "daoSession", null);
        ReflectionHelpers.setStaticField(WifiRecordDao.class, "instance", null);
        ReflectionHelpers.setStaticField(LogReporter.class, "instance", null);
        ReflectionHelpers.setStaticField(DeviceDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(AppDataManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AppLockDbHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(ScreenStateManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationEnabledChecker.class, "instance", null);
        ReflectionHelpers.setStaticField(UsageAccessWatcher.class, "instance", null);
        super.onCreate();
    }
}
