/*
 * Saves and reads string values in the shared preferences held by AppInstance, with key constants
 * for account, password and uid.
 */
package com.session.myapp.utils;

import android.content.SharedPreferences;

import com.session.myapp.AppInstance;

public class SharedPreferencesUtil {

    /**
     * 保存在手机里面的密码
     */
    public static final String KEY_PASSWORD = "password";
    /**
     * 保存在手机里面的账号
     */
    public static final String KEY_ACCOUNT = "account";
    /**
     * 保存在手机里面的uid
     */
    public static final String KEY_UID = "KEY_UID";

    /**
     * 保存String数据
     */
    public static void saveString(String key, String vaule) {
        SharedPreferences sp = AppInstance.getApp().getSp();
        if (sp != null) {
            // commit writes to storage synchronously on the calling thread; when sp is null the
            // save is skipped.
            sp.edit().putString(key, vaule).commit();
            System.out.println(key + "======");
        }
    }

    /**
     * 获取String数据
     */
    public static String getString(String key, String defaultValue) {
        SharedPreferences sp = AppInstance.getApp().getSp();
        // With no preferences this returns null, not defaultValue.
        if (sp == null) {
            return null;
        }
        return sp.getString(key, defaultValue);

    }
}
