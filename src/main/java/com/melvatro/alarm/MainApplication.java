/*
 * Application subclass that, once the platform calls onCreate, keeps the application context in a
 * static field for code that has no Context of its own, then starts the file logger and logs one
 * startup line with the user id.
 */
package com.melvatro.alarm;

import android.app.Application;
import android.content.Context;

import dalrivik.AppLog;
import dalrivik.AppUtil;
import dalrivik.UserIdPrefs;

public class MainApplication extends Application {
    /**
     * Stays null until onCreate runs, so getAppContext returns null to any caller reached before
     * that.
     */
    private static Context appContext = null;

    public MainApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();
        AppLog.initFileLogger();

        AppLog.logInfo("wakeapp", "application is first run. log=" + AppUtil.debugMode + ". debug=false. db version=3. userid=" + UserIdPrefs.getUserId());
    }

    public static Context getAppContext() {
        return appContext;
    }
}
