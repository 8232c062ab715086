package com.elneren.maxcloudsecurity;

import com.elneren.maxcloudsecurity.api.APIHelper;
import com.elneren.maxcloudsecurity.utils.SharedPreferencesUtils;
import com.obvenia.mtssdk.ScannerPackage.DbHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * The app as each test starts it: one process per test, so the singletons that a real process
 * starts without are cleared before App.onCreate.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        clear(EventBus.class, "defaultInstance");
        clear(APIHelper.class, "instance");
        clear(DbHelper.class, "mDBConnection");
        clear(SharedPreferencesUtils.class, "mSharedPreferences");
        super.onCreate();
    }

    static void clear(Class<?> type, String field) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
