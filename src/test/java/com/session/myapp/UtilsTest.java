/*
 * Tests of the small helpers: PropertiesUtil saving with and without append, Config rebuilding its
 * URLs from IP, a setting read from assets, SharedPreferencesUtil storing a string, and TimeUtil
 * formatting and parsing 14-digit time text. The checks include what each helper returns on bad
 * input.
 */
package com.session.myapp;

import com.session.myapp.utils.PropertiesUtil;
import com.session.myapp.utils.SharedPreferencesUtil;
import com.session.myapp.utils.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 9 to 12: server address, asset settings, stored strings, time text. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static Properties props(String key, String value) {
        Properties p = new Properties();
        p.setProperty(key, value);
        return p;
    }

    @Test
    public void configDatAppendsOrReplacesAndIpRestRebuildsUrls() {
        // Saving with append true merges b into the existing a, while saving with false replaces
        // the file and leaves only c.
        PropertiesUtil.saveProperties("t.dat", props("a", "1"), false);
        PropertiesUtil.saveProperties("t.dat", props("b", "2"), true);
        Properties p = PropertiesUtil.loadProperties("t.dat");
        assertEquals("1", p.getProperty("a"));
        assertEquals("2", p.getProperty("b"));
        PropertiesUtil.saveProperties("t.dat", props("c", "3"), false);
        assertEquals(props("c", "3"), PropertiesUtil.loadProperties("t.dat"));

        Host.writeConfig();
        Config.IP = "127.0.0.1:9000";
        Config.ipRest();
        assertEquals("http://127.0.0.1:9000/app", Config.URL);
        assertEquals(Config.URL, Config.URL_HOME);
        assertEquals(Config.URL, Config.URL_TRACES);
    }

    @Test
    public void assetSettingsComeFromFileNamedInConfigIni() {
        assertEquals("release", PropertiesUtil.get("version"));
    }

    @Test
    public void storedStringComesBack() {
        assertEquals("none", SharedPreferencesUtil.getString(SharedPreferencesUtil.KEY_UID, "none"));
        SharedPreferencesUtil.saveString(SharedPreferencesUtil.KEY_UID, "42");
        assertEquals("42", SharedPreferencesUtil.getString(SharedPreferencesUtil.KEY_UID, "none"));
    }

    @Test
    public void timeTextFormatsParsesAndFailsAsDocumented() {
        assertTrue(TimeUtil.getTime().matches("\\d{14}"));
        // Round trip: parsing 20260102090507 and formatting it back, as a Date or as millis, gives
        // the same text, and a date-only input fills the time with zeros.
        String text = "20260102090507";
        assertEquals(text, TimeUtil.getFormattedDate(TimeUtil.parse(text)));
        assertEquals(text, TimeUtil.getFormattedDate(TimeUtil.parse(text).getTime()));
        assertEquals("2026-01-02", TimeUtil.getFormattedDate(TimeUtil.parse(text).getTime(), "yyyy-MM-dd"));
        assertEquals("20260102000000", TimeUtil.getFormattedDate("2026-01-02", "yyyy-MM-dd"));
        assertEquals("02/01/2026", TimeUtil.getFormattedDate("2026-01-02", "yyyy-MM-dd", "dd/MM/yyyy"));

        // On failure, an invalid pattern gives null, unparsable text parses to null, and
        // formatting unparsable or empty text gives an empty string.
        assertNull(TimeUtil.getFormattedDate(0L, "qq"));
        assertNull(TimeUtil.parse("no date"));
        assertEquals("", TimeUtil.getFormattedDate("no date", "yyyy-MM-dd"));
        assertEquals("", TimeUtil.getFormattedDate("", "yyyy-MM-dd"));
    }
}
