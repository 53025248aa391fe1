/*
 * Reads app settings from assets in two steps and caches them, and reads and writes properties
 * files in app storage. loadConfig opens config.ini, takes its "config" value as the name of a
 * second asset, and caches that second file as the config that get reads from.
 * loadProperties(String) and saveProperties pick the same directory by API level, so a saved file
 * is read back by the same name.
 */
package com.session.myapp.utils;

import android.content.Context;
import android.os.Build;

import com.session.myapp.AppInstance;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {
    /**
     * Stays null until a load succeeds; a failed load leaves it null, so the next call tries
     * again.
     */
    private static Properties mConfig;

    /**
     * 加载配置文件
     */
    public static Properties loadConfig(Context context) {
        if (mConfig == null) {
            try {
                InputStream inputStream = context.getResources().getAssets().open("config.ini");
                Properties properties = loadProperties(inputStream);
                String version = properties.getProperty("config");
                // Example: config=release in config.ini makes release.ini the cached config.
                InputStream inputStream2 = context.getResources().getAssets().open(version + ".ini");
                mConfig = loadProperties(inputStream2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mConfig;
    }

    /**
     * 加载配置
     *
     * @param key 键
     * @return 值
     */
    public static String get(String key) {
        // Null when the config could not be loaded or the key is absent.
        Properties config = loadConfig(AppInstance.getApp());
        return config != null ? config.getProperty(key) : null;
    }

    /**
     * 加载一个Properties文件，读完关闭流
     */
    public static Properties loadProperties(InputStream fs) {
        Properties properties = new Properties();
        try {
            properties.load(fs);
            // The stream is closed here, so callers must not reuse it.
            fs.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties;
    }

    /**
     * 加载一个Properties文件
     */
    public static Properties loadProperties(String filename) {
        Properties properties = null;
        try {
            Context context = AppInstance.getApp();
            File dir;
            // Below API 23 files go in a "Config" folder under the external files directory,
            // otherwise in the internal files directory.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                dir = context.getExternalFilesDir("Config");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } else {
                dir = context.getFilesDir();
            }
            File script = new File(dir, filename);
            if (!script.exists()) {
                // An absent file is created empty, so a first read yields empty properties.
                script.createNewFile();
            }
            FileInputStream fis = new FileInputStream(script);
            properties = loadProperties(fis);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields empty properties, so this never returns null.
            properties = new Properties();
        }
        return properties;
    }

    /**
     * 保存配置文件
     *
     * @param filename   文件名
     * @param properties 配置集合
     * @param append     是否追加
     */
    public static void saveProperties(String filename, Properties properties, boolean append) {
        try {
            Context context = AppInstance.getApp();
            File dir;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                dir = context.getExternalFilesDir("Config");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } else {
                dir = context.getFilesDir();
            }
            File script = new File(dir, filename);
            if (!script.exists()) {
                script.createNewFile();
            }
            // With append true a new block is written after the old content; on reload
            // Properties.load lets later duplicate keys overwrite earlier ones.
            FileOutputStream out = new FileOutputStream(script, append);
            properties.store(out, "");
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
