/*
 * Checks the first launch from a config.dat that holds only the IP: the loaded URL must be the IP
 * followed by /app. The printed lines report that URL and whether the splash view and the web view
 * are visible.
 */
package com.session.myapp;

import android.view.View;

import com.session.myapp.utils.PropertiesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 1, and the README's start: the launched app loads its home page from config.dat. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLoadsHomeFromConfigDat() throws Exception {
        MainActivity act = Host.launch();
        String url = Host.lastUrl(act);
        System.out.println("URL loaded: " + url);
        System.out.println("splash shows: " + (act.findViewById(R.id.welcomeing).getVisibility() == View.VISIBLE));
        System.out.println("web view shows: " + (act.findViewById(R.id.webView).getVisibility() == View.VISIBLE));
        assertEquals("http://" + Host.IP + "/app", url);
        // PROJECT was missing: its default is written back
        assertEquals("app", PropertiesUtil.loadProperties("config.dat").getProperty("PROJECT"));
    }
}
