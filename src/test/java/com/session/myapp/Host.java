/*
 * Test helper that writes config.dat with a loopback server address, launches the manifest's
 * launcher activity through Robolectric and exposes the Android web view inside the X5 one. launch
 * must run before inner or lastUrl, because both read the activity it returns. controller keeps
 * the most recent launch so tests can drive lifecycle steps such as destroy.
 */
package com.session.myapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.session.myapp.utils.PropertiesUtil;
import com.tencent.smtt.sdk.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Properties;

import static org.robolectric.Shadows.shadowOf;

/** The device's part: config.dat pointed at this machine, then the manifest's launcher activity. */
public class Host {
    public static final String IP = "127.0.0.1:8089";
    public static ActivityController<? extends Activity> controller;

    public static void writeConfig() {
        Properties p = new Properties();
        p.setProperty("IP", IP);
        PropertiesUtil.saveProperties("config.dat", p, false);
    }

    public static MainActivity launch() throws Exception {
        writeConfig();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is resolved from the intent so the test follows the manifest, and the
        // cast on return fails unless that class is MainActivity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(cls, intent).setup();
        return (MainActivity) controller.get();
    }

    public static android.webkit.WebView inner(Activity act) {
        return (android.webkit.WebView) ((WebView) act.findViewById(R.id.webView)).getView();
    }

    public static String lastUrl(Activity act) {
        return shadowOf(inner(act)).getLastLoadedUrl();
    }
}
