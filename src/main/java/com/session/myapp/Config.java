/*
 * Builds the server base URL once, when the class loads, from config.dat read through
 * PropertiesUtil. When IP or PROJECT is absent it fills in a default and writes the file back. It
 * also holds the page URLs derived from that base, the intent keys and the request codes shared by
 * the activities.
 */
package com.session.myapp;

import com.session.myapp.utils.PropertiesUtil;

import java.util.Properties;

public class Config {

    public static String URL;

    public static String IP;

    private static String PROJECT;

    // 主页
    public static String URL_HOME;

    // 我的行迹
    public static String URL_TRACES;

    static {

        Properties p = PropertiesUtil.loadProperties("config.dat");
        boolean save = false;

        IP = p.getProperty("IP");
        // An empty IP is treated like a missing one, but PROJECT is defaulted only when absent, so
        // an empty PROJECT stays empty.
        if (IP == null || IP.isEmpty()) {
            save = true;
            IP = "203.0.113.10:3447";
            p.setProperty("IP", IP);
        }

        PROJECT = p.getProperty("PROJECT");
        if(PROJECT == null){
            save = true;
            PROJECT = "app";
            p.setProperty("PROJECT", PROJECT);
        }

        // The file is written only if a default was filled in; e.g. IP present and PROJECT missing
        // makes PROJECT app and saves once.
        if(save)
            PropertiesUtil.saveProperties("config.dat", p, false);

        URL = "http://" + IP +"/"+ PROJECT;

        URL_HOME = "" + URL;
        URL_TRACES = "" + URL;

    }

    /**
     * Rebuilds URL and both page URLs from the current IP, e.g. after IP has been changed; PROJECT
     * keeps its loaded value.
     */
    public static void ipRest() {
        URL = "http://" + IP+"/"+ PROJECT;

        URL_HOME = "" + URL;
        URL_TRACES = "" + URL;
    }

    public static final String KEY_PHONE="phone";
    public static final String KEY_URL="url";
    public static final String KEY_INTERVAL="interval";

    public static final int RC_QRC = 100;
    public static final int SHARE_IMG = 99;


    // WebView 选择文件
    public static final int CODE_CHOOSE_FILE = 101;
    public static final int CODE_CHOOSE_FILE_ANDROID_5 = 102;
    public static final int CODE_LOCATION = 103;
    public static final int CODE_CALL = 104;
    public static final int CODE_DOWNLOAD = 105;
    public static final int CODE_CAMERA = 106;
    public static final int CODE_CAMERA_ANDROID_5 = 107;
    public static final int CODE_LOCATION_ONCE = 108;

}
