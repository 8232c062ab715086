/*
 * Sets up process-wide services once at startup and exposes them through static accessors.
 * onCreate stores the instance, builds the API helper, initialises Paper and the scanner database,
 * installs a configured default EventBus and registers a screen on/off receiver. Every static
 * accessor reads state set in onCreate, so a call made earlier gets null or an unconfigured bus.
 */
package com.elneren.maxcloudsecurity;

import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.elneren.maxcloudsecurity.api.APIHelper;
import com.elneren.maxcloudsecurity.broadcastReceiver.ScreenStateReceiver;
import com.obvenia.mtssdk.ScannerPackage.DbHelper;

import io.paperdb.Paper;

import org.greenrobot.eventbus.EventBus;

public class App extends MultiDexApplication {
    private static APIHelper apiHelper;
    private static EventBus mEventBus;
    private static App instance;

    /**
     * Uses the stored application instance as the toast context, so both overloads work only after
     * onCreate has assigned it.
     */
    public static synchronized void showToast(String text){
        Toast.makeText(instance,text,Toast.LENGTH_SHORT).show();
    }

    public static synchronized void showToast(int text){
        Toast.makeText(instance,text,Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the bus built in onCreate, because installDefaultEventBus makes it the default.
     * installDefaultEventBus throws if a default already exists, so nothing may call getDefault
     * before onCreate.
     */
    public static synchronized EventBus getEventBus(){
        return EventBus.getDefault();
    }

    public static App getInstance(){return instance;}

    public static synchronized APIHelper getAPIHelper(){
        return apiHelper;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(App.this);
        instance = this;

        apiHelper = APIHelper.init(instance,false);
        Paper.init(instance);
        DbHelper.initDB(this);
        // Initialize EventBus
        mEventBus = EventBus.builder()
                .logNoSubscriberMessages(false)
                .sendNoSubscriberEvent(false)
                .throwSubscriberException(false)
                .installDefaultEventBus();

        // SCREEN_ON and SCREEN_OFF reach only receivers registered at run time.
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new ScreenStateReceiver(), screenFilter);

    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
