/*
 * Keeps static handles to the running Application and its Context, starts the QbSdk X5 web
 * environment once when the process creates it, and hands out one private SharedPreferences file
 * that is created lazily and named after the class.
 */
package com.session.myapp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.smtt.sdk.QbSdk;

public class AppInstance extends Application {
    protected final String TAG = this.getClass().getSimpleName();

    private static AppInstance mApp;
    public static Context mContext = null;
    private SharedPreferences sp;

    public static AppInstance getApp() {
        return mApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // mApp and mContext are set only here, so getApp() and mContext stay null until the
        // platform has run onCreate.
        mApp = this;
        mContext=this;
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
            }

            @Override
            public void onCoreInitFinished() {
            }
        });
    }

    public SharedPreferences getSp() {
        // Created on first call and then cached; the file name is TAG, the simple class name, so
        // every caller reads and writes the same preferences.
        if(sp == null)
            sp = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp;
    }
}
